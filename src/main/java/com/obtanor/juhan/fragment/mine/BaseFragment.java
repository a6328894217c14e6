/*
 * Base fragment that prepares shared resources when created: the host activity as context, the
 * login token from App, two OpenSans typefaces from assets, and a chart color list. A subclass
 * sets rootView in onCreateView and then calls initLoadingViews. That call binds the optional
 * loading and swipe-refresh views, makes retry call loadData, and loads at once when a token
 * exists or shows the error state when none does. A pull to refresh waits refreshDelay
 * milliseconds, calls loadData, then hides the spinner.
 */
package com.obtanor.juhan.fragment.mine;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obtanor.juhan.App;
import com.obtanor.juhan.R;
import com.obtanor.juhan.config.ChartColors;
import com.obtanor.juhan.model.bean.LoginToken;
import com.obtanor.sdk.callback.ActivityCallback;
import com.obtanor.sdk.xutil.ToastUtil;
import com.obtanor.sdk.xwidget.loading.LoadingLayout;

import java.util.ArrayList;

public class BaseFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, ActivityCallback {

    public Context context;

    public View rootView;

    public LoadingLayout loadingLayout;
    public SwipeRefreshLayout swipeRefresh;

    public AssetManager assetManager;
    public Typeface regularTypeface;
    public Typeface lightTypeface;

    /**
     * Filled once in onCreate and null before it; an index into this list picks the same color
     * wherever it is used.
     */
    public ArrayList<Integer> colors;
    /**
     * Milliseconds between the pull gesture and the reload.
     */
    private int refreshDelay = 2000;


    public LoginToken loginToken;

    /**
     * Appends every color of the six palettes in order and then one extra color, so the order here
     * fixes which color each index gets.
     */
    private void buildColors() {
        colors = new ArrayList<>();
        for (int c : ChartColors.firstPalette) colors.add(c);
        for (int c : ChartColors.secondPalette) colors.add(c);
        for (int c : ChartColors.thirdPalette) colors.add(c);
        for (int c : ChartColors.fourthPalette) colors.add(c);
        for (int c : ChartColors.fifthPalette) colors.add(c);
        for (int c : ChartColors.sixthPalette) colors.add(c);
        colors.add(ChartColors.extraColor());
    }


    /**
     * Does nothing when the layout has no swipeRefresh view; otherwise it prefers the color array
     * resource and falls back to four single color resources if reading the array throws.
     */
    private void setupRefreshColors(){
        if (swipeRefresh != null) {
            int[] colorSchemeColors;
            try {
                colorSchemeColors = getResources().getIntArray(R.array.google_colors);
            } catch (Exception ex) {
                colorSchemeColors = new int[]{
                        getResources().getColor(R.color.google_red),
                        getResources().getColor(R.color.google_blue),
                        getResources().getColor(R.color.google_yellow),
                        getResources().getColor(R.color.google_green)
                };
            }
            swipeRefresh.setColorSchemeColors(colorSchemeColors);
            swipeRefresh.setOnRefreshListener(this);
        }
    }

    /**
     * setRefreshing(false) runs as soon as loadData returns, whether or not any request it started
     * has completed.
     */
    private void finishRefreshDelayed(){
        swipeRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
                swipeRefresh.setRefreshing(false);
            }
        }, refreshDelay);
    }

    public void showToast(Context context, String msg, int gravity) {
        ToastUtil.show(context, msg, gravity);
    }

    /**
     * rootView must already be inflated; either view may be missing from the layout, and both
     * lookups then give null.
     */
    public void initLoadingViews() {
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);

        if (loadingLayout != null) {
            loadingLayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        }

        // Without a login token no load is tried, and the error state is shown instead.
        if (loginToken != null) loadData();
        else {
            if (loadingLayout != null) loadingLayout.showError();
        }

        setupRefreshColors();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        loginToken = App.getLoginToken();

        assetManager = context.getAssets();
        regularTypeface = Typeface.createFromAsset(assetManager, "OpenSans-Regular.ttf");
        lightTypeface = Typeface.createFromAsset(assetManager, "OpenSans-Light.ttf");

        buildColors();
    }

    /**
     * Registered as the pull listener in setupRefreshColors.
     */
    @Override
    public void onRefresh() {
        finishRefreshDelayed();
    }

    // Subclasses load their content here.
    public void loadData() {

    }
}
