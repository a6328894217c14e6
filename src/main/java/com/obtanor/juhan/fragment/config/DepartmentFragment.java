/*
 * Shows the company's departments in a list behind a loading layout. fetchDepartments works in two
 * passes. While departments is null, it posts an encrypted list request, and the callback sends
 * the handler -1 for error, 0 for empty or 1 for data. On 1 the handler calls fetchDepartments
 * again, and since departments is now non-null, that pass builds the adapter and shows the
 * content. Pull-to-refresh and sync event code 1 clear the list to force a new request, while
 * codes 2 and 3 edit the loaded list in place.
 */
package com.obtanor.juhan.fragment.config;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.config.ConfigDepartmentActivity;
import com.obtanor.juhan.adapter.DepartmentAdapter;
import com.obtanor.juhan.listener.eventbus.DataSyncEvent;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.model.ConfigRequest;
import com.obtanor.juhan.model.bean.ViewDepartment;
import com.obtanor.juhan.util.CryptoUtil;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.net.http.callback.JsonCallback;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xhttp.okgo.request.PostRequest;
import com.obtanor.sdk.xutil.ApiUrlBuilder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DepartmentFragment extends BaseFragment {

    /**
     * Null means "not loaded, request it"; any non-null list, even an empty one, means the next
     * fetchDepartments call only renders.
     */
    private List<ViewDepartment> departments;
    private DepartmentAdapter departmentAdapter;

    private void loadInitial() {
        loadingLayout.showLoading();
        fetchDepartments();
    }

    private void initView() {
        initViews();
        bindListeners();
    }

    private void fetchDepartments() {
        try {
            if (this.departments == null) {
                // 本次请求的对象
                ConfigRequest request = new ConfigRequest(this.companyId);
                request.setListViewMode(true);
                String rawString = JSON.toJSONString(request);
                String transString = CryptoUtil.encrypt(rawString);
                String strUrl = ApiUrlBuilder.buildUrl("base.data.dept", transString);
                PostRequest<String> postRequest = HttpClient.post(strUrl).upJson(transString);
                postRequest.execute(new JsonCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        handler.sendEmptyMessage(-1);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        // Stays -1 unless the response passes the flag and code checks and yields
                        // a result; each early return reports -1.
                        int resultCode = -1; // 默认为错误
                        if (TextUtils.isEmpty(response.body())) {
                            handler.sendEmptyMessage(resultCode);
                            return;
                        }
                        String responseData = response.body();
                        String responseDecode = CryptoUtil.decrypt(responseData);
                        if (TextUtils.isEmpty(responseDecode)) {
                            handler.sendEmptyMessage(resultCode);
                            return;
                        }
                        CommonResponse commonResponse =
                                JSON.parseObject(responseDecode, CommonResponse.class);
                        if (commonResponse != null && commonResponse.isFlag() && commonResponse.getCode()
                                .equals("200")) {
                            // The affected count is checked before the result, so an error or
                            // empty count short-circuits without parsing.
                            if (commonResponse.getAffected() == -1) {
                                handler.sendEmptyMessage(resultCode); // 出错
                                return;
                            } else if (commonResponse.getAffected() == 0) {
                                handler.sendEmptyMessage(0); // 无信息
                                return;
                            }
                            if (commonResponse.getResult() != null) {
                                resultCode = 0; // 无信息
                                departments = new ArrayList<>();
                                // If parsing yields null, departments stays null and code 0 shows
                                // the empty view; a later retry or refresh then requests again.
                                departments = JSON.parseArray(JSON.toJSONString(commonResponse.getResult()),
                                        ViewDepartment.class);
                                if (departments != null && departments.size() != 0) {
                                    resultCode = 1; // 有信息
                                }
                            }
                        }
                        // Sends the single outcome to the handler, which decides whether to show
                        // error, empty, or render.
                        handler.sendEmptyMessage(resultCode);
                    }
                });
            }
            // 重新加载
            else if (departments.size() == 0) {
                loadingLayout.showEmpty();
            } else {
                // A new adapter is built on every render pass, replacing any previous one on the
                // list.
                departmentAdapter =
                        new DepartmentAdapter(getActivity(), R.layout.layout_item_config_dept_role, departments);
                recyclerView.setAdapter(departmentAdapter);
                loadingLayout.showContent();
            }
            if (departmentAdapter != null) {
                departmentAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            // Any exception during either pass shows the error view through the handler.
            handler.sendEmptyMessage(-1);
            NetworkErrors.logException(ex);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * messages are processed there. For example, code 1 re-enters fetchDepartments on that thread
     * to render.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1: { // 错误
                    loadingLayout.showError();
                    break;
                }
                case 0: { // 无信息
                    loadingLayout.showEmpty();
                    break;
                }
                case 1: { // 有信息
                    fetchDepartments();
                    break;
                }
            }
        }
    };

    private void bindListeners() {
        loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry re-requests only if departments is still null; otherwise it just renders
                // the list it already holds.
                fetchDepartments();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the list forces a network request. The spinner is hidden after
                // refreshDelayMs (2000 by default) whether or not the response has arrived.
                departments = null;
                fetchDepartments();
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, refreshDelayMs);
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fab opens the department editor in create mode with id 0.
                Navigator.startActivityWithId(context, ConfigDepartmentActivity.class, false, 0L);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_config_department, container, false);
        try {
            initView();
            loadInitial();
        } catch (Exception ex) {
            NetworkErrors.logException(ex);
        }
        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    @Override
    public void onMessageEvent(DataSyncEvent event) {
        try {
            // Only successful events of type 401 are handled; a null adapter means the list was
            // never rendered, so there is nothing to patch.
            if (event != null && event.isFlag() && event.getType() == 401) {
                if (departmentAdapter == null) {
                    return;
                }
                if (event.getCode() == 2) {
                    //若数据为空，则直接返回
                    if (this.departments == null) {
                        return;
                    }
                    //更新单条记录
                    int position = departmentAdapter.selectedPosition;
                    ViewDepartment department = this.departments.get(position);
                    if (department != null) {
                        department.setName(event.getMessage());
                        departmentAdapter.notifyItemChanged(position);
                    }
                } else if (event.getCode() == 1) {
                    //直接重新加载
                    this.departments = null;
                    fetchDepartments();
                } else if (event.getCode() == 3) {
                    int position = departmentAdapter.selectedPosition;
                    // Code 3 removes the selected entry and redraws the whole list.
                    this.departments.remove(position);
                    departmentAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception ex) {
            NetworkErrors.logException(ex);
        }
    }
}
