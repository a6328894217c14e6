/*
 * Provides a screen for adding a user or editing an existing one, and in edit mode also for
 * deleting, locking and unlocking that user. onCreate reads the mode and any passed user from the
 * intent, builds the views, and in edit mode fetches the full record from the server before
 * filling the form. Each server call serializes a request object to JSON, encrypts it, uses it
 * both to build the URL and as the POST body, then decrypts the reply into a CommonResponse whose
 * flag plus code "200" means success. Department and role come from server lists shown in a
 * selector dialog that stores the chosen ids in fields later checked by form validation.
 * Successful changes are posted as DataSyncEvent messages on the default EventBus.
 */
package com.obtanor.juhan.activity.config;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.BaseActivity;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.dialog.LoadingDialogCallback;
import com.obtanor.juhan.listener.eventbus.DataSyncEvent;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.model.ConfigRequest;
import com.obtanor.juhan.model.bean.ViewDepartment;
import com.obtanor.juhan.model.bean.ViewRole;
import com.obtanor.juhan.model.bean.ViewUser;
import com.obtanor.juhan.model.bean.ViewUserUnlock;
import com.obtanor.juhan.sheet.widget.selector.SelectorAdapter;
import com.obtanor.juhan.sheet.widget.selector.SelectorDialog;
import com.obtanor.juhan.sheet.widget.selector.SelectorItem;
import com.obtanor.juhan.util.CryptoUtil;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.sdk.callback.ConfirmCallback;
import com.obtanor.sdk.crypto.PasswordHasher;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.net.http.callback.JsonCallback;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xhttp.okgo.request.PostRequest;
import com.obtanor.sdk.xutil.ApiUrlBuilder;
import com.obtanor.sdk.xutil.DialogUtil;
import com.obtanor.sdk.xutil.EmailValidator;
import com.obtanor.sdk.xutil.ImageLoader;
import com.obtanor.sdk.xutil.MaskUtil;
import com.obtanor.sdk.xutil.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ConfigUserActivity extends BaseActivity {

    /**
     * Form inputs; the department and role edits are not typed into but open a selector on click,
     * and their visible text is checked alongside the stored ids during validation.
     */
    private EditText accountEdit;
    private EditText usernameEdit;
    private EditText deptEdit;
    private EditText roleEdit;
    private EditText jobEdit;
    private EditText emailEdit;
    private EditText mobileEdit;
    private EditText passwordEdit;
    private Button deleteButton;
    private Button lockButton;
    private Button saveButton;
    private Switch exclusiveSwitch;
    private TextView statusText;
    private TextView pwdTipText;
    private ImageView avatarView;

    /**
     * True when the intent asks for edit mode; it decides the toolbar title, hints, button states,
     * which server action is called on save and whether a password is required.
     */
    private boolean editMode;
    /**
     * The user being edited; starts as the object passed in the intent and is replaced by the
     * server record once loadUser succeeds, and its status is updated after a lock toggle.
     */
    private ViewUser user;

    /**
     * Button labels swapped by updateStatusView: a normal user (status 1) gets the lock label, a
     * locked user (status 2) the unlock label.
     */
    private String lockText = "锁定";
    private String unlockText = "解锁";
    /**
     * Ids chosen in the selector dialogs or copied from the loaded user; 0 means nothing chosen
     * and makes validation reject the form.
     */
    private long selectedDeptId;
    private long selectedRoleId;
    /**
     * Role id of the user as first passed in, kept so buildUserFromForm can tell whether the role
     * was changed.
     */
    private long originalRoleId;
    /**
     * Id of the user being edited; 0 in add mode, and it is the id sent on update.
     */
    private long editUserId;
    /**
     * Strength score of the current password text, recomputed by the text watcher on every change
     * and read by buildUserFromForm.
     */
    private int pwdStrength;
    /**
     * Result of AppSession.isBitSet on the login token's role right with 4; when false, a user
     * cannot change their own role.
     */
    private boolean hasManageRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_user);
        // Order matters here: the mode, the user and hasManageRight must be set before initViews,
        // which reads all three, and initViews must run before loadUser and bindListeners because
        // both use the views it finds. Any exception is only logged, so the screen may stay partly
        // set up.
        try {
            editMode = getIntent().getBooleanExtra("config_edit_mode",
                    false);
            if (editMode) {
                user = (ViewUser) getIntent().getSerializableExtra("config_edit_data");
            }
            hasManageRight = AppSession.isBitSet(loginToken.getRoleRight(), 4);
            String title = editMode ? "编辑用户" : "添加用户";
            setupToolbarById(R.id.toolbar, title, true);
            initViews();
            loadUser();
            bindListeners();
        } catch (Exception e) {
            NetworkErrors.logException(e);
        }
    }

    /**
     * Copies the current user into the form; also sets selectedDeptId and selectedRoleId so an
     * unchanged form passes validation without reopening the selectors. Does nothing when user is
     * null.
     */
    private void fillForm() {
        if (user != null) {
            selectedDeptId = user.getDeptId();
            selectedRoleId = user.getRoleId();
            accountEdit.setText(user.getLoginName());
            usernameEdit.setText(user.getUserName());
            deptEdit.setText(user.getDeptName());
            roleEdit.setText(user.getRoleName());
            jobEdit.setText(user.getJob());
            emailEdit.setText(user.getEmail());
            mobileEdit.setText(user.getMobile());
            // An excluded value of 1 turns the switch on; any other value leaves it off.
            exclusiveSwitch.setChecked(user.getExcluded() == 1);
            if (!TextUtils.isEmpty(user.getAvatar())) {
                ImageLoader.getInstance().loadImage(this, user.getAvatar(), avatarView, true);
            }
            updateStatusView(user.getStatus());
        }
    }

    /**
     * Finds every view and sets the initial enabled state of the buttons and fields for the
     * current mode.
     */
    private void initViews() {
        exclusiveSwitch = (Switch) findViewById(R.id.user_exclusive);
        statusText = (TextView) findViewById(R.id.user_status);
        deleteButton = (Button) findViewById(R.id.btn_delete);
        avatarView = (ImageView) findViewById(R.id.user_avatar);
        lockButton = (Button) findViewById(R.id.btn_lock);
        saveButton = (Button) findViewById(R.id.btn_save);
        accountEdit = (EditText) findViewById(R.id.user_account);
        usernameEdit = (EditText) findViewById(R.id.user_username);
        deptEdit = (EditText) findViewById(R.id.user_dept);
        roleEdit = (EditText) findViewById(R.id.user_role);
        jobEdit = (EditText) findViewById(R.id.user_job);
        emailEdit = (EditText) findViewById(R.id.user_email);
        mobileEdit = (EditText) findViewById(R.id.user_mobile);
        passwordEdit = (EditText) findViewById(R.id.user_password);
        pwdTipText = (TextView) findViewById(R.id.tv_pwdtip);
        // In edit mode the password is optional, and the account field is set like the role field
        // below with a false state, so the login name stays as loaded. A user whose status is 0
        // gets a disabled delete button.
        if (editMode) {
            passwordEdit.setHint("修改密码时填写");
            ViewUtil.setEditTextState(accountEdit, false, true,
                    Color.BLACK);
            if (user.getStatus() == 0) {
                setButtonState(deleteButton, false, null);
            } else {
                setButtonState(deleteButton, true, null);
            }
        } else {
            // In add mode there is no stored user yet, so delete and lock are disabled from the
            // start.
            passwordEdit.setHint("填写密码");
            setButtonState(deleteButton, false, null);
            setButtonState(lockButton, false, null);
        }
        // The role field is disabled only when a user without manage right edits their own account,
        // as buildUserFromForm refuses that change. In add mode the first operand is true, so user
        // is never dereferenced.
        ViewUtil.setEditTextState(roleEdit, !editMode || hasManageRight || loginToken.getUserId() != user.getUserId(),
                true,
                Color.DKGRAY);
        ViewUtil.setEditTextState(deptEdit, true, true,
                Color.DKGRAY);
    }

    /**
     * Wires the clicks and the password watcher; each handler catches its own exceptions and turns
     * them into a toast so a failed request setup does not end the activity.
     */
    private void bindListeners() {
        deptEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    selectDepartment();
                } catch (Exception e) {
                    showToast("选择部门失败");
                }
            }
        });
        roleEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    selectRole();
                } catch (Exception e) {
                    showToast("选择角色失败");
                }
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                try {
                    // Only the strength score and the tip color change while typing; the score is
                    // kept for the check in buildUserFromForm, so validation always sees the score
                    // of the latest text.
                    pwdStrength = MaskUtil.getPasswordStrength(charSequence.toString());
                    int color = MaskUtil.getTextColorByLevel(ConfigUserActivity.this, pwdStrength);
                    pwdTipText.setTextColor(color);
                } catch (Exception e) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Self-deletion is refused before any dialog appears; otherwise deletion runs
                    // only after the user confirms the warning dialog.
                    if (user != null && loginToken != null) {
                        if (user.getUserId() == loginToken.getUserId()) {
                            showConfirmDialog(appName,
                                    "不允许删除当前用户", null);
                        } else {
                            DialogUtil.showConfirmCancelDialog(ConfigUserActivity.this,
                                    true, appName, "删除操作无法撤销，确定删除该用户？", Color.RED,
                                    new ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            deleteUser();
                                        }
                                    });
                        }
                    } else {
                        showToast("缺少请求参数，操作失败");
                    }
                } catch (Exception e) {
                    showToast("删除失败");
                }
            }
        });
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action word is read from the button label before the try block so the catch
                // can still build the failure message with it; the label is the lock or unlock
                // text set by updateStatusView.
                String action = lockButton.getText().toString().trim();
                try {
                    if (user != null && loginToken != null) {
                        if (user.getUserId() == loginToken.getUserId()) {
                            showConfirmDialog(appName,
                                    "不允许锁定当前用户", null);
                        } else {
                            int status = user.getStatus();
                            String question = String.format("确定%s该用户？", action);
                            int color = Color.RED;
                            // A locked user (status 2) is about to be unlocked, so the question
                            // uses the accent color; locking keeps red.
                            if (status == 2) {
                                color = getResources().getColor(R.color.colorAccent);
                            }
                            DialogUtil.showConfirmCancelDialog(ConfigUserActivity.this,
                                    true, appName, question, color, new ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            toggleUserLock();
                                        }
                                    });
                        }
                    } else {
                        showToast("缺少请求参数，操作失败");
                    }
                } catch (Exception e) {
                    showToast(String.format("%s失败", action));
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    saveUser();
                } catch (Exception e) {
                    showToast("操作失败");
                }
            }
        });
    }

    /**
     * Validates the form step by step and returns a filled ViewUser, or null after showing a
     * message for the first check that fails. The order is: own-role guard, account, name,
     * department, role, job, email, mobile, then password. Callers treat null as an abort with the
     * message already shown.
     */
    private ViewUser buildUserFromForm() {
        // A user without manage right editing their own record may not switch roles; comparing
        // against originalRoleId means reselecting the same role still passes.
        if (editMode && loginToken != null && editUserId == loginToken.getUserId() && selectedRoleId != originalRoleId &&
                !hasManageRight) {
            showConfirmDialog((String) null,
                    "当前管理员用户不允许改变自己的角色", (ConfirmCallback) null);
            return null;
        } else {
            String loginName = accountEdit.getText().toString().trim();
            if (TextUtils.isEmpty(loginName)) {
                showToast("请填写帐号", Gravity.CENTER);
                return null;
            } else {
                String userName = usernameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(userName)) {
                    showToast("请填写姓名", Gravity.CENTER);
                    return null;
                } else {
                    String deptName = deptEdit.getText().toString().trim();
                    // Both the id and the visible text must be present, so a field cleared through
                    // the selector, which resets the id to 0, is rejected here.
                    if (selectedDeptId != 0 && !TextUtils.isEmpty(deptName)) {
                        String roleName = roleEdit.getText().toString().trim();
                        if (selectedRoleId != 0 && !TextUtils.isEmpty(roleName)) {
                            String job = jobEdit.getText().toString().trim();
                            if (TextUtils.isEmpty(job)) {
                                showToast("请设置岗位", Gravity.CENTER);
                                return null;
                            } else {
                                String email = emailEdit.getText().toString().trim();
                                if (TextUtils.isEmpty(email)) {
                                    showToast("请填写邮箱地址", Gravity.CENTER);
                                    return null;
                                } else if (!EmailValidator.isEmail(email)) {
                                    showToast("请填写有效的邮箱地址", Gravity.CENTER);
                                    return null;
                                } else {
                                    String mobile = mobileEdit.getText().toString().trim();
                                    if (TextUtils.isEmpty(mobile)) {
                                        showToast("请填写手机号", Gravity.CENTER);
                                        return null;
                                    } else if (!EmailValidator.isMobile(mobile)) {
                                        showToast("请填写有效的手机号", Gravity.CENTER);
                                        return null;
                                    } else {
                                        // The password is not trimmed, so spaces count toward its
                                        // length and content.
                                        String pwdString = passwordEdit.getText().toString();
                                        // Add mode always needs a password; in edit mode an empty
                                        // field means keep the current one and skips all password
                                        // checks.
                                        if (!editMode && TextUtils.isEmpty(pwdString)) {
                                            showToast("请填写密码", Gravity.CENTER);
                                            return null;
                                        } else if (!editMode ||
                                                (editMode && !TextUtils.isEmpty(pwdString))) {
                                            // Length bounds are inclusive: 8 and 16 characters
                                            // pass, 7 or 17 fail. After that the watcher's score
                                            // must be at least 60.
                                            if (pwdString.length() >= 8 && pwdString.length() <=
                                                    16) {
                                                if (pwdStrength >= 60) {
                                                    // Rejects a password that contains the login name
                                                    // anywhere, e.g. account "abc" with password
                                                    // "xabc1234Q".
                                                    if (pwdString.contains(loginName)) {
                                                        showToast("密码不能包含登录帐号信息", Gravity.CENTER);
                                                        return null;
                                                    }
                                                } else {
                                                    String pwdTip =
                                                            getResources().getString(R.string.tip_settings_pwd);
                                                    String tip = String.format("密码强度不够，%s", pwdTip);
                                                    showMessageToast(tip, new int[] { Gravity.CENTER });
                                                    return null;
                                                }
                                            } else {
                                                showToast("密码必须8-16位", Gravity.CENTER);
                                                return null;
                                            }
                                        }
                                        ViewUser userInfo = new ViewUser();
                                        userInfo.setDeleteMode(false);
                                        userInfo.setCompanyId(loginToken.getCompanyId());
                                        // Add mode sends user id 0, while edit mode sends the id
                                        // taken from the original record.
                                        userInfo.setUserId(editMode ? editUserId
                                                : 0);
                                        userInfo.setLoginName(loginName);
                                        userInfo.setUserName(userName);
                                        userInfo.setDeptId(selectedDeptId);
                                        userInfo.setRoleId(selectedRoleId);
                                        userInfo.setJob(job);
                                        userInfo.setEmail(email);
                                        userInfo.setMobile(mobile);
                                        userInfo.setExcluded(exclusiveSwitch.isChecked() ? 1 : 0);
                                        // Edit mode keeps the current status of the user, while a
                                        // new user is created with status 1.
                                        userInfo.setStatus(editMode ? user.getStatus() :
                                                1);
                                        // Only a hash from PasswordHasher is sent; an empty field
                                        // in edit mode sends null so the password is left out of
                                        // the change.
                                        userInfo.setUserPwd(TextUtils.isEmpty(pwdString) ? null : PasswordHasher.hash(pwdString));
                                        return userInfo;
                                    }
                                }
                            }
                        } else {
                            showToast("请选择角色", Gravity.CENTER);
                            return null;
                        }
                    } else {
                        showToast("请选择部门", Gravity.CENTER);
                        return null;
                    }
                }
            }
        }
    }

    /**
     * Resets the form after a successful add so another user can be entered; edit mode keeps the
     * saved values on screen. Clearing the password text also fires the watcher, which recomputes
     * pwdStrength for the empty text.
     */
    private void clearForm() {
        if (!editMode) {
            accountEdit.setText("");
            usernameEdit.setText("");
            deptEdit.setText("");
            roleEdit.setText("");
            jobEdit.setText("");
            emailEdit.setText("");
            mobileEdit.setText("");
            passwordEdit.setText("");
            selectedDeptId = 0;
            selectedRoleId = 0;
            editUserId = 0;
            exclusiveSwitch.setChecked(false);
        }
    }

    /**
     * Validates the form, then posts either an add or an update; the callback reports the outcome
     * and posts a sync event on success.
     */
    private void saveUser() {
        try {
            ViewUser userInfo = buildUserFromForm();
            if (userInfo == null) {
                return;
            }
            // The same encrypted string goes into the URL builder and into the request body.
            String jsondata = CryptoUtil.encrypt(JSON.toJSONString(userInfo));
            String action = editMode ? "config.user.update" : "config.user.add";
            String url = ApiUrlBuilder.buildUrl(action, jsondata);
            PostRequest request = (PostRequest) HttpClient.post(url).upJson(jsondata);
            ((PostRequest) request).execute(new LoadingDialogCallback(this, 3,
                    "正在保存数据，请稍等...") {
                @Override
                public void onError(Response<String> rspData) {
                    super.onError(rspData);
                    NetworkErrors.handleResponse(ConfigUserActivity.this, rspData, false);
                }

                @Override
                public void onSuccess(Response<String> rspData) {
                    // The HTTP message is the default text shown when the body is empty; a success
                    // sets it to null so no dialog follows.
                    String dataSet = rspData.message();
                    String resultCode = null;
                    if (!TextUtils.isEmpty(rspData.body())) {
                        String jsonData = CryptoUtil.decrypt(rspData.body());
                        if (!TextUtils.isEmpty(jsonData)) {
                            CommonResponse response = JSON.parseObject(jsonData, CommonResponse.class);
                            if (response != null) {
                                // Success requires both the flag and code "200"; any other reply
                                // shows the server's message and keeps its code for the 404 check
                                // below.
                                if (response.isFlag() && response.getCode().equals("200")) {
                                    showToast("操作成功", Gravity.CENTER);
                                    // 2 = updated, 1 = added
                                    postUserSyncEvent(userInfo, editMode ? 2 : 1);
                                    clearForm();
                                    dataSet = null;
                                } else {
                                    resultCode = response.getCode();
                                    dataSet = response.getMessage();
                                }
                            } else {
                                dataSet = "操作失败";
                            }
                        } else {
                            dataSet = "操作失败";
                        }
                    }
                    if (!TextUtils.isEmpty(dataSet)) {
                        ConfirmCallback onConfirm = null;
                        // 404: the user no longer exists on the server
                        if ("404".equals(resultCode)) {
                            onConfirm = new ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    postUserSyncEvent(null, 3);
                                    finish();
                                }
                            };
                        }
                        showConfirmDialog((String) null, dataSet, onConfirm);
                    }
                }
            });
        } catch (Exception e) {
            NetworkErrors.logException(e);
            // Rethrown after logging so the save button's handler can show its own failure toast.
            throw e;
        }
    }

    /**
     * Sends a lock or unlock request for the current user; the direction comes from the stored
     * status, not from the button label.
     */
    private void toggleUserLock() {
        try {
            String actionText = lockButton.getText().toString().trim();
            // Status 2 means the user is locked, so the request asks to unlock; any other status
            // asks to lock.
            boolean suspend = user.getStatus() == 2;
            ViewUserUnlock unlock = new ViewUserUnlock();
            unlock.setCompanyId(loginToken.getCompanyId());
            unlock.setUserId(user.getUserId());
            unlock.setUnlock(suspend);
            String jsondata = CryptoUtil.encrypt(JSON.toJSONString(unlock));
            String url = ApiUrlBuilder.buildUrl("config.user.unlock", jsondata);
            PostRequest request = (PostRequest) HttpClient.post(url).upJson(jsondata);
            (request).execute(new LoadingDialogCallback(this, 3,
                    "正在处理，请稍等...") {
                @Override
                public void onError(Response<String> rspData) {
                    super.onError(rspData);
                    NetworkErrors.handleResponse(ConfigUserActivity.this, rspData, false);
                }

                @Override
                public void onSuccess(Response<String> rspData) {
                    String dataSet = rspData.message();
                    if (!TextUtils.isEmpty(rspData.body())) {
                        String jsonData = CryptoUtil.decrypt(rspData.body());
                        if (!TextUtils.isEmpty(jsonData)) {
                            CommonResponse response = (CommonResponse) JSON.parseObject(jsonData, CommonResponse.class);
                            if (response != null) {
                                if (response.isFlag() && response.getCode().equals("200")) {
                                    showToast(String.format("%s成功", actionText), Gravity.CENTER);
                                    // The new status is the reverse of the old: a locked user (2)
                                    // becomes 1 and a normal user becomes 2. updateStatusView then
                                    // swaps the button label, e.g. unlock becomes lock after a
                                    // successful unlock.
                                    int status = suspend ? 1 : 2;
                                    user.setStatus(status);
                                    updateStatusView(status);
                                    // Only the status is carried in the posted event, which has
                                    // code 5.
                                    ViewUser viewUser = new ViewUser();
                                    viewUser.setStatus(status);
                                    postUserSyncEvent(viewUser,
                                            5);
                                } else {
                                    dataSet = response.getMessage();
                                    ConfirmCallback onConfirm = null;
                                    if (response.getCode().equals("404")) {
                                        onConfirm = new ConfirmCallback() {
                                            @Override
                                            public void onConfirm() {
                                                postUserSyncEvent(null,
                                                        3);
                                                finish();
                                            }
                                        };
                                    }
                                    showConfirmDialog((String) null, dataSet, onConfirm);
                                }
                            }
                        } else {
                            showToast(dataSet, Gravity.CENTER);
                        }
                    }
                }
            });
        } catch (Exception e) {
            NetworkErrors.logException(e);
            throw e;
        }
    }

    // 1 = normal, 2 = locked, 0 = all actions disabled
    private void updateStatusView(int status) {
        // Status text comes from the label map in AppSession, looked up by the status number.
        Map<Integer, String> statusLabels = AppSession.getStatusLabels();
        statusText.setText(statusLabels.get(status));
        if (status == 1) {
            statusText.setTextColor(Color.BLACK);
            lockButton.setText(lockText);
        } else if (status == 2) {
            statusText.setTextColor(Color.BLUE);
            lockButton.setText(unlockText);
        } else if (status == 0) {
            statusText.setTextColor(Color.RED);
            // Status 0 disables delete, lock and save so no further action can be taken on this
            // user.
            deleteButton.setEnabled(false);
            lockButton.setEnabled(false);
            saveButton.setEnabled(false);
        } else {
            lockButton.setText(lockText);
        }
    }

    /**
     * Loads the department list for the login user's company and opens the selector with the
     * current selection marked. An empty list shows the server's message instead of the dialog.
     */
    private void selectDepartment() {
        try {
            ConfigRequest configRequest = new ConfigRequest();
            configRequest.setCompanyId(loginToken.getCompanyId());
            configRequest.setListViewMode(true);
            String jsondata = CryptoUtil.encrypt(JSON.toJSONString(configRequest));
            String url = ApiUrlBuilder.buildUrl("base.data.dept", jsondata);
            PostRequest request = (PostRequest) HttpClient.post(url).upJson(jsondata);
            (request).execute(new JsonCallback() {
                @Override
                public void onError(Response<String> rspData) {
                    super.onError(rspData);
                    NetworkErrors.handleResponse(ConfigUserActivity.this, rspData, false);
                }

                @Override
                public void onSuccess(Response<String> rspData) {
                    if (!TextUtils.isEmpty(rspData.body())) {
                        String jsonData = CryptoUtil.decrypt(rspData.body());
                        CommonResponse response = (CommonResponse) JSON.parseObject(jsonData, CommonResponse.class);
                        if (response != null) {
                            if (response.isFlag() && response.getCode().equals("200")) {
                                // The result is written back to JSON and parsed again as a list of
                                // ViewDepartment, which turns the generic result into typed
                                // objects.
                                String dataSet = JSON.toJSONString(response.getResult());
                                List<ViewDepartment> departments = JSON.parseArray(dataSet, ViewDepartment.class);
                                if (departments != null && departments.size() > 0) {
                                    SelectorAdapter selectorAdapter =
                                            buildDeptSheet(departments, selectedDeptId);
                                    showSelectorDialog(selectorAdapter, deptEdit);
                                } else {
                                    showToast(response.getMessage(), Gravity.CENTER);
                                }
                            } else {
                                showToast(response.getMessage(), Gravity.CENTER);
                            }
                        } else {
                            showToast("加载数据失败");
                        }
                    }
                }
            });
        } catch (Exception e) {
            NetworkErrors.logException(e);
            throw e;
        }
    }

    /**
     * Works like selectDepartment but asks for roles, and converts the result with
     * AppSession.parseList.
     */
    private void selectRole() {
        try {
            ConfigRequest configRequest = new ConfigRequest();
            configRequest.setCompanyId(loginToken.getCompanyId());
            configRequest.setListViewMode(true);
            String jsondata = CryptoUtil.encrypt(JSON.toJSONString(configRequest));
            String url = ApiUrlBuilder.buildUrl("base.data.role", jsondata);
            PostRequest request = (PostRequest) HttpClient.post(url).upJson(jsondata);
            (request).execute(new JsonCallback() {
                @Override
                public void onError(Response<String> rspData) {
                    super.onError(rspData);
                    NetworkErrors.handleResponse(ConfigUserActivity.this, rspData, false);
                }

                @Override
                public void onSuccess(Response<String> rspData) {
                    if (!TextUtils.isEmpty(rspData.body())) {
                        String jsonData = CryptoUtil.decrypt(rspData.body());
                        CommonResponse response = (CommonResponse) JSON.parseObject(jsonData, CommonResponse.class);
                        if (response != null) {
                            if (response.isFlag() && response.getCode().equals("200")) {
                                List<ViewRole> roleList =
                                        AppSession.parseList(response.getResult(),
                                                ViewRole.class);
                                if (roleList != null && roleList.size() > 0) {
                                    SelectorAdapter selectorAdapter =
                                            buildRoleSheet(roleList, selectedRoleId);
                                    showSelectorDialog(selectorAdapter, roleEdit);
                                } else {
                                    showToast(response.getMessage(), Gravity.CENTER);
                                }
                            } else {
                                showToast(response.getMessage(), Gravity.CENTER);
                            }
                        } else {
                            showToast("加载数据失败");
                        }
                    }
                }
            });
        } catch (Exception e) {
            NetworkErrors.logException(e);
            throw e;
        }
    }

    /**
     * Deletes the current user; the ViewUserUnlock object is reused as the payload and carries
     * only the company and user ids.
     */
    private void deleteUser() {
        try {
            ViewUserUnlock unlock = new ViewUserUnlock();
            unlock.setCompanyId(loginToken.getCompanyId());
            unlock.setUserId(user.getUserId());
            String jsondata = CryptoUtil.encrypt(JSON.toJSONString(unlock));
            String url = ApiUrlBuilder.buildUrl("config.user.delete", jsondata);
            PostRequest request = (PostRequest) HttpClient.post(url).upJson(jsondata);
            (request).execute(new LoadingDialogCallback(this, 3,
                    "正在执行删除，请稍等...") {
                @Override
                public void onError(Response<String> rspData) {
                    super.onError(rspData);
                    NetworkErrors.handleResponse(ConfigUserActivity.this, rspData, false);
                }

                @Override
                public void onSuccess(Response<String> rspData) {
                    String dataSet = rspData.message();
                    if (!TextUtils.isEmpty(rspData.body())) {
                        String jsonData = CryptoUtil.decrypt(rspData.body());
                        if (!TextUtils.isEmpty(jsonData)) {
                            CommonResponse response = (CommonResponse) JSON.parseObject(jsonData, CommonResponse.class);
                            if (response != null) {
                                // On success sync code 3 is posted and the screen closes; the same
                                // code is posted when a save or lock reply comes back as 404.
                                if (response.isFlag() && response.getCode().equals("200")) {
                                    showToast("删除成功", Gravity.BOTTOM);
                                    postUserSyncEvent(null,
                                            3);
                                    finish();
                                    dataSet = null;
                                } else {
                                    dataSet = response.getMessage();
                                }
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(dataSet)) {
                        showToast(dataSet, Gravity.CENTER);
                    }
                }
            });
        } catch (Exception e) {
            NetworkErrors.logException(e);
            throw e;
        }
    }

    /**
     * Runs only in edit mode with a user passed in: disables the buttons, shows a loading label on
     * save, and requests the full record by user id.
     */
    private void loadUser() {
        if (editMode && user != null) {
            setActionButtons(false, "正在加载...");
            try {
                // The id and role are captured before the request so they stay fixed even after
                // user is replaced by the server record.
                editUserId = user.getUserId();
                originalRoleId = user.getRoleId();
                ConfigRequest configRequest = new ConfigRequest();
                configRequest.setCompanyId(loginToken.getCompanyId());
                configRequest.setUserId(editUserId);
                String jsondata = CryptoUtil.encrypt(JSON.toJSONString(configRequest));
                String url = ApiUrlBuilder.buildUrl("base.data.manager", jsondata);
                PostRequest request = (PostRequest) HttpClient.post(url).upJson(jsondata);
                (request).execute(new JsonCallback() {
                    @Override
                    public void onError(Response<String> rspData) {
                        super.onError(rspData);
                        setActionButtons(true, null);
                        NetworkErrors.handleResponse(ConfigUserActivity.this, rspData, false);
                    }

                    @Override
                    public void onSuccess(Response<String> rspData) {
                        String dataSet = rspData.message();
                        if (rspData.body() != null) {
                            String jsonData = CryptoUtil.decrypt(rspData.body());
                            if (!TextUtils.isEmpty(jsonData)) {
                                CommonResponse response = JSON.parseObject(jsonData, CommonResponse.class);
                                if (response != null) {
                                    if (response.isFlag() && response.getCode().equals("200") && response.getResult() != null) {
                                        List<ViewUser> userList =
                                                AppSession.parseList(response.getResult(),
                                                        ViewUser.class);
                                        if (userList != null && userList.size() > 0) {
                                            // The first record in the result replaces user, and
                                            // its id is set back to editUserId so later requests
                                            // keep targeting the same user.
                                            user = userList.get(0);
                                            user.setUserId(editUserId);
                                            fillForm();
                                            dataSet = null;
                                        }
                                    }
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(dataSet)) {
                            showToast("数据加载失败", Gravity.BOTTOM);
                        }
                        // Buttons are re-enabled whether or not the record loaded, a reply without
                        // a body included.
                        setActionButtons(true, null);
                    }
                });
            } catch (Exception e) {
                // Setup failures re-enable the buttons and show both a general message and the
                // exception text.
                setActionButtons(true, null);
                showToast("数据加载失败", Gravity.BOTTOM);
                showToast(e.toString());
            }
        }
    }

    /**
     * Builds the role selector: each role becomes an unselected item, and the one whose id equals
     * roleId is marked and its index passed on. E.g. ids [5, 9, 12] with roleId 9 mark index 1;
     * with roleId 0 no item is marked and the index stays 0.
     */
    private SelectorAdapter buildRoleSheet(List<ViewRole> roles, long roleId) {
        SelectorAdapter selectorAdapter = new SelectorAdapter(this, false);
        if (roles != null && roles.size() > 0) {
            List<SelectorItem> itemList = new ArrayList<>();
            int selectIndex = 0;
            for (int i = 0; i < roles.size(); i++) {
                ViewRole role = roles.get(i);
                SelectorItem item = new SelectorItem(role.getId(), role.getName(), false);
                if (role.getId() == roleId) {
                    item.setSelect(true);
                    selectIndex = i;
                }
                itemList.add(item);
            }
            selectorAdapter.updateItems(itemList, false, selectIndex);
        }
        return selectorAdapter;
    }

    /**
     * Sets the enabled state and matching background of one button; the text is changed only when
     * one is given. Exceptions are ignored.
     */
    private void setButtonState(Button btnView, boolean isEnable, CharSequence text) {
        try {
            if (!TextUtils.isEmpty(text)) {
                btnView.setText(text);
            }
            btnView.setEnabled(isEnable);
            if (isEnable) {
                btnView.setBackgroundResource(R.drawable.bg_button_accent);
            } else {
                btnView.setBackgroundResource(R.drawable.bg_button_disabled);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Enables or disables the three buttons together and sets the save label, using the default
     * save text when none is given. A user with status 0 in edit mode keeps all buttons disabled
     * whatever isEnable is.
     */
    private void setActionButtons(boolean isEnable, String text) {
        if (editMode && user.getStatus() == 0) {
            deleteButton.setEnabled(false);
            lockButton.setEnabled(false);
            saveButton.setEnabled(false);
        } else {
            saveButton.setEnabled(isEnable);
            lockButton.setEnabled(isEnable);
            deleteButton.setEnabled(isEnable);
            if (isEnable) {
                deleteButton.setBackgroundResource(R.drawable.bg_button_orange);
                lockButton.setBackgroundResource(R.drawable.bg_button_gray);
                saveButton.setBackgroundResource(R.drawable.bg_button_accent);
            } else {
                deleteButton.setBackgroundColor(Color.LTGRAY);
                lockButton.setBackgroundColor(Color.LTGRAY);
                saveButton.setBackgroundColor(Color.LTGRAY);
            }
        }
        String label = TextUtils.isEmpty(text) ? "保存" : text;
        saveButton.setText(label);
    }

    /**
     * Shows a single-choice selector for either the department or the role field; which field is
     * meant is decided by comparing editText with deptEdit and roleEdit by reference.
     */
    private void showSelectorDialog(SelectorAdapter adapter, EditText editText) {
        if (adapter != null) {
            adapter.setSelectListener(new SelectorAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int position, List<SelectorItem> itemList) {
                    // A click toggles the clicked item and clears all others, so at most one item
                    // is selected; clicking the selected item again leaves none.
                    SelectorItem selectedItem = itemList.get(position);
                    selectedItem.setSelect(!selectedItem.isSelect());
                    for (SelectorItem item : itemList) {
                        if (item != selectedItem) {
                            item.setSelect(false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            SelectorDialog selectorDialog = SelectorDialog.newInstance(this);
            selectorDialog.setAdapter(adapter);
            selectorDialog.setNegativeButton(getResources().getString(R.string.btn_cancel),
                    new SelectorDialog.CancelListener() {
                        @Override
                        public void onCancelClick(Dialog dialog) {
                            // Cancel re-marks the item whose title matches the field text, so
                            // marks changed in the dialog are rolled back to the value still on
                            // screen.
                            syncSelectorSelection(adapter, editText);
                            dialog.cancel();
                        }
                    });
            selectorDialog.setPositiveButton(getResources().getString(R.string.btn_ok),
                    new SelectorDialog.ConfirmListener() {
                        @Override
                        public void onConfirmClick(Dialog dialog) {
                            SelectorItem selectedItem = adapter.getSelectedItem();
                            // Confirming with nothing selected clears both the field and its
                            // stored id, which makes validation ask for a choice again.
                            if (selectedItem == null) {
                                if (editText == deptEdit) {
                                    selectedDeptId = 0;
                                } else if (editText == roleEdit) {
                                    selectedRoleId = 0;
                                }
                                editText.setText("");
                            } else {
                                if (editText == deptEdit) {
                                    selectedDeptId = selectedItem.getId();
                                } else if (editText == roleEdit) {
                                    selectedRoleId = selectedItem.getId();
                                }
                                editText.setText(selectedItem.getTitle());
                            }
                            dialog.dismiss();
                        }
                    });
            selectorDialog.show(getSupportFragmentManager(),
                    ConfigUserActivity.class.getSimpleName());
        } else {
            // With no adapter the field is simply cleared; its stored id is not changed here.
            editText.setText("");
        }
    }

    /**
     * Same as buildRoleSheet, but for departments and the currently selected department id.
     */
    private SelectorAdapter buildDeptSheet(List<ViewDepartment> departments, long deptId) {
        SelectorAdapter selectorAdapter = new SelectorAdapter(this, false);
        if (departments != null && departments.size() > 0) {
            List<SelectorItem> itemList = new ArrayList<>();
            int selectIndex = 0;
            for (int i = 0; i < departments.size(); i++) {
                ViewDepartment department = departments.get(i);
                SelectorItem item = new SelectorItem(department.getId(),
                        department.getName(), false);
                if (department.getId() == deptId) {
                    item.setSelect(true);
                    selectIndex = i;
                }
                itemList.add(item);
            }
            selectorAdapter.updateItems(itemList, false, selectIndex);
        }
        return selectorAdapter;
    }

    /**
     * Marks items to match the field's text: items before the first title match are unmarked, the
     * match is marked, and the loop stops there. E.g. text "B" with items [A(marked), B, C] gives
     * A unmarked, B marked, C left as it was. An empty field leaves all marks unchanged.
     */
    private void syncSelectorSelection(SelectorAdapter adapter, EditText editText) {
        if (adapter != null) {
            try {
                String selectedText = editText.getText().toString().trim();
                List<SelectorItem> itemList = adapter.getItems();
                if (!TextUtils.isEmpty(selectedText)) {
                    for (SelectorItem item : itemList) {
                        if (item.getTitle().equals(selectedText)) {
                            item.setSelect(true);
                            break;
                        } else {
                            item.setSelect(false);
                        }
                    }
                }
                adapter.setItems(itemList);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                NetworkErrors.logException(e);
            }
        }
    }

    /**
     * Posts a DataSyncEvent of type 403 with the given code and user, possibly null; failures are
     * logged rather than thrown so a callback that posts an event still finishes its work.
     */
    private void postUserSyncEvent(ViewUser user, int dataType) {
        try {
            DataSyncEvent eventData = new DataSyncEvent<ViewUser>();
            eventData.setType(403);
            eventData.setCode(dataType);
            eventData.setFlag(true);
            eventData.setData(user);
            EventBus.getDefault().post(eventData);
        } catch (Exception e) {
            NetworkErrors.logException(e);
        }
    }
}
