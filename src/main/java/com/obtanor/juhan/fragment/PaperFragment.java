/*
 * Shows paper types in a left list and the chosen type's content in a PaperTypeFragment placed in
 * frag_container. onCreateView finds the views, sets the listeners and calls loadData, which
 * checks the session's paper maps and, when both are non-empty, has showPaperList build the type
 * list, attach the adapter and open the first type. The retry button hands uiHandler to
 * PaperHelper.loadPaperData, and that handler maps message codes to the error, empty or list page.
 * The selected index is a static field, shared by every instance and reset in onDestroy.
 */
package com.obtanor.juhan.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obtanor.juhan.App;
import com.obtanor.juhan.R;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.model.bean.LoginToken;
import com.obtanor.juhan.model.bean.ViewType;
import com.obtanor.juhan.paper.LeftTypeAdapter;
import com.obtanor.juhan.paper.PaperHelper;
import com.obtanor.juhan.paper.PaperType;
import com.obtanor.juhan.paper.PaperTypeFragment;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.sdk.xutil.ToastUtil;
import com.obtanor.sdk.xwidget.loading.LoadingLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 纸料
 * 
 */
public class PaperFragment extends Fragment { 

    private View rootView;

    private LoadingLayout loadingLayout;

    /**
     * 左边纸料列表
     */
    private ListView listView;

    private LeftTypeAdapter paperAdapter;

    private LoginToken loginToken;

    /**
     * 当前选择的索引
     */
    public static int selectedIndex = 0;

    /**
     * Stays null until showPaperList builds it from a non-empty map, then keeps that list for the
     * fragment's life.
     */
    private List<PaperType> paperTypes;

    /**
     * 右边的列表
     */
    private PaperTypeFragment contentFragment;

    /**
     * 刷新选择位置
     */
    private boolean isSelectionRestored = false;

    /**
     * Created on the thread that builds the fragment, so messages run there. The codes are -1 for
     * error with the default toast, 0 for empty and 1 for the list; any other code is ignored.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    onLoadError(false, null);
                    break;
                case 0:
                    showEmptyState();
                    break;
                case 1:
                    showPaperList();
                    break;
            }
        }
    };

    /**
     * Starts on the loading page, which stays until loadData or a handler message replaces it.
     */
    private void findViews() {
        if (rootView != null) { 
            loadingLayout = rootView.findViewById(R.id.loading_layout);
            listView = rootView.findViewById(R.id.rv_left);
        }
        loadingLayout.showLoading(); 
    }

    /**
     * 恢复位置索引
     */
    private void restoreScrollPosition() {
        // While the flag is false, resets the shared index to 0 and scrolls the list to the top;
        // exceptions from the list are ignored.
        if (!isSelectionRestored) {
            selectedIndex = 0;
            try {
                listView.setSelection(selectedIndex);
                listView.smoothScrollToPosition(selectedIndex);
            } catch (Exception e) { }
        }
    }

    /**
     * 显示纸类列表
     */
    private void showPaperList() {
        try {
            // The list is built only once and cached, once it is complete. Later calls, such as
            // after a retry, reuse it even if the session map has changed. Order follows the map's
            // iteration order.
            if(paperTypes == null) {
                Map<Long, ViewType> paperMap = AppSession.getPaperTypesById();
                if (paperMap != null && paperMap.size() > 0) {
                    List<PaperType> types = new ArrayList<>();
                    for (Map.Entry<Long, ViewType> entry : paperMap.entrySet()) {
                        PaperType type = new PaperType(entry.getKey(), entry.getValue().getName());
                        types.add(type);
                    }
                    paperTypes = types;
                }else {
                    loadingLayout.showError();
                    return;
                }
            }
            // Reached with a list either just built or cached, so this mainly covers a missing
            // rootView.
            if (rootView == null || paperTypes == null) {
                loadingLayout.showEmpty();
                return;
            }
            // A new adapter is made on each call, so a retry re-renders from the cached list.
            paperAdapter = new LeftTypeAdapter(rootView.getContext(), paperTypes);
            listView.setAdapter(paperAdapter);
            // With the flag false, the first type is always opened, and the left list highlights it.
            int lastPos = isSelectionRestored ? selectedIndex : 0;
            // Written back to the static field so later clicks and a recreated fragment start from
            // the same index.
            selectedIndex = lastPos;
            // The right-hand fragment is placed before the content page is revealed.
            showPaperFragment(lastPos);
            loadingLayout.showContent();
        } catch (Exception e) { 
            // An exception is logged and shown as the error page.
            NetworkErrors.logException(e);
            loadingLayout.showError();
        }
    }


    /**
     * 显示空状态
     */
    private void showEmptyState() {
        loadingLayout.showEmpty();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SheetFragment.sheetType = 3;
        // 获取登录信息
        loginToken = App.getLoginToken();
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_paper, container, false);
        try {

            findViews();

            setListeners();

            loadData();
        } catch (Exception e) {
            NetworkErrors.logException(e);
        }
        return rootView;
    }


    @Override
    public void onDestroy() {
        // 恢复位置
        restoreScrollPosition(); 
        super.onDestroy();
    }

    /**
     * 加载纸料数据
     */
    private void loadData() {
        // Without a login the error page appears at once, though its retry still calls
        // PaperHelper.
        if (loginToken == null) {
            loadingLayout.showError();
            return;
        }
        try {
            Map<Long, ViewType> paperMap = AppSession.getPaperTypesById();
            Map<Long, List<PaperType>> bizPaperMap = AppSession.getPaperBizTypesByType();
            // Both maps must be non-empty, even though showPaperList reads only the id map.
            if (paperMap != null && paperMap.size() != 0 && bizPaperMap != null && bizPaperMap.size() != 0) {
                showPaperList();
            } else {
                loadingLayout.showError();
            }
        } catch (Exception e) {
            // Shows the exception message, or the default text when it is empty, then the error
            // page.
            onLoadError(false, e.getMessage());
        }
    }

    private void setListeners() {
        // Retry does not rebuild anything here; the list reappears only when a message with code 1
        // reaches uiHandler.
        loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取数据
                PaperHelper.loadPaperData(uiHandler);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Updates the shared index and refreshes the adapter before the right-hand
                // fragment is swapped.
                selectedIndex = position;
                paperAdapter.notifyDataSetChanged();
                // 显示选择的列表
                showPaperFragment(position);
            }
        });
    }

    /**
     * position must be a valid index into paperTypes, or get throws. A null entry yields id 0L.
     * Each call makes a new instance, which is not yet added, so it always replaces the container
     * through the activity's fragment manager, and the commit runs either way.
     */
    private void showPaperFragment(int position) {
        if(paperTypes != null && paperTypes.size() > 0) {
            PaperType type = paperTypes.get(position);
            contentFragment = PaperTypeFragment.newInstance(type!=null?type.getId():0L, 1);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            if(transaction != null) {
                if(contentFragment != null && !contentFragment.isAdded()) {
                    transaction.replace(R.id.frag_container, contentFragment);
                }
                transaction.commit();
            }
        }
    }

    private void onLoadError(boolean flag, String errMsg) {
        showToast(TextUtils.isEmpty(errMsg) ? "请求数据失败" : errMsg);
        loadingLayout.showError();
    }


    /**
     * Uses the application context, so a toast can show even when this fragment is detached; the
     * gravity values pass straight through.
     */
    public void showToast(String msg, int... gravity) {
        ToastUtil.show(App.getContext(), msg, gravity);
    }

}
