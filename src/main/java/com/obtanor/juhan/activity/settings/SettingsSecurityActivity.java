/*
 * Account security page. It shows the masked mobile number and email from the login token and
 * opens separate pages for changing the mobile, email and password, disbanding the unit and
 * cancelling the account. It also lets the user leave the current unit. The leave item appears
 * only when the current company id differs from the original one. Leaving posts an encrypted
 * request, and on success the token's company id is reset to the original one, the token is saved
 * and the page closes. EventBus DataSyncEvent updates refresh the masked values or hide both unit
 * items. In onCreate, initViews must come first, because loadSettings and bindListeners both read
 * the widget fields it assigns.
 */
package com.obtanor.juhan.activity.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.BaseActivity;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.dialog.LoadingDialogCallback;
import com.obtanor.juhan.listener.eventbus.DataSyncEvent;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.model.ConfigRequest;
import com.obtanor.juhan.util.CryptoUtil;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.sdk.callback.ConfirmCallback;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xhttp.okgo.request.PostRequest;
import com.obtanor.sdk.xutil.ApiUrlBuilder;
import com.obtanor.sdk.xutil.DataUtil;
import com.obtanor.sdk.xutil.DialogUtil;
import com.obtanor.sdk.xutil.MaskUtil;
import com.obtanor.sdk.xwidget.supertextview.SuperTextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Relies on BaseActivity for loginToken, showToast, openActivity and the DataSyncEvent handler
 * that it overrides.
 */
public class SettingsSecurityActivity extends BaseActivity {

    // region Widgets
    private SuperTextView emailItem;
    private SuperTextView mobileItem;
    private SuperTextView pwdItem;
    private SuperTextView leaveOrgItem;
    private SuperTextView disbandOrgItem;
    private SuperTextView cancelAccountItem;
    // endregion Widgets

    private boolean canDisband = false;

    /**
     * 初始化控件状态
     */
    private void loadSettings() {
        // 离开单位

        if (loginToken.getCompanyId() == loginToken.getOriginalCompanyId()) {
            // When the current and original company ids are equal, the leave item is hidden and
            // canDisband stays false, so the disband item is hidden as well.
            leaveOrgItem.setVisibility(View.GONE);
        } else {
            leaveOrgItem.setVisibility(View.VISIBLE);
            // Disbanding is offered only when AppSession.isBitSet reports bit 4 of the token's
            // role rights as set.
            canDisband = AppSession.isBitSet(loginToken.getRoleRight(), 4);
        }

        // 解散单位
        disbandOrgItem.setVisibility(canDisband ? View.VISIBLE : View.GONE);
        // A hidden disband item is also disabled, so it cannot fire even if it is shown later.
        disbandOrgItem.setEnabled(canDisband);

        // 手机
        String mobile = loginToken.getMobile();
        if (!TextUtils.isEmpty(mobile)) {
            // An empty mobile number leaves the item's right-hand text as the layout defines it;
            // the email below is handled the same way.
            mobile = MaskUtil.maskPhone(mobile);
            mobileItem.setRightString(mobile);
        }

        // 邮箱
        String email = loginToken.getEmail();
        if (!TextUtils.isEmpty(email)) {
            email = MaskUtil.maskEmail(email);
            emailItem.setRightString(email);
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        setupToolbarById(R.id.toolbar, getString(R.string.settings_security));
        emailItem = findViewById(R.id.stv_email);
        mobileItem = findViewById(R.id.stv_mobile);
        pwdItem = findViewById(R.id.stv_pwd);
        leaveOrgItem = findViewById(R.id.stv_leave_org);
        disbandOrgItem = findViewById(R.id.stv_disband_org);
        cancelAccountItem = findViewById(R.id.stv_cancel_account);
    }

    /**
     * 请求离开单位
     */
    private void leaveOrg() {
        try {
            ConfigRequest configRequest = new ConfigRequest();
            configRequest.setOriginalCompanyId(loginToken.getOriginalCompanyId());
            configRequest.setCompanyId(loginToken.getCompanyId());
            configRequest.setUserId(loginToken.getUserId());
            String requestJson = JSON.toJSONString(configRequest);
            requestJson = CryptoUtil.encrypt(requestJson);
            String requestUrl = ApiUrlBuilder.buildUrl("user.org.leave", requestJson);

            PostRequest<String> postRequest = HttpClient.post(requestUrl).upJson(requestJson);
            // The loading-dialog callback gets this activity, 3 and the progress text; the success
            // and error handling below runs through it.
            postRequest.execute(new LoadingDialogCallback(this, 3, "正在请求离开单位...") {
                @Override
                public void onError(Response<String> response) {
                    // Only delegates to the loading callback, so an error produces no toast or
                    // state change here.
                    super.onError(response);
                }

                @Override
                public void onSuccess(Response<String> response) {
                    boolean isOrgUpdated = false;
                    // responseMsg starts from message() and is replaced by each failing step's own text.
                    // A server message takes precedence over its error text.
                    String responseMsg = response.message();
                    // Each failed step replaces the message with its own text: an empty body, an
                    // empty decrypted result or a null parse.
                    String serverResponse = response.body();

                    // 发序列化
                    if (!TextUtils.isEmpty(serverResponse)) {
                        serverResponse = CryptoUtil.decrypt(serverResponse);
                        if (!TextUtils.isEmpty(serverResponse)) {
                            CommonResponse respObject = JSON.parseObject(serverResponse, CommonResponse.class);
                            // A parsed response sets the message from getMessage(), or from
                            // getError() when the message is empty.
                            if (respObject != null) {
                                // 请求结果
                                responseMsg = respObject.getMessage();
                                if (TextUtils.isEmpty(respObject.getMessage())) {
                                    responseMsg = respObject.getError();
                                }

                                // 离开状态
                                isOrgUpdated = respObject.isFlag() && respObject.getCode().equals("200");
                            } else {
                                responseMsg = "发序列化结果为NULL";
                            }
                        } else {
                            responseMsg = "未解析到响应内容";
                        }
                    } else {
                        responseMsg = "服务端响应内容为NULL";
                    }

                    // 提示消息
                    showToast(responseMsg);
                    // The toast is always shown first. Only flag true with code "200" resets the
                    // company id and saves the token. For example, company 12 with original 5
                    // becomes 5, and then loadSettings would hide the leave item. The page then
                    // closes.
                    if (isOrgUpdated) {
                        loginToken.setCompanyId(loginToken.getOriginalCompanyId());
                        AppSession.saveLoginToken(loginToken);
                        finish();
                    }
                }
            });
        } catch (Exception ex) {
            NetworkErrors.logException(ex);
        }
    }

    /**
     * 设置控件监听
     */
    private void bindListeners() {
        // 修改手机号
        mobileItem.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onSuperTextViewClick(SuperTextView view) {
                openActivity(SettingsSecurityMobileActivity.class);
            }
        });

