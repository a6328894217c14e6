/*
 * Shows a coloured banner with a title and text at the top of an activity's content view. Calls go
 * in order: create, the setters, prepare, which builds the view from the values set so far, then
 * show, which attaches it. A tap removes the view only when the banner is dismissible.
 */
package com.obtanor.sdk.xwidget.alerter;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obtanor.sdk.R;

/**
 * A banner with a title and a text laid over the top of an activity's content. A dismissible
 * banner goes away when tapped.
 */
public class AlertBanner {

    /**
     * The content view and the inflater both come from this activity.
     */
    private final Activity activity;
    private CharSequence title;
    private CharSequence content;
    private int backgroundColorRes = R.color.colorAccent;
    private boolean dismissible;
    /**
     * Built by prepare; show and hide act on this view.
     */
    private View view;

    private AlertBanner(Activity activity) {
        this.activity = activity;
    }

    public static AlertBanner create(Activity activity) {
        return new AlertBanner(activity);
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setContent(CharSequence content) {
        this.content = content;
    }

    public void setBackgroundColorRes(int colorRes) {
        this.backgroundColorRes = colorRes;
    }

    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
    }

    /**
     * Builds the banner's view from the values set so far.
     */
    public void prepare() {
        ViewGroup root = activity.findViewById(android.R.id.content);
        // The root is passed only so the inflated view gets matching layout params; it is not
        // attached until show.
        view = LayoutInflater.from(activity).inflate(R.layout.widget_alert_banner, root, false);
        ((TextView) view.findViewById(R.id.alert_banner_title)).setText(title);
        ((TextView) view.findViewById(R.id.alert_banner_content)).setText(content);
        // Title, text and colour are copied into the view here, so setters called after prepare do
        // not change it.
        view.setBackgroundColor(activity.getResources().getColor(backgroundColorRes));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismissible flag is read at tap time, so unlike the other setters,
                // setDismissible still takes effect after prepare.
                if (dismissible) {
                    hide();
                }
            }
        });
    }

    /**
     * Requires prepare to have run, and should be called once per prepare, because a view can have
     * only one parent.
     */
    public void show() {
        ViewGroup root = activity.findViewById(android.R.id.content);
        // The content root is a FrameLayout, so Gravity.TOP pins the banner to the top edge over
        // the existing content.
        root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    private void hide() {
        ViewGroup parent = (ViewGroup) view.getParent();
        // Checking the parent lets hide run safely on a view that is already detached.
        if (parent != null) {
            parent.removeView(view);
        }
    }
}
