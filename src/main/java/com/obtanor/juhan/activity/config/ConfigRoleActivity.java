/*
 * Screen for adding or editing a role: it turns the session's permission list into an expandable
 * list of groups with checkable children, pre-checking the children whose bits are set in the
 * edited role's rights mask. On save it adds one bit per checked permission into a rights value
 * and checks the name and group rules. It then posts the role as encrypted JSON to the
 * "biz.config.role" endpoint. Delete posts the same kind of request with delete mode set. On
 * success it posts a DataSyncEvent through EventBus and finishes. The menu's group 0 is disabled
 * while a request is in flight and enabled again when the request fails.
 */
package com.obtanor.juhan.activity.config;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.obtanor.juhan.R;
import com.obtanor.juhan.adapter.PermissionAdapter;
import com.obtanor.juhan.activity.BaseActivity;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.util.CryptoUtil;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.juhan.listener.eventbus.DataSyncEvent;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.model.bean.PermissionGroup;
import com.obtanor.juhan.model.bean.PermissionRole;
import com.obtanor.juhan.model.bean.ViewRole;
import com.obtanor.sdk.callback.ConfirmCallback;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.net.http.callback.JsonCallback;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xhttp.okgo.request.PostRequest;
import com.obtanor.sdk.xutil.ApiUrlBuilder;
import com.obtanor.sdk.xutil.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ConfigRoleActivity extends BaseActivity {
    private Toolbar toolbar;
    private Menu menu;
    private MenuItem deleteMenuItem;

    private ExpandableListView permissionList;

    /**
     * Static, so it is built only on the first load and is then reused by later instances of this
     * activity; loadPermissions only clears its checked flags.
     */
    private static List<PermissionGroup> permissionGroups;
    private Map<String, List<PermissionRole>> rolePermissions;
    private PermissionAdapter adapter;

    /**
     * Child positions toggled by taps, counted within the group expanded most recently; the expand
     * listener replaces this set on every expansion.
     */
    private HashSet<Integer> checkedItems;
    /**
     * Child positions recorded by checkRole while edit mode pre-checks children; it is replaced on
     * every expansion, like checkedItems.
     */
    private HashSet<Integer> initialCheckedItems;

    private String title;
    private boolean editMode; // 编辑模式
    private ViewRole role;
    /**
     * Bit (code - 1) set means permission code is granted; for example 5 (binary 101) grants codes
     * 1 and 3.
     */
    private long rightsMask;
    private EditText roleNameEdit;

    /**
     * Reads the mode and the edited role before building views, because loadPermissions uses
     * editMode, role and rightsMask. Any exception is logged, leaving the screen partly set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_role);
        try {
            editMode = getIntent().getBooleanExtra("config_edit_mode", false);
            if (editMode) {
                role = (ViewRole) getIntent().getSerializableExtra("config_edit_data");
                // An edit with no role data gets mask 0, so no child starts checked.
                if (role == null) {
                    rightsMask = 0;
                } else {
                    rightsMask = role.getRight();
                }
            }
            title = editMode ? "编辑角色" : "添加角色";
            toolbar = findViewById(R.id.toolbar);
            setupToolbar(toolbar, title, true);
            initViews();
            bindListeners();
            loadPermissions();
        } catch (Exception ex) {
            NetworkErrors.logException(ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.delete, menu);
        this.menu = menu;
        this.deleteMenuItem = menu.findItem(R.id.menu_action_delete);
        // Delete applies only to an existing role, so the item is shown only in edit mode; the
        // menu reference is kept for setMenuEnabled.
        this.deleteMenuItem.setVisible(editMode);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // 返回按钮
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // 保存
        else if (id == R.id.menu_action_commit) {
            saveRole();
        } else if (id == R.id.menu_action_delete) {
            // Deletion runs only after the user confirms the dialog.
            DialogUtil.showConfirmCancelDialog(ConfigRoleActivity.this, true, getString(R.string.app_name), "删除操作无法撤销，确定删除该角色？", Color.RED, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    deleteRole();
                }
            });
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        roleNameEdit = findViewById(R.id.etRoleName);
        permissionList = findViewById(R.id.elvPermission);
        // Hides the soft keyboard so that it is not shown over the list when the screen opens.
        hideKeyboard(roleNameEdit);
    }

    private void bindListeners() {
        // Both sets start empty on each expansion, so their positions always refer to the group
        // just expanded.
        permissionList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                checkedItems = new HashSet<Integer>();
                initialCheckedItems = new HashSet<Integer>();
            }
        });

        permissionList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                try {
                    permissionList.expandGroup(groupPosition);
                } catch (Exception ex) {
                    NetworkErrors.logException(ex);
                }
                // Returning true consumes the click, so tapping a group header only ever expands
                // it and never collapses it.
                return true;
            }
        });

        permissionList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                try {
                    // Groups and child lists are looked up by position and by group name, so the
                    // adapter must show permissionGroups in the same order.
                    PermissionGroup group = permissionGroups.get(groupPosition);
                    PermissionRole element = rolePermissions.get(group.getName()).get(childPosition);
                    boolean enabled = element.isChecked();

                    // Flips the child's check state and keeps checkedItems in step with it, using
                    // the child position as the key.
                    if (enabled) {
                        element.setChecked(false);
                        checkedItems.remove(childPosition);
                    } else {
                        element.setChecked(true);
                        checkedItems.add(childPosition);
                    }

                    // The group checkbox is ticked only when every child of the clicked group is
                    // checked, those checked before any tap included.
                    int checkedCount = 0;
                    for (PermissionRole item : rolePermissions.get(group.getName())) {
                        if (item.isChecked())
                            checkedCount++;
                    }
                    // For example, if 2 of 3 children are checked the group is unticked, and
                    // checking the third ticks it.
                    permissionGroups.get(groupPosition).setChecked(checkedCount == rolePermissions.get(group.getName()).size());
                    adapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    NetworkErrors.logException(ex);
                }
                return true;
            }
        });
    }

    /**
     * Runs synchronously on the calling thread from session data, so the progress dialog is shown
     * and then dismissed in the finally block within this same call.
     */
    private void loadPermissions() {
        // Called from onCreate on the UI thread, so runOnUiThread runs the body at once, before
        // the loading below starts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog("正在加载数据...", 2);
            }
        });

        try {
            if (editMode && role != null) {
                roleNameEdit.setText(role.getName());
            }

            // Fresh containers on each load, so state from an earlier load is not carried over.
            rolePermissions = new HashMap<>();
            checkedItems = new HashSet<Integer>();
            initialCheckedItems = new HashSet<Integer>();

            // Groups are taken from the session list in order of first appearance, and a group is
            // skipped if the list already contains it.
            List<PermissionRole> permissions = AppSession.getPermissionRoles();
            if (permissionGroups == null) {
                permissionGroups = new ArrayList<>();
                for (PermissionRole item : permissions) {
                    PermissionGroup group = new PermissionGroup(item.getGroup(), false);
                    if (!permissionGroups.contains(group))
                        permissionGroups.add(group);
                }
            } else {
                // The group list is reused, so only the tick from an earlier screen is cleared.
                for (PermissionGroup group : permissionGroups) {
                    group.setChecked(false);
                }
            }

            for (PermissionGroup group : permissionGroups) {
                List<PermissionRole> items = new ArrayList<>();
                for (PermissionRole item : permissions) {
                    if (group.getName().equals(item.getGroup())) {
                        // Builds a new element, so setChecked here and in the click handler acts
                        // only on the new element, never on the object held in the session list.
                        PermissionRole element = new PermissionRole(item.getCode(), item.getGroup(), item.getName());
                        if (editMode) {
                            // For example, code 3 gives 1 << 2 = 4, and the child starts checked
                            // when rightsMask has that bit set.
                            long mask = 1 << (element.getCode() - 1);
                            if ((rightsMask & mask) > 0) {
                                element.setChecked(true);
                            }
                        }
                        items.add(element);
                    }
                }

                // If a group name repeats, the first list built for it is kept.
                if (!rolePermissions.containsKey(group.getName())) {
                    rolePermissions.put(group.getName(), items);
                }
            }

            adapter = new PermissionAdapter(this, permissionList, permissionGroups, rolePermissions);
            permissionList.setAdapter(adapter);

            // Must run after setAdapter, because checkRole expands groups and refreshes the
            // adapter.
            if (editMode) {
                for (int i = 0; i < permissionGroups.size(); i++) {
                    PermissionGroup group = permissionGroups.get(i);
                    List<PermissionRole> items = rolePermissions.get(group.getName());
                    for (PermissionRole item : items) {
                        if (item.isChecked() && group.getName().equals(item.getGroup())) {
                            // Expands each group that has a checked child and records the child,
                            // so the group header is ticked when all its children start checked.
                            checkRole(i, items.indexOf(item));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            showToast("数据加载失败", Gravity.BOTTOM);
            NetworkErrors.logException(ex);
        } finally {
            // Runs on success and on failure, so the progress dialog never stays open.
            dismissProgress();
        }
    }

    /**
     * Validates the input, builds the rights value from the checked children and posts it. The
     * fields are not changed until the server confirms and the screen finishes.
     */
    private void saveRole() {
        if (editMode && role != null) {
            // Bit 3 of the logged-in user's role right, as AppSession.isBitSet reports it. When it
            // is set, that user may not edit the role they hold.
            boolean hasPermission = AppSession.isBitSet(loginToken.getRoleRight(), 3);
            if (role.getId() == loginToken.getRoleId() && hasPermission) {
                showConfirmDialog(null, "系统管理员用户不允许改变自己的角色", null);
                return;
            }
        }

        final String name = roleNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast("请填写角色名称", Gravity.CENTER);
            return;
        }

        // Each checked child adds its own bit; for example, codes 1 and 4 give 1 + 8 = 9.
        int totalRight = 0;
        List<String> groups = new ArrayList<>();
        for (String group : rolePermissions.keySet()) {
            List<PermissionRole> children = rolePermissions.get(group);
            for (PermissionRole item : children) {
                if (item.isChecked()) {
                    // Same bit layout that loadPermissions reads from rightsMask, so saving and
                    // reloading the role checks the same children.
                    int mask = 1 << (item.getCode() - 1);
                    totalRight += mask;
                    // 权限码 1 不计入权限类型判断
                    if (item.getCode() != 1 && !groups.contains(item.getGroup())) {
                        groups.add(item.getGroup());
                    }
                }
            }
        }

        // Zero means no child is checked.
        if (totalRight == 0) {
            showToast("请选择权限", Gravity.CENTER);
            return;
        }

        // 一个角色只能拥有 管理/审计/业务 其中一种类型的权限
        if (groups.size() > 1) {
            // Reached when checked children other than code 1 come from two or more groups; code 1
            // plus children from one other group passes.
            showConfirmDialog(null, "一个角色只能拥有 管理/审计/业务 其中一种类型权限", null);
            return;
        }

        try {
            // Busy mode disables the menu so the role cannot be committed twice while the request
            // is in flight.
            setMenuEnabled(false, true);
            ViewRole role = new ViewRole();
            role.setCompanyId(loginToken.getCompanyId());
            // A new role has no id set; an edit carries the existing id so that the server updates
            // that role.
            if (editMode && this.role != null) {
                role.setId(this.role.getId());
            }
            role.setName(name);
            role.setRight(totalRight);

            String jsonString = JSON.toJSONString(role);
            String content = CryptoUtil.encrypt(jsonString);
            String url = ApiUrlBuilder.buildUrl("biz.config.role", content);
            ((PostRequest) HttpClient.post(url).upJson(content)).execute(new JsonCallback() {
                // A transport error re-enables the menu so the user can retry.
                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    setMenuEnabled(true, false);
                    NetworkErrors.handleResponse(ConfigRoleActivity.this, response, false, Gravity.CENTER);
                }

                @Override
                public void onSuccess(Response<String> response) {
                    // Succeeds only when the body decrypts and parses, its flag is true and its
                    // code is "200". A false flag shows the server's message; any other failure
                    // shows the default text.
                    boolean flag = false;
                    String message = "操作失败";
                    String body = response.body();
                    if (!TextUtils.isEmpty(body)) {
                        String data = CryptoUtil.decrypt(body);
                        if (!TextUtils.isEmpty(data)) {
                            CommonResponse res = JSON.parseObject(data, CommonResponse.class);
                            if (res != null) {
                                flag = res.isFlag();
                                if (flag) {
                                    flag = res.getCode().equals("200");
                                } else {
                                    message = res.getMessage();
                                }
                            }
                        }
                    }
                    // On success the menu stays disabled because the screen is about to finish.
                    setMenuEnabled(!flag, false);
                    if (flag) {
                        showToast("操作成功", Gravity.CENTER);
                        postSyncEvent(name, false);
                        finish();
                    } else {
                        showConfirmDialog(null, message, null);
                    }
                }
            });
        } catch (Exception ex) {
            setMenuEnabled(true, false);
            // Re-enables the menu before rethrowing, so a failure while building the request does
            // not leave the menu disabled.
            throw ex;
        }
    }

    /**
     * Posts a delete request for the edited role. The user may not delete the role they are logged
     * in with, and the result is reported with a toast instead of a dialog.
     */
    private void deleteRole() {
        try {
            // Compares the edited role with the logged-in user's role id.
            if (role.getId() == loginToken.getRoleId()) {
                showToast("禁止删除当前用户的角色", Gravity.CENTER);
                return;
            }

            // Unlike saveRole, busy is false here, so enabled alone disables the menu.
            setMenuEnabled(false, false);

            ViewRole role = new ViewRole();
            role.setCompanyId(loginToken.getCompanyId());
            if (this.role != null) {
                role.setId(this.role.getId());
            }
            // Only the company, the id and the delete flag are sent; the name and rights are not
            // set.
            role.setDeleteMode(true);

            String jsonString = JSON.toJSONString(role);
            String content = CryptoUtil.encrypt(jsonString);
            String url = ApiUrlBuilder.buildUrl("biz.config.role", content);
            ((PostRequest) HttpClient.post(url).upJson(content)).execute(new JsonCallback() {
                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    setMenuEnabled(true, false);
                    NetworkErrors.handleResponse(ConfigRoleActivity.this, response, false, Gravity.CENTER);
                }

                @Override
                public void onSuccess(Response<String> response) {
                    boolean flag = false;
                    String message = "删除失败";
                    String body = response.body();
                    if (!TextUtils.isEmpty(body)) {
                        String data = CryptoUtil.decrypt(body);
                        if (!TextUtils.isEmpty(data)) {
                            CommonResponse res = JSON.parseObject(data, CommonResponse.class);
                            if (res != null) {
                                flag = res.isFlag();
                                if (flag) {
                                    flag = res.getCode().equals("200");
                                } else {
                                    message = res.getMessage();
                                }
                            }
                        }
                    }
                    // Re-enabled whatever the outcome, since on success finish closes the screen
                    // anyway.
                    setMenuEnabled(true, false);
                    showToast(flag ? "删除成功" : message, Gravity.CENTER);
                    if (flag) {
                        postSyncEvent(null, true);
                        finish();
                    }
                }
            });
        } catch (Exception ex) {
            setMenuEnabled(true, false);
            NetworkErrors.logException(ex);
        }
    }

    private void hideKeyboard(EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Informs other screens through EventBus that the role list changed. Type 402 marks role
     * events, and the message is the role name after a save or null after a delete.
     */
    private void postSyncEvent(String message, boolean deleteMode) {
        try {
            DataSyncEvent event = new DataSyncEvent();
            event.setType(402);
            // 3: 删除, 2: 编辑, 1: 添加
            if (deleteMode) {
                event.setCode(3);
            } else {
                // The code reflects the mode the screen was opened in, not whether the server
                // created or updated a role.
                event.setCode(editMode ? 2 : 1);
            }
            event.setFlag(true);
            event.setMessage(message);
            EventBus.getDefault().post(event);
        } catch (Exception ex) {
            NetworkErrors.logException(ex);
        }
    }

    /**
     * When busy is true, menu group 0 is always disabled, whatever enabled says.
     */
    private void setMenuEnabled(boolean enabled, boolean busy) {
        // Before onCreateOptionsMenu runs there is no menu, so the call does nothing.
        if (busy) {
            enabled = false;
        }

        try {
            if (menu != null) {
                menu.setGroupEnabled(0, enabled);
            }
        } catch (Exception ex) {
            // ignore
        }
    }

    /**
     * Expands the group if still collapsed, then records the child's current check state in
     * initialCheckedItems. The group is ticked when all its children are recorded.
     */
    private void checkRole(int parent, int child) {
        // Every lookup is checked for null and any exception is logged, so a bad position only
        // skips that child.
        try {
            if (permissionGroups != null) {
                PermissionGroup group = permissionGroups.get(parent);
                if (group != null && rolePermissions != null) {
                    List<PermissionRole> items = rolePermissions.get(group.getName());
                    if (items != null) {
                        PermissionRole item = items.get(child);
                        if (item != null) {
                            // Only the first call per collapsed group expands it. Later calls for
                            // the same group add to the same set, so for a group of 3 all checked,
                            // the third call gives size 3 and ticks it.
                            if (!permissionList.isGroupExpanded(parent)) {
                                // Expanding fires the expand listener set in bindListeners,
                                // which replaces both sets, so it comes before the child is
                                // recorded.
                                permissionList.expandGroup(parent);
                            }
                            if (item.isChecked()) {
                                initialCheckedItems.add(child);
                            } else {
                                initialCheckedItems.remove(child);
                            }

                            // Counts only the children recorded since the group was last expanded.
                            permissionGroups.get(parent).setChecked(initialCheckedItems.size() == items.size());
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            NetworkErrors.logException(ex);
        }
    }
}
