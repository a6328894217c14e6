/*
 * Shows a company's users grouped by department in an expandable list, and lets a holder of
 * role-right bit 4 hand the super-administrator role to another user. loadUsers fetches the
 * encrypted list and groupUsers splits it into groups and usersByDept. A LOAD_LIST_SUCCESS message
 * then makes loadUsers run again and bind a UserGroupAdapter over those two structures. A child
 * click records selectedGroup and selectedChild before opening the editor, and onMessageEvent
 * later applies edits to the user at that pair of positions. A confirmed long press calls
 * transferSuperAdmin, which on success clears the local token's role and closes the screen.
 */
package com.obtanor.juhan.fragment.config;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.config.ConfigUserActivity;
import com.obtanor.juhan.adapter.UserGroupAdapter;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.dialog.LoadingDialogCallback;
import com.obtanor.juhan.listener.eventbus.DataSyncEvent;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.model.ConfigRequest;
import com.obtanor.juhan.model.TransferSuperAdminRequest;
import com.obtanor.juhan.model.bean.ViewUser;
import com.obtanor.juhan.model.bean.ViewUserGroup;
import com.obtanor.juhan.util.CryptoUtil;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.sdk.callback.ConfirmCallback;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.net.http.callback.JsonCallback;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xhttp.okgo.request.PostRequest;
import com.obtanor.sdk.xutil.ApiUrlBuilder;
import com.obtanor.sdk.xutil.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConfigUserFragment extends BaseFragment {

    // Handler message codes for the result of loading the list
    private static final int LOAD_LIST_FAILURE = -1;
    private static final int LOAD_LIST_EMPTY = 0;
    private static final int LOAD_LIST_SUCCESS = 1;

    private ExpandableListView expandableList;
    private UserGroupAdapter userAdapter;
    /**
     * Keyed by department id. Each list holds that department's users in response order, and child
     * positions index into it.
     */
    private Map<Long, List<ViewUser>> usersByDept;
    /**
     * Group rows appear in the order each department first shows up in the response, and group
     * positions index this list. It must stay aligned with usersByDept.
     */
    private List<ViewUserGroup> groups;

    /**
     * Set only by the child click listener and read by onMessageEvent, so a sync event is applied
     * to the user last opened from this list.
     */
    private int selectedChild;
    private int selectedGroup;
    /**
     * Read at each long press to decide whether the super-admin transfer is offered.
     */
    private boolean canManageUsers = false;

    /**
     * Bound to the looper of the thread creating the fragment. On LOAD_LIST_SUCCESS it re-enters
     * loadUsers, which binds, because groupUsers has already filled usersByDept.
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
                    loadUsers();
                    break;
            }
        }
    };

    /**
     * Must run after rootView is inflated and before loadUsers, because bindListeners and
     * loadUsers dereference these views.
     */
    public void initViews() {
        fab = rootView.findViewById(R.id.fab_new);
        expandableList = rootView.findViewById(R.id.elvUsers);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        setupRefreshColors();
        bindListeners();
        loadingLayout.showLoading();
    }

    private void loadUsers() {
        try {
            if (usersByDept == null) {
                ConfigRequest request = new ConfigRequest(companyId);
                request.setListViewMode(true);
                // Without hasRoleRight the request is narrowed to the department id stored in the
                // login token.
                if (!hasRoleRight) {
                    request.setDepartmentId(loginToken.getDeptId());
                }
                String js = JSON.toJSONString(request);
                String data = CryptoUtil.encrypt(js);
                String url = ApiUrlBuilder.buildUrl("base.data.manager", data);
                PostRequest<String> postRequest = HttpClient.post(url);
                postRequest.upJson(data).execute(new JsonCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        messageHandler.sendEmptyMessage(LOAD_LIST_FAILURE);
                        NetworkErrors.handleResponse(context, response, false);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        // Holds the handler code directly. A 200 response with no result or an
                        // empty list stays LOAD_LIST_EMPTY and shows the empty state.
                        int what = LOAD_LIST_EMPTY;
                        String jsonServer = response.body();
                        if (!TextUtils.isEmpty(jsonServer)) {
                            String json = CryptoUtil.decrypt(jsonServer);
                            if (!TextUtils.isEmpty(json)) {
                                CommonResponse res = JSON.parseObject(json, CommonResponse.class);
                                // A body that decrypts but fails to parse, is not flagged or has a
                                // code other than "200" counts as a failure. A 200 response with
                                // no users does not.
                                if (res != null && res.isFlag() && res.getCode().equals("200")) {
                                    if (res.getResult() != null) {
                                        List<ViewUser> users = AppSession.parseList(res.getResult(), ViewUser.class);
                                        if (users != null && users.size() != 0) {
                                            what = LOAD_LIST_SUCCESS;
                                            // groups and usersByDept are filled before the message
                                            // is sent, so the handler's second loadUsers pass
                                            // finds them non-null.
                                            groupUsers(users);
                                        }
                                    }
                                } else {
                                    what = LOAD_LIST_FAILURE;
                                }
                            } else {
                                what = LOAD_LIST_FAILURE;
                            }
                        } else {
                            what = LOAD_LIST_FAILURE;
                        }
                        messageHandler.sendEmptyMessage(what);
                    }
                });
            } else {
                if (usersByDept == null || usersByDept.size() == 0) {
                    loadingLayout.showEmpty();
                } else {
                    // The adapter receives the same groups list and map, so in-place edits from
                    // onMessageEvent appear after notifyDataSetChanged.
                    userAdapter = new UserGroupAdapter(context, groups, usersByDept);
                    expandableList.setAdapter(userAdapter);
                    loadingLayout.showContent();
                }
            }
            // This runs after either branch. During a fetch it also refreshes an adapter left from
            // a previous load.
            if (userAdapter != null) {
                userAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            messageHandler.sendEmptyMessage(LOAD_LIST_FAILURE);
            NetworkErrors.logException(ex);
        }
    }

    private void bindListeners() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both structures are cleared so groupUsers rebuilds them. A null usersByDept is
                // what sends loadUsers to the fetch branch.
                groups = null;
                usersByDept = null;
                loadUsers();
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, refreshDelayMs);
            }
        });
        loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry fetches only while usersByDept is null. Otherwise it rebinds the data
                // already held.
                loadUsers();
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.startActivityWithData(context, ConfigUserActivity.class, false, null);
            }
        });

        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                // Positions are stored before the lookup, so they change even if the lookup below
                // throws.
                selectedGroup = groupPosition;
                selectedChild = childPosition;
                try {
                    ViewUserGroup group = groups.get(groupPosition);
                    if (group != null) {
                        // The child position indexes the list stored under the group's deptId, and
                        // that user is passed to the editor.
                        ViewUser user = usersByDept.get(group.getDeptId()).get(childPosition);
                        Navigator.startActivityWithData(context, ConfigUserActivity.class, true, user);
                    }
                } catch (Exception ex) {
                    NetworkErrors.logException(ex);
                }
                // Returning true marks the click as handled by this listener.
                return true;
            }
        });

        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
                try {
                    // The listener returns true, so the list's own group-click handling is skipped
                    // and expanding is toggled only here.
                    if (expandableList.isGroupExpanded(groupPosition))
                        expandableList.collapseGroup(groupPosition);
                    else
                        expandableList.expandGroup(groupPosition);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }
        });
        expandableList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Returning false leaves the long press unconsumed when the signed-in user lacks
                // bit 4.
                if (!canManageUsers) {
                    return false;
                }
                try {
                    // The row id carries the packed position type, so group rows skip the dialog
                    // and still return true.
                    int type = ExpandableListView.getPackedPositionType(id);
                    if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                        // The flat list position is converted to a packed group/child position,
                        // which locates the user in groups and usersByDept.
                        long packedPosition = ((ExpandableListView) adapterView).getExpandableListPosition(position);
                        final int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
                        final int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
                        ViewUserGroup group = groups.get(groupPosition);
                        if (group != null) {
                            final ViewUser user = usersByDept.get(group.getDeptId()).get(childPosition);
                            if (user != null) {
                                String loginName = AppSession.decryptText(loginToken.getLoginName());
                                // Long-pressing one's own entry while holding bit 4 returns false,
                                // so transferring the role to oneself is never offered.
                                if (user.getLoginName().equals(loginName) && AppSession.isBitSet(loginToken.getRoleRight(), 4)) {
                                    return false;
                                }
                                // The confirmation text names the user and login name and warns
                                // that the change cannot be undone. Only the confirm callback
                                // starts the transfer.
                                String msg = String.format("你正在设置%s（%s）为超级管理员。\n\n该操作无法撤销，请谨慎操作！", user.getUserName(), user.getLoginName());
                                DialogUtil.showDualButtonDialog(context, true, null, msg, null, null, Color.RED, 0, new ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        transferSuperAdmin(user);
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception ex) {
                    NetworkErrors.logException(ex);
                    return false;
                }
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_config_user, container, false);
        try {
            // Computed once per view creation from bit 4 of the token's role right. It is set
            // before initViews, so the long-press listener sees it.
            canManageUsers = AppSession.isBitSet(loginToken.getRoleRight(), 4);
            initViews();
            loadUsers();
        } catch (Exception ex) {
            NetworkErrors.logException(ex);
        }
        return rootView;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(DataSyncEvent event) {
        try {
            if (userAdapter != null && event != null && event.isFlag() && event.getType() == 403) {
                int code = event.getCode();
                if (code == 1) {
                    // Only usersByDept is cleared, but groupUsers recreates groups as well when
                    // the response arrives.
                    usersByDept = null;
                    loadUsers();
                } else {
                    if (groups != null && usersByDept != null) {
                        ViewUserGroup group = groups.get(selectedGroup);
                        if (group != null) {
                            List<ViewUser> users = usersByDept.get(group.getDeptId());
                            if (users != null) {
                                ViewUser user = users.get(selectedChild);
                                if (user != null) {

                                    if (event.getData() != null) {
                                        ViewUser modifiedUser = (ViewUser) event.getData();
                                        if (code == 2) {
                                            // A changed department means the user belongs under
                                            // another group row, so the whole list is refetched
                                            // instead of moving the entry.
                                            if (user.getDeptId() != modifiedUser.getDeptId()) {
                                                usersByDept = null;
                                                loadUsers();
                                            } else {
                                                user.setLoginName(modifiedUser.getLoginName());
                                                user.setUserName(modifiedUser.getUserName());
                                            }
                                        } else if (code == 5) {
                                            user.setStatus(modifiedUser.getStatus());
                                        }
                                    } else {
                                        // A code-3 event without data removes the selected user
                                        // from its department list. The group row stays even if
                                        // that list becomes empty.
                                        if (code == 3) {
                                            users.remove(selectedChild);
                                        }
                                    }
                                    // This runs for every code that reaches here, including right
                                    // after a refetch has been started.
                                    userAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            NetworkErrors.logException(ex);
        }
    }

    /**
     * Installs the pull-down gesture check and the spinner's color cycle.
     */
    public void setupRefreshColors() {
        setupChildScrollUp(true);
        if (swipeRefreshLayout != null) {
            int[] colors = null;
            try {
                colors = getResources().getIntArray(R.array.google_colors);
            } catch (Exception ex) {
                // The fallback is used if the color array resource cannot be read. It supplies
                // four single color resources instead.
                colors = new int[]{getResources().getColor(R.color.google_red),
                        getResources().getColor(R.color.google_blue),
                        getResources().getColor(R.color.google_green),
                        getResources().getColor(R.color.google_yellow)};
            }
            swipeRefreshLayout.setColorSchemeColors(colors);
        }
    }

    private void setupChildScrollUp(boolean autoChildScroll) {
        if (autoChildScroll) {
            try {
                swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
                    @Override
                    public boolean canChildScrollUp(SwipeRefreshLayout swipeRefreshLayout, View view) {
                        if (expandableList == null) {
                            return false;
                        }
                        // Returning true blocks the refresh gesture, so refresh starts only while
                        // row 0 is the first visible row. A first row scrolled only partly out of
                        // view still counts as the top.
                        return expandableList.getFirstVisiblePosition() > 0;
                    }
                });
            } catch (Exception ex) {
                NetworkErrors.logException(ex);
            }
        }
    }

    /**
     * Rebuilds groups and usersByDept from scratch on each call, so stale departments disappear.
     * For example, if ViewUserGroup equality matches on department, users in departments 5, 7 and
     * 5 give groups [5, 7] and map 5 to [first, third] and 7 to [second].
     */
    private void groupUsers(List<ViewUser> users) {
        groups = new ArrayList<>();
        usersByDept = new HashMap<>();
        for (ViewUser user : users) {
            ViewUserGroup group = new ViewUserGroup(user.getDeptId(), user.getDeptName());
            // indexOf compares with ViewUserGroup.equals. Only a group not equal to one already
            // listed is added and has its users collected, so each new group costs a full pass
            // over users.
            if (groups.indexOf(group) == -1) {
                groups.add(group);
                fillDeptUsers(user.getDeptId(), users);
            }
        }
    }


    /**
     * Keeps the users in their input order. put replaces any list already stored under deptId.
     */
    private void fillDeptUsers(long deptId, List<ViewUser> users) {
        List<ViewUser> deptUsers = new ArrayList<>();
        for (ViewUser user : users) {
            if (user.getDeptId() == deptId) {
                deptUsers.add(user);
            }
        }
        usersByDept.put(deptId, deptUsers);
    }

    /**
     * Sends the role hand-over for the signed-in user and, on success, downgrades the local token
     * so this device no longer acts as super administrator.
     */
    private void transferSuperAdmin(ViewUser newAdmin) {
        if (newAdmin == null) {
            return;
        }

        try {
            TransferSuperAdminRequest request = new TransferSuperAdminRequest();
            // The request names the signed-in user's company, user id and role id, and sets the
            // chosen user's id as the destination.
            request.setCompanyId(loginToken.getCompanyId());
            request.setUserId(loginToken.getUserId());
            request.setRoleId(loginToken.getRoleId());
            request.setDestUserId(newAdmin.getUserId());

            String json = JSON.toJSONString(request);
            String data = CryptoUtil.encrypt(json);

            final String url = ApiUrlBuilder.buildUrl("user.superadmin.transfer", data);
            PostRequest<String> postRequest = HttpClient.post(url);

            // The callback is built with the context and a waiting message that it shows while the
            // request runs.
            postRequest.upJson(data).execute(new LoadingDialogCallback(context, 3, "正在请求网络，请稍等...") {
                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    NetworkErrors.handleResponse(context, response, false);
                }

                @Override
                public void onSuccess(Response<String> response) {
                    boolean flag = false;
                    // msg starts as the HTTP status message. It is replaced by the server message
                    // only when the status is 200 and the decrypted body parses.
                    String msg = response.message();

                    if (response.code() == 200) {
                        String json = CryptoUtil.decrypt(response.body());
                        CommonResponse result = JSON.parseObject(json, CommonResponse.class);
                        if (result != null) {
                            msg = result.getMessage();
                            // Success needs HTTP 200, a set flag and code "200". Any other result
                            // only shows msg, if msg is non-empty.
                            flag = result.isFlag() && result.getCode().equals("200");
                        } else {
                            msg = "反序列化结果为NULL";
                        }
                    }

                    if (flag) {
                        // The signed-in user keeps no role after the hand-over. The role id and
                        // rights are zeroed and saved, so later bit-4 checks fail.
                        loginToken.setRoleId(0L);
                        loginToken.setRoleRight(0);
                        AppSession.saveLoginToken(loginToken);

                        DataSyncEvent syncEvent = new DataSyncEvent();
                        syncEvent.setFlag(true);
                        syncEvent.setType(400);
                        // A type-400 sync event goes to other subscribers before this screen's
                        // activity finishes.
                        EventBus.getDefault().post(syncEvent);

                        showToast(msg, Gravity.CENTER);
                        getActivity().finish();
                    } else {
                        if (!TextUtils.isEmpty(msg)) {
                            showToast(msg, Gravity.CENTER);
                        }
                    }
                }
            });
        } catch (Exception ex) {
            // Failures while building or sending the request show a generic failure toast.
            NetworkErrors.logException(ex);
            showToast("出现未知异常，操作失败", Gravity.CENTER);
        }
    }
}
