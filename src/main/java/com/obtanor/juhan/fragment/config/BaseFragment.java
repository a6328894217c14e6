/*
 * Shared base for list-style configuration screens. onCreate registers the fragment on the default
 * EventBus, keeps the host activity as context, and reads the login token for the company id and a
 * role bit; onDestroy unregisters it. Subclasses inflate rootView and then call initViews, which
 * finds the common fab, loading layout, swipe-refresh layout and list by fixed ids. It then sets
 * refresh colours and a vertical linear list with dividers. The public fields are shared state
 * that subclasses read and write directly, and context and rootView must be set before initViews
 * runs.
 */
package com.obtanor.juhan.fragment.config;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obtanor.juhan.App;
import com.obtanor.juhan.R;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.listener.eventbus.DataSyncEvent;
import com.obtanor.juhan.model.bean.LoginToken;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.sdk.base.FragmentView;
import com.obtanor.sdk.xutil.ToastUtil;
import com.obtanor.sdk.xwidget.loading.LoadingLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseFragment extends Fragment implements FragmentView {
    private DividerItemDecoration itemDecoration;
    /**
     * Delay in milliseconds that subclasses wait before hiding the refresh spinner;
     * DepartmentFragment uses it in onRefresh.
     */
    public int refreshDelayMs = 2000;
    /**
     * Stays 0 when no login token is available in onCreate.
     */
    public long companyId = 0;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    public LoadingLayout loadingLayout;
    public FloatingActionButton fab;
    public LoginToken loginToken;
    public Context context;
    public View rootView;
    /**
     * True only when AppSession.isBitSet reports bit 1 of the token's role right as set; it stays
     * false without a token.
     */
    public boolean hasRoleRight = false;
    public AssetManager assets;

    /**
     * With true, pull-to-refresh is allowed only while the list shows position 0 at the top; if
     * the first visible item is 3, the child "can scroll up" and the swipe is ignored. With false,
     * a scroll listener enables or disables the refresh layout instead. Any exception, such as a
     * null swipe layout or list, is caught and logged rather than propagated.
     */
    private void setupScrollBehavior(boolean useChildScrollUp) {
        try {
            if (useChildScrollUp) {
                swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
                    @Override
                    public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                        if (recyclerView == null) {
                            return false;
                        }
                        // The cast relies on setupRecyclerView having installed a
                        // LinearLayoutManager; the callback runs only during a touch gesture,
                        // after initViews has finished both setup steps.
                        int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        return firstVisibleItem > 0;
                    }
                });
            } else {
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView rv, int dx, int dy) {
                        // The top edge of the first attached child becomes negative once it
                        // scrolls partly off screen. For example, a top of -40 disables refresh,
                        // and a top of 0 or an empty list enables it.
                        int topRowVerticalPosition = (rv == null || rv.getChildCount() == 0) ?
                                0 : rv.getChildAt(0).getTop();
                        swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView rv, int newState) {
                        super.onScrollStateChanged(rv, newState);
                    }
                });
            }
        } catch (Exception ex) {
            NetworkErrors.logException(ex);
        }
    }

    public void showToast(String message, int gravity) {
        ToastUtil.show(context, message, gravity);
    }

    /**
     * Requires rootView to be inflated first; any id absent from the layout leaves its field null,
     * which setupRecyclerView tolerates. Swipe setup runs before list setup.
     */
    public void initViews() {
        this.fab = rootView.findViewById(R.id.fab_new);
        this.loadingLayout = rootView.findViewById(R.id.loading_layout);
        this.swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        this.recyclerView = rootView.findViewById(R.id.rv_list);
        setupSwipeRefresh();
        setupRecyclerView();
    }

    public void setupRecyclerView() {
        if (recyclerView != null) {
            addDividers(context, recyclerView);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setSmoothScrollbarEnabled(true);
            linearLayoutManager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setHasFixedSize(true);
            // Nested scrolling is turned off so the list does not pass its scroll to an enclosing
            // scrolling parent.
            recyclerView.setNestedScrollingEnabled(false);
        }
    }

    public void setupSwipeRefresh() {
        // Runs before the null check below; with a null swipeRefreshLayout the registration throws
        // inside setupScrollBehavior, and that exception is caught and logged there.
        setupScrollBehavior(true);
        if (swipeRefreshLayout != null) {
            int[] colorSchemeColors;
            try {
                // If the colour array lookup throws, the catch builds the same kind of scheme from
                // four single colour resources.
                colorSchemeColors = getResources().getIntArray(R.array.google_colors);
            } catch (Exception ex) {
                colorSchemeColors = new int[]{
                        getResources().getColor(R.color.google_red),
                        getResources().getColor(R.color.google_blue),
                        getResources().getColor(R.color.google_green),
                        getResources().getColor(R.color.google_yellow)
                };
            }
            swipeRefreshLayout.setColorSchemeColors(colorSchemeColors);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Registration is paired with the unregister in onDestroy. EventBus accepts it because
            // onMessageEvent carries @Subscribe.
            EventBus.getDefault().register(this);
            this.context = this.getActivity();
            this.loginToken = App.getLoginToken();
            if (loginToken != null) {
                this.companyId = loginToken.getCompanyId();
                this.hasRoleRight = AppSession.isBitSet(loginToken.getRoleRight(), 1);
            }
            // If getActivity returned null, this line throws, and the catch logs the exception.
            // Whatever was set before it keeps its value, and the rest stays at its default.
            this.assets = this.context.getAssets();
            Typeface.createFromAsset(assets, "OpenSans-Regular.ttf");
            Typeface.createFromAsset(assets, "OpenSans-Light.ttf");
            Typeface.createFromAsset(assets, "OpenSans-Semibold.ttf");
        } catch (Exception e) {
            NetworkErrors.logException(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(DataSyncEvent event) {
    }

    /**
     * The decoration is created on the first call and the same instance is reused afterwards, so
     * it keeps the context from that first call.
     */
    public void addDividers(Context context, RecyclerView recyclerView) {
        if (itemDecoration == null) {
            itemDecoration = new DividerItemDecoration(context,
                    LinearLayoutManager.VERTICAL);
        }
        if (recyclerView != null) {
            recyclerView.addItemDecoration(itemDecoration);
        }
    }
}
