/*
 * Drives the header's height from the pull distance and animates it to rest through four states:
 * normal, release-to-refresh, refreshing and done. XRecyclerView feeds onMove during a drag, calls
 * releaseAction on lift and calls refreshComplete when the owner is done; destroy stops pending
 * work. Every height change goes through setVisibleHeight, which also splits the height between
 * the jelly band and its bulge.
 */
package com.obtanor.sdk.xrecyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtanor.sdk.R;

/**
 * The pull-to-refresh row at the top of an XRecyclerView. Its height follows the pull; pulled past
 * its content height it bulges like jelly and, released there, it refreshes.
 */
class RefreshHeader extends FrameLayout {

    static final int STATE_NORMAL = 0;
    static final int STATE_RELEASE_TO_REFRESH = 1;
    static final int STATE_REFRESHING = 2;
    static final int STATE_DONE = 3;

    private final JellyTarget jelly;
    private final View content;
    private final ProgressBar progressBar;
    private final TextView statusView;
    /**
     * Natural height of the content, measured once without constraints in the constructor; a pull
     * beyond it arms a refresh.
     */
    private final int refreshHeight;
    private int state = STATE_NORMAL;
    private int progressStyle = XRecyclerView.SYS_PROGRESS;
    private ValueAnimator animator;
    private final Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            smoothScrollTo(0);
            setState(STATE_NORMAL);
        }
    };

    RefreshHeader(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.widget_xrv_header, this, true);
        jelly = findViewById(R.id.xrv_header_jelly);
        content = findViewById(R.id.xrv_header_content);
        progressBar = findViewById(R.id.xrv_header_progress);
        statusView = findViewById(R.id.xrv_header_status);
        jelly.setJellyColor(getResources().getColor(R.color.lightGrayVeryMore));
        // Height 0 hides the header until a pull grows it.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        content.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        refreshHeight = content.getMeasuredHeight();
    }

    int getState() {
        return state;
    }

    void setProgressStyle(int style) {
        progressStyle = style;
        setState(state);
    }

    private void setState(int newState) {
        state = newState;
        // The progress bar shows only while refreshing with SYS_PROGRESS; the status text follows
        // the state.
        progressBar.setVisibility(newState == STATE_REFRESHING && progressStyle == XRecyclerView.SYS_PROGRESS
                ? VISIBLE : GONE);
        switch (newState) {
            case STATE_RELEASE_TO_REFRESH:
                statusView.setText(R.string.xrv_release_to_refresh);
                break;
            case STATE_REFRESHING:
                statusView.setText(R.string.xrv_refreshing);
                break;
            case STATE_DONE:
                statusView.setText(R.string.xrv_refresh_done);
                break;
            default:
                statusView.setText(R.string.xrv_pull_to_refresh);
                break;
        }
    }

    int getVisibleHeight() {
        return getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        // Clamped so that an upward drag never gives a negative height.
        height = Math.max(0, height);
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = height;
        setLayoutParams(lp);
        // With refreshHeight 120 and height 150, the band is 120 high and bulges 30; at height 80
        // it is 80 high with no bulge.
        jelly.setMinimumHeight(Math.min(height, refreshHeight));
        jelly.setJellyHeight(Math.max(0, height - refreshHeight));
        jelly.invalidate();
    }

    /**
     * Follows a pull by delta pixels; while not refreshing, tells whether a release would refresh.
     */
    void onMove(float delta) {
        // A hidden header ignores upward moves; once visible, it follows moves both ways.
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight((int) delta + getVisibleHeight());
            // The refreshing and done states keep their text while the header is dragged.
            if (state <= STATE_RELEASE_TO_REFRESH) {
                setState(getVisibleHeight() > refreshHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
            }
        }
    }

    /**
     * On release: refreshes when pulled far enough, then settles at the content height while
     * refreshing or closes. Returns whether a refresh starts.
     */
    boolean releaseAction() {
        boolean refresh = false;
        // Only the normal or release state can start a refresh. A header that is refreshing
        // settles back at refreshHeight, and any other state closes to 0.
        if (getVisibleHeight() > refreshHeight && state < STATE_REFRESHING) {
            setState(STATE_REFRESHING);
            refresh = true;
        }
        smoothScrollTo(state == STATE_REFRESHING ? refreshHeight : 0);
        return refresh;
    }

    /**
     * Shows "done" for a moment, then closes.
     */
    void refreshComplete() {
        setState(STATE_DONE);
        // Removing first keeps only one reset pending when completion is called twice.
        removeCallbacks(resetRunnable);
        // The done text stays for 200 ms before the reset closes the header.
        postDelayed(resetRunnable, 200);
    }

    void destroy() {
        removeCallbacks(resetRunnable);
        if (animator != null) {
            animator.cancel();
        }
    }

    private void smoothScrollTo(int height) {
        if (animator != null) {
            animator.cancel();
        }
        // Starts from the current height, so a new animation picks up where a cancelled one
        // stopped; each run takes 300 ms.
        animator = ValueAnimator.ofInt(getVisibleHeight(), height);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
