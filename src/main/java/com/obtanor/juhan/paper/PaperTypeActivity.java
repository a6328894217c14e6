/*
 * Two-pane picker screen. The left ListView lists the top-level types from
 * AppSession.getPaperTypesById. Tapping a type stores its index in the static selectedPosition,
 * redraws the left adapter, and puts a new PaperTypeFragment for that type id, with operate code
 * 0, into the right container. The loading layout first shows loading, then loadData switches it
 * to error or content. Retry asks PaperHelper to reload, and the outcome arrives at uiHandler.
 * Because the selection index is static, it outlives the activity, so onDestroy sets it back to 0
 * unless restoring.
 */
package com.obtanor.juhan.paper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentTransaction;

import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.BaseActivity;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.model.bean.ViewType;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.sdk.xwidget.loading.LoadingLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PaperTypeActivity extends BaseActivity {

    private ListView listView;
    /**
     * Static so that LeftTypeAdapter can read it from the context type alone.
     */
    public static int selectedPosition;
    private PaperTypeFragment currentFragment;
    private LeftTypeAdapter leftAdapter;
    /**
     * When true, showTypes reopens the stored position instead of the first one, and onDestroy
     * keeps the index.
     */
    private boolean isRestoring = false;

    /**
     * Built lazily on the first showTypes call; later calls reuse it rather than reading
     * AppSession again.
     */
    private List<PaperType> types;

    /**
     * 选择类型
     * @param position 位置
     */
    private void selectType(int position) {
        // A null entry gives id 0; the fragment for id 0 finds no business types and shows its
        // empty state.
        if (types != null && types.size() > 0) {
            PaperType type = types.get(position);
            long tag = type != null ? type.getId() : 0;
            // A new fragment is created on each call, so isAdded is false and the container is
            // always replaced.
            currentFragment = PaperTypeFragment.newInstance(tag, 0);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (ft != null) {
                if (currentFragment != null && !currentFragment.isAdded()) {
                    ft.replace(R.id.frag_container, currentFragment);
                }
                ft.commit();
            }
        }
    }

    /**
     * Receives the reload outcome from PaperHelper.loadPaperData: 1 shows the types, 0 shows the
     * empty state, -1 shows the error state, and other codes are ignored.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    showTypes();
                    break;
                case 0:
                    loadingLayout.showEmpty();
                    break;
                case -1:
                    loadingLayout.showError();
                    break;
            }
        }
    };

    /**
     * 加载数据
     */
    private void loadData() {
        // This local map hides the types field; it is only checked here, and showTypes builds the
        // list.
        Map<Long, ViewType> types = AppSession.getPaperTypesById();
        Map<Long, List<PaperType>> typeTypes = AppSession.getPaperBizTypesByType();
        // Both maps are needed: the left pane comes from the first and each right pane comes from
        // the second, so either one missing or empty is treated as an error.
        if (types == null || types.size() == 0 || typeTypes == null || typeTypes.size() == 0) {
            loadingLayout.showError();
        } else {
            showTypes();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper_type);
        // initViews must run first: it assigns listView and loadingLayout, which the next
        // two calls use.
        try {
            initViews();
            setClickListener();
            loadData();
        } catch (Exception e) {
            showToast(e.toString());
        }
    }

    /**
    * 重置选择
    */
    private void resetSelection() {
        if (!isRestoring) {
            selectedPosition = 0;
            try {
                listView.setSelection(selectedPosition);
                listView.smoothScrollToPosition(selectedPosition);
            } catch (Exception ex) {
                // ignore
            }
        }
    }

    @Override
    protected void onDestroy() {
        resetSelection();
        super.onDestroy();
    }

    /**
     * 设置点击
     */
    private void setClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is stored before notifyDataSetChanged so that getView compares against
                // the newly tapped row.
                selectedPosition = position;
                leftAdapter.notifyDataSetChanged();
                selectType(position);
            }
        });
    }

    /**
     * 显示类型列表
     */
    private void showTypes() {
        try {
            if (types == null) {
                // The order of the rows follows the map's iteration order.
                Map<Long, ViewType> tempTypes = AppSession.getPaperTypesById();
                if (tempTypes == null || tempTypes.size() <= 0) {
                    loadingLayout.showError();
                    return;
                }
                types = new ArrayList<>();
                Iterator<Map.Entry<Long, ViewType>> it = tempTypes.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<Long, ViewType> entry = it.next();
                    // The two-argument constructor leaves rights at 0; these types are only used
                    // for display and their id.
                    PaperType type = new PaperType(entry.getKey(), entry.getValue().getName());
                    types.add(type);
                }
            }
            if (types != null) {
                leftAdapter = new LeftTypeAdapter(this, types);
                listView.setAdapter(leftAdapter);
                // The first type is opened right away, so the right pane is filled as soon as the
                // list appears.
                selectType(isRestoring ? selectedPosition : 0);
                loadingLayout.showContent();
            } else {
                loadingLayout.showEmpty();
            }
        } catch (Exception e) {
            NetworkErrors.logException(e);
        }
    }

    private void initViews() {
        setupToolbarById(R.id.toolbar, getString(R.string.act_select_paper));

        listView = (ListView) findViewById(R.id.rv_left);
        // listView and loadingLayout must be assigned here before setClickListener and loadData
        // run.
        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        loadingLayout.showLoading();
        loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry does not reload the list directly; PaperHelper posts a message code to
                // uiHandler.
                PaperHelper.loadPaperData(uiHandler);
            }
        });
    }
}
