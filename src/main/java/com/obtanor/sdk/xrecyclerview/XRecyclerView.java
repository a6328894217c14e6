/*
 * Wraps the caller's adapter so that position 0 is the RefreshHeader and the last position is the
 * LoadingMoreFooter, with inner items shifted by one in both directions: DataObserver adds 1 to
 * inner change notices and WrapAdapter subtracts 1 before delegating. Touch handling feeds
 * vertical drags, divided by DRAG_RATE, to the header and fires onRefresh on release. Stopping
 * near the end fires onLoadMore once, until the owner clears isLoadingData. An AppBarLayout found
 * in an enclosing CoordinatorLayout reports its state into appBarState, which gates pulling.
 */
package com.obtanor.sdk.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

/**
 * A RecyclerView with pull-to-refresh and load-more. The adapter given to setAdapter is wrapped
 * with a refresh header before the first item and a footer after the last; its own positions stay
 * unchanged. Pulling down at the top calls LoadingListener.onRefresh, scrolling to the end calls
 * onLoadMore; the owner answers with refreshComplete, loadMoreComplete or setNoMore. Inside a
 * CoordinatorLayout, pulling refreshes only while the AppBarLayout is expanded.
 */
public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * The progress style showing the platform's spinning progress bar.
     */
    static final int SYS_PROGRESS = -1;

    /**
     * The lowest int values keep the header and footer types apart from the inner adapter's view
     * types, which must avoid these two values.
     */
    private static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;
    /**
     * Finger travel is divided by 3, so a 30-pixel drag grows the header by 10.
     */
    private static final float DRAG_RATE = 3;

    private final RefreshHeader refreshHeader;
    private final LoadingMoreFooter footer;
    private final AdapterDataObserver dataObserver = new DataObserver();
    private WrapAdapter wrapAdapter;
    private LoadingListener loadingListener;
    /**
     * Set when onLoadMore is sent and cleared by loadMoreComplete or setNoMore, so one pending
     * load blocks further requests.
     */
    private boolean isLoadingData;
    private boolean isNoMore;
    /**
     * -1 marks that no gesture is in progress; the next event then starts from its own position.
     */
    private float lastY = -1;
    private AppBarLayout appBarLayout;
    /**
     * Starts expanded, so without an AppBarLayout pulling is always allowed.
     */
    private AppBarStateChangeListener.State appBarState = AppBarStateChangeListener.State.EXPANDED;
    private final AppBarStateChangeListener appBarListener = new AppBarStateChangeListener() {
        @Override
        public void onStateChanged(AppBarLayout appBarLayout, State state) {
            appBarState = state;
        }
    };

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHeader = new RefreshHeader(context);
        footer = new LoadingMoreFooter(context);
    }

    public void setLoadingListener(LoadingListener listener) {
        this.loadingListener = listener;
    }

    /**
     * SYS_PROGRESS (-1) shows a progress bar while refreshing; other styles show the text only.
     */
    public void setRefreshProgressStyle(int style) {
        refreshHeader.setProgressStyle(style);
    }

    public void setLoadingMoreProgressStyle(int style) {
        footer.setProgressStyle(style);
    }

    public void refreshComplete() {
        refreshHeader.refreshComplete();
        // A refresh clears any earlier end-of-list state, so loading more is possible again.
        setNoMore(false);
    }

    public void loadMoreComplete() {
        isLoadingData = false;
        footer.setState(LoadingMoreFooter.STATE_COMPLETE);
    }

    /**
     * With noMore, the footer says so and scrolling to the end stops asking for more.
     */
    public void setNoMore(boolean noMore) {
        isLoadingData = false;
        isNoMore = noMore;
        footer.setState(noMore ? LoadingMoreFooter.STATE_NOMORE : LoadingMoreFooter.STATE_COMPLETE);
    }

    /**
     * Drops the listener, stops the header's animation and detaches from the adapter.
     */
    public void destroy() {
        loadingListener = null;
        refreshHeader.destroy();
        if (wrapAdapter != null) {
            // After this, canPullRefresh is false and the observer's calls do nothing, while the
            // view keeps showing the wrapper.
            wrapAdapter.adapter.unregisterAdapterDataObserver(dataObserver);
            wrapAdapter = null;
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The old inner adapter is unregistered so that its changes no longer reach the new
        // wrapper.
        if (wrapAdapter != null) {
            wrapAdapter.adapter.unregisterAdapterDataObserver(dataObserver);
        }
        wrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
        // The adapter must not be null, since the observer is registered on it directly.
        adapter.registerAdapterDataObserver(dataObserver);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Checked only when scrolling stops, and skipped while a load is pending, after the list
        // has ended or when no listener is set.
        if (state != SCROLL_STATE_IDLE || loadingListener == null || isLoadingData || isNoMore) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        // The footer has no height between loads, so the end is reached when the last item shows.
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        // Positions count the header and footer: with 10 inner items the layout has 12, and the
        // last inner item sits at 10 = 12 - 2. The list must also hold more rows than are shown,
        // so a list that fits on the screen never loads more. No refresh may be running.
        if (layoutManager.getChildCount() > 0
                && lastVisible >= layoutManager.getItemCount() - 2
                && layoutManager.getItemCount() > layoutManager.getChildCount()
                && refreshHeader.getState() < RefreshHeader.STATE_REFRESHING) {
            isLoadingData = true;
            footer.setState(LoadingMoreFooter.STATE_LOADING);
            loadingListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // After a reset, the first event of any kind sets the start point, so its deltaY starts at
        // 0.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (canPullRefresh()) {
                    refreshHeader.onMove(deltaY / DRAG_RATE);
                    // While the header is open and not yet refreshing, the move is consumed here
                    // and the list itself does not scroll.
                    if (refreshHeader.getVisibleHeight() > 0
                            && refreshHeader.getState() < RefreshHeader.STATE_REFRESHING) {
                        return false;
                    }
                }
                break;
            // Up, cancel and any other action end the gesture: the header settles, and onRefresh
            // fires only when releaseAction starts a new refresh.
            default:
                lastY = -1;
                if (canPullRefresh() && refreshHeader.releaseAction() && loadingListener != null) {
                    loadingListener.onRefresh();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * The header is attached only while the list is scrolled to its top.
     */
    private boolean canPullRefresh() {
        return wrapAdapter != null && refreshHeader.getParent() != null
                && appBarState == AppBarStateChangeListener.State.EXPANDED;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent p = getParent();
        // Walks up to the nearest CoordinatorLayout ancestor; without one, the app bar state stays
        // as it was.
        while (p != null && !(p instanceof CoordinatorLayout)) {
            p = p.getParent();
        }
        if (p != null) {
            CoordinatorLayout coordinator = (CoordinatorLayout) p;
            // Scans the children from the last one and uses the first AppBarLayout it meets.
            for (int i = coordinator.getChildCount() - 1; i >= 0; i--) {
                View child = coordinator.getChildAt(i);
                if (child instanceof AppBarLayout) {
                    appBarLayout = (AppBarLayout) child;
                    appBarLayout.addOnOffsetChangedListener(appBarListener);
                    break;
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (appBarLayout != null) {
            // Removed on detach so the app bar holds no reference to this view; reattaching looks
            // it up again.
            appBarLayout.removeOnOffsetChangedListener(appBarListener);
            appBarLayout = null;
        }
    }

    /**
     * Passes the inner adapter's changes on, shifted past the header.
     */
    private class DataObserver extends AdapterDataObserver {
        @Override
        public void onChanged() {
            if (wrapAdapter != null) {
                wrapAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // For example, inner items 3 to 5 changing become wrapper positions 4 to 6.
            if (wrapAdapter != null) {
                wrapAdapter.notifyItemRangeChanged(positionStart + 1, itemCount);
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            if (wrapAdapter != null) {
                wrapAdapter.notifyItemRangeChanged(positionStart + 1, itemCount, payload);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (wrapAdapter != null) {
                wrapAdapter.notifyItemRangeInserted(positionStart + 1, itemCount);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (wrapAdapter != null) {
                wrapAdapter.notifyItemRangeRemoved(positionStart + 1, itemCount);
            }
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            if (wrapAdapter != null) {
                wrapAdapter.notifyItemMoved(fromPosition + 1, toPosition + 1);
            }
        }
    }

    private static class SimpleViewHolder extends ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    @SuppressWarnings("unchecked")
    private class WrapAdapter extends Adapter<ViewHolder> {
        final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
        }

        private boolean isHeader(int position) {
            return position == 0;
        }

        private boolean isFooter(int position) {
            // The footer is the last wrapper position, so an empty inner adapter gives the header
            // at 0 and the footer at 1.
            return position == getItemCount() - 1;
        }

        @Override
        public int getItemCount() {
            return adapter.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (isHeader(position)) {
                return TYPE_REFRESH_HEADER;
            }
            if (isFooter(position)) {
                return TYPE_FOOTER;
            }
            // Inner view types and ids are looked up at position - 1.
            return adapter.getItemViewType(position - 1);
        }

        @Override
        public long getItemId(int position) {
            if (isHeader(position) || isFooter(position)) {
                return NO_ID;
            }
            return adapter.getItemId(position - 1);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                // The same header and footer views are reused for every holder of their type.
                return new SimpleViewHolder(refreshHeader);
            }
            if (viewType == TYPE_FOOTER) {
                return new SimpleViewHolder(footer);
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The header and footer have nothing to bind; their contents are driven by their own
            // state.
            if (!isHeader(position) && !isFooter(position)) {
                adapter.onBindViewHolder(holder, position - 1);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (!isHeader(position) && !isFooter(position)) {
                adapter.onBindViewHolder(holder, position - 1, payloads);
            }
        }

        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            // Only the inner adapter's holders go back to it; header and footer holders are
            // SimpleViewHolder.
            if (!(holder instanceof SimpleViewHolder)) {
                adapter.onViewRecycled(holder);
            }
        }
    }
}