        // 修改邮箱
        emailItem.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onSuperTextViewClick(SuperTextView view) {
                openActivity(SettingsSecurityEmailActivity.class);
            }
        });

        // 修改密码
        pwdItem.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onSuperTextViewClick(SuperTextView view) {
                // 进入密码编辑页
                openActivity(SettingsSecurityPwdActivity.class);
            }
        });

        // 离开单位
        leaveOrgItem.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onSuperTextViewClick(SuperTextView view) {
                try {
                    // A confirmation dialog is shown first, and leaveOrg runs only from its
                    // confirm callback.
                    DialogUtil.showDualButtonDialog(SettingsSecurityActivity.this, true,
                            getString(R.string.dlg_warning),
                            getString(R.string.settings_leave_org_tip),
                            null, null, Color.RED, 0, new ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    leaveOrg();
                                }
                            });
                } catch (Exception ex) {
                    NetworkErrors.logException(ex);
                }
            }
        });

        // 解散单位
        disbandOrgItem.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onSuperTextViewClick(SuperTextView view) {
                try {
                    // Disbanding happens on its own page, and failures to open it are logged.
                    openActivity(SettingsDisbandActivity.class);
                } catch (Exception ex) {
                    NetworkErrors.logException(ex);
                }
            }
        });

        // 注销账号
        cancelAccountItem.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onSuperTextViewClick(SuperTextView view) {
                try {
                    // Any failure to open the cancellation page is ignored silently.
                    openActivity(SettingsCancelAccountActivity.class);
                } catch (Exception ex) {
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_security);

        // 初始化
        try {
            // An exception in any of these steps is logged and skips the steps after it. For
            // example, a failing loadSettings leaves every listener unbound.
            initViews();
            loadSettings();
            bindListeners();
        } catch (Exception ex) {
            NetworkErrors.logException(ex);
        }
    }

    // region EventBus
    @Override
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onDataSyncEvent(final DataSyncEvent event) {
        // Events that are null or carry a false flag are ignored.
        if (event == null || !event.isFlag()) {
            return;
        }

        // ThreadMode.POSTING runs this handler on whichever thread posted the event, and the view
        // updates happen on that same thread.
        try {
            if (event.getType() == 200) {
                // The event code is converted to an int: 202 refreshes the email and 203 refreshes
                // the mobile, both read again from loginToken.
                final int code = DataUtil.toInt(event.getCode());
                if (code == 202) {
                    // 邮箱改变
                    String email = loginToken.getEmail();
                    email = MaskUtil.maskEmail(email);
                    emailItem.setRightString(email);
                }

                if (code == 203) {
                    // 手机号改变
                    String mobile = loginToken.getMobile();
                    mobile = MaskUtil.maskPhone(mobile);
                    mobileItem.setRightString(mobile);
                }
            } else if (event.getType() == 601) {
                // 隐藏离开单位和解散单位
                leaveOrgItem.setVisibility(View.GONE);
                // Type 601 hides both the leave and disband items, whatever loadSettings chose.
                disbandOrgItem.setVisibility(View.GONE);
            }
        } catch (Exception ex) {}
    }
    // endregion EventBus
}
