/*
 * A FrameLayout that treats the children declared in XML as its content and adds loading, empty
 * and error pages after them. Exactly one state is visible at a time: either the content, or one
 * page with the content hidden. The empty and error pages route taps to whatever retry listener is
 * set when the tap happens.
 */
package com.obtanor.sdk.xwidget.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.obtanor.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the content declared in XML and switches between it and a loading, an empty and an error
 * page. A tap on the empty or the error page calls the retry listener.
 */
public class LoadingLayout extends FrameLayout {

    /**
     * Filled once in onFinishInflate. Children added later are not in this list and stay visible
     * in every state.
     */
    private final List<View> contentViews = new ArrayList<>();
    private View loadingView;
    private View emptyView;
    private View errorView;
    private View.OnClickListener retryListener;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Collecting happens before the pages are added, so the list holds only the XML children.
        for (int i = 0; i < getChildCount(); i++) {
            contentViews.add(getChildAt(i));
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this layout as parent but not attached gives each page FrameLayout
        // params; addView below then attaches it.
        loadingView = inflater.inflate(R.layout.widget_loading_view, this, false);
        emptyView = inflater.inflate(R.layout.widget_empty_view, this, false);
        errorView = inflater.inflate(R.layout.widget_error_view, this, false);
        View.OnClickListener retry = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is looked up at tap time, so setRetryListener works before or after
                // inflation and may be null.
                if (retryListener != null) {
                    retryListener.onClick(v);
                }
            }
        };
        emptyView.setOnClickListener(retry);
        errorView.setOnClickListener(retry);
        addView(loadingView);
        addView(emptyView);
        addView(errorView);
        // Starts in the content state, with all three pages hidden.
        showContent();
    }

    public void setRetryListener(View.OnClickListener listener) {
        this.retryListener = listener;
    }

    public void showContent() {
        show(null);
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showError() {
        show(errorView);
    }

    /**
     * Shows one state page over hidden content, or the content alone when page is null.
     */
    private void show(View page) {
        for (View v : contentViews) {
            v.setVisibility(page == null ? VISIBLE : GONE);
        }
        loadingView.setVisibility(page == loadingView ? VISIBLE : GONE);
        emptyView.setVisibility(page == emptyView ? VISIBLE : GONE);
        errorView.setVisibility(page == errorView ? VISIBLE : GONE);
    }
}
