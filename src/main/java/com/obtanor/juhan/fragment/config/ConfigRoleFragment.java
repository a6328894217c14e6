/*
 * Shows the company's role list, fetched from the server as an encrypted POST and redrawn on
 * refresh, retry and sync events. loadRoles runs in two passes. While roles is null it sends the
 * request, and the response callback turns the outcome into a code for messageHandler. On success
 * messageHandler calls loadRoles again, which now finds roles filled and binds a new RoleAdapter.
 * Clearing roles to null is how refresh and reload force a new fetch. onMessageEvent edits roles
 * in place at the adapter's selectedPosition, so the list and the adapter must be the same list.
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
import com.obtanor.juhan.activity.config.ConfigRoleActivity;
import com.obtanor.juhan.adapter.RoleAdapter;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.listener.eventbus.DataSyncEvent;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.model.ConfigRequest;
import com.obtanor.juhan.model.bean.ViewRole;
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

public class ConfigRoleFragment extends BaseFragment {

    // Handler message codes for the result of loading the list
    private static final int LOAD_LIST_FAILURE = -1;
    private static final int LOAD_LIST_EMPTY = 0;
    private static final int LOAD_LIST_SUCCESS = 1;

    private RoleAdapter roleAdapter;
    private List<ViewRole> roles;

    /**
     * A Handler made with the no-argument constructor binds to the looper of the thread that
     * creates the fragment. The loading-layout calls and the second loadRoles pass therefore run
     * on that thread, whatever thread the network callback used.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_LIST_FAILURE:
                    loadingLayout.showError();
                    break;
                case LOAD_LIST_EMPTY:
                    loadingLayout.showEmpty();
                    break;
                case LOAD_LIST_SUCCESS:
                    // roles was assigned before LOAD_LIST_SUCCESS was sent, so this call takes the
                    // binding branch instead of fetching again.
                    loadRoles();
                    break;
            }
        }
    };

    private void loadRoles() {
        try {
            // null means no data yet or a refresh was requested. An empty but non-null list shows
            // the empty state without a request.
            if (roles == null) {
                ConfigRequest request = new ConfigRequest(companyId);
                String js = JSON.toJSONString(request);
                // The same encrypted string is given both to the URL builder and to the JSON body.
                String data = CryptoUtil.encrypt(js);
                String url = ApiUrlBuilder.buildUrl("base.data.role", data);
                PostRequest<String> postRequest = HttpClient.post(url);
                postRequest.upJson(data).execute(new JsonCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        messageHandler.sendEmptyMessage(LOAD_LIST_FAILURE);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        // Every outcome falls back to this failure code, except a zero affected
                        // count or a non-empty parsed list.
                        int what = LOAD_LIST_FAILURE;
                        String serverJson = response.body();
                        if (TextUtils.isEmpty(serverJson)) {
                            messageHandler.sendEmptyMessage(what);
                        } else {
                            String json = CryptoUtil.decrypt(serverJson);
                            if (TextUtils.isEmpty(json)) {
                                messageHandler.sendEmptyMessage(what);
                            } else {
                                CommonResponse result = JSON.parseObject(json, CommonResponse.class);
                                if (result != null && result.isFlag() && result.getCode().equals("200")) {
                                    // affected is read as a status: -1 is a failure, 0 means
                                    // nothing found, and any other value means result should hold
                                    // the list.
                                    if (result.getAffected() == -1) {
                                        messageHandler.sendEmptyMessage(what);
                                    } else if (result.getAffected() == 0) {
                                        messageHandler.sendEmptyMessage(LOAD_LIST_EMPTY);
                                    } else {
                                        if (result.getResult() != null) {
                                            roles = new ArrayList<>();
                                            roles = AppSession.parseList(result.getResult(), ViewRole.class);
                                            // A non-zero affected count whose result parses to
                                            // nothing still shows the empty state. roles may then
                                            // stay an empty, non-null list.
                                            if (roles == null || roles.size() == 0) {
                                                messageHandler.sendEmptyMessage(LOAD_LIST_EMPTY);
                                            } else {
                                                messageHandler.sendEmptyMessage(LOAD_LIST_SUCCESS);
                                            }
                                        } else {
                                            messageHandler.sendEmptyMessage(what);
                                        }
                                    }
                                } else {
                                    messageHandler.sendEmptyMessage(what);
                                }
                            }
                        }
                    }
                });
            } else {
                if (roles.size() == 0) {
                    loadingLayout.showEmpty();
                } else {
                    // A new adapter is built on each pass over the current roles list. Later
                    // in-place edits to roles in onMessageEvent show through this adapter.
                    roleAdapter = new RoleAdapter(context, R.layout.layout_item_config_dept_role, roles);
                    recyclerView.setAdapter(roleAdapter);
                    loadingLayout.showContent();
                }
            }
            // This runs after either branch. On the fetch branch it refreshes an adapter from an
            // earlier load while the new request is still pending.
            if (roleAdapter != null) {
                roleAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            messageHandler.sendEmptyMessage(LOAD_LIST_FAILURE);
            NetworkErrors.logException(ex);
        }
    }

    private void bindListeners() {
        loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry does not clear roles. It fetches only while roles is still null, and
                // otherwise rebinds the list already held.
                loadRoles();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing roles forces loadRoles into the fetch branch.
                roles = null;
                loadRoles();
                // The spinner is hidden after refreshDelayMs whether or not the request has
                // finished.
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
                Navigator.startActivityWithData(context, ConfigRoleActivity.class, false, null);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_config_role, container, false);
        try {
            initViews();
            bindListeners();
            loadingLayout.showLoading();
            loadRoles();
        } catch (Exception ex) {
            NetworkErrors.logException(ex);
        }
        return rootView;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(DataSyncEvent event) {
        try {
            if (event != null && event.isFlag()) {
                // Only type 402 events are handled, and only once the adapter exists. Code 2
                // renames the role at selectedPosition to the event message, code 1 refetches the
                // whole list, and code 3 removes the selected role.
                if (event.getType() == 402 && roleAdapter != null) {
                    int code = event.getCode();
                    if (code == 2) {
                        if (roles != null) {
                            ViewRole role = roles.get(roleAdapter.selectedPosition);
                            if (role != null) {
                                role.setName(event.getMessage());
                                roleAdapter.notifyItemChanged(roleAdapter.selectedPosition);
                            }
                        }
                    } else if (code == 1) {
                        roles = null;
                        loadRoles();
                    } else if (code == 3) {
                        roles.remove(roleAdapter.selectedPosition);
                        roleAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception ex) {
            NetworkErrors.logException(ex);
        }
    }
}
