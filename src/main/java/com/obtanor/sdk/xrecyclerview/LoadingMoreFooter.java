/*
 * Shows the load-more state as a progress bar and a status text inside a full-width row, driven by
 * XRecyclerView through setState and setProgressStyle. The current state is kept so that a style
 * change can redraw it.
 */
package com.obtanor.sdk.xrecyclerview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtanor.sdk.R;

/**
 * The row after the last item of an XRecyclerView: empty (no height) between loads, "loading"
 * while more items load, "no more" at the end of the list.
 */
class LoadingMoreFooter extends LinearLayout {

    static final int STATE_LOADING = 0;
    static final int STATE_COMPLETE = 1;
    static final int STATE_NOMORE = 2;

    private final ProgressBar progressBar;
    private final TextView statusView;
    /**
     * Starts as complete, so both children are hidden and the row is empty until the first load.
     */
    private int state = STATE_COMPLETE;
    private int progressStyle = XRecyclerView.SYS_PROGRESS;

    LoadingMoreFooter(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.widget_xrv_footer, this, true);
        progressBar = findViewById(R.id.xrv_footer_progress);
        statusView = findViewById(R.id.xrv_footer_status);
    }

    void setProgressStyle(int style) {
        progressStyle = style;
        // Reapplies the current state so the new style takes effect at once.
        setState(state);
    }

    void setState(int newState) {
        state = newState;
        // The bar shows only while loading with SYS_PROGRESS; any other style leaves just the
        // text.
        progressBar.setVisibility(newState == STATE_LOADING && progressStyle == XRecyclerView.SYS_PROGRESS
                ? VISIBLE : GONE);
        statusView.setVisibility(newState == STATE_COMPLETE ? GONE : VISIBLE);
        statusView.setText(newState == STATE_NOMORE ? R.string.xrv_no_more : R.string.xrv_loading_more);
    }
}
