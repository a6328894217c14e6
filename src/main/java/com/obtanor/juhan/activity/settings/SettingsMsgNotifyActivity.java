/*
 * Shows and edits the message notification settings. One switch controls auto-joining on
 * invitation and is backed by the login token and a server call. Three local switches (receive,
 * sound, vibrate) are stored in prefs. onCreate runs initViews, then loadSettings, then
 * bindListeners. Because the switch states are set before any listener is attached, restoring them
 * neither writes prefs nor posts to the server. From API 26 the sound and vibrate switches are
 * hidden, and an item that opens the system notification settings is offered instead. Only a
 * successful server reply to an invitation change updates the token and saves it.
 */
package com.obtanor.juhan.activity.settings;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import androidx.core.app.NotificationManagerCompat;

import com.alibaba.fastjson.JSON;
import com.obtanor.juhan.App;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.BaseActivity;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.model.ReceiveInvitationRequest;
import com.obtanor.juhan.util.CryptoUtil;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.juhan.util.PermissionUtil;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.net.http.callback.JsonCallback;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xhttp.okgo.request.PostRequest;
import com.obtanor.sdk.xutil.ApiUrlBuilder;
import com.obtanor.sdk.xwidget.supertextview.SuperTextView;

/**
 * 消息通知设置Activity
 */
public class SettingsMsgNotifyActivity extends BaseActivity {

    // region Widgets
    private SuperTextView receiveInvitationSwitch;
    private SuperTextView newMsgReceiveSwitch;
    private SuperTextView newMsgVoiceSwitch;
    private SuperTextView newMsgVibrateSwitch;
    /**
     * Opens the system notification settings; it is visible only on API 26+ and only while
     * notifications are enabled for the app.
     */
    private SuperTextView msgNotificationItem;
    // endregion Widgets

    /**
     * 初始化控件状态
     */
    private void loadSettings() {
        // From API 26 the local sound and vibrate switches are hidden, and the system settings
        // item appears in their place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            newMsgVoiceSwitch.setVisibility(View.GONE);
            newMsgVibrateSwitch.setVisibility(View.GONE);
            boolean status = NotificationManagerCompat.from(App.getContext()).areNotificationsEnabled();
            if (status) {
                msgNotificationItem.setRightString("设置");
            }
            // When notifications are disabled for the app, the settings item is hidden entirely
            // rather than shown without its right-hand label.
            msgNotificationItem.setVisibility(status ? View.VISIBLE : View.GONE);
        } else {
            msgNotificationItem.setVisibility(View.GONE);
        }

        // 邀请我时是否自动加入
        boolean value = (loginToken == null) || (loginToken.getReceiveInvitation() == 1);
        // A null loginToken shows the switch checked; otherwise it is checked only when
        // getReceiveInvitation() is 1, so 0 or any other value shows it off.
        receiveInvitationSwitch.setSwitchIsChecked(value);

        // 新消息接收
        value = prefs.getBoolean("msg_receive", true);
        // All three keys default to true, so a user who has never changed them sees every switch
        // on.
        newMsgReceiveSwitch.setSwitchIsChecked(value);
        newMsgVoiceSwitch.setSwitchIsChecked(prefs.getBoolean("msg_voice", true));
        newMsgVibrateSwitch.setSwitchIsChecked(prefs.getBoolean("msg_vibrate", true));
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        setupToolbarById(R.id.toolbar, getResources().getString(R.string.settings_msg_notify));
        receiveInvitationSwitch = findViewById(R.id.user_receive_invitation);
        newMsgReceiveSwitch = findViewById(R.id.settings_newmsg_receive);
        newMsgVoiceSwitch = findViewById(R.id.settings_newmsg_voice);
        newMsgVibrateSwitch = findViewById(R.id.settings_newmsg_vibrate);
        msgNotificationItem = findViewById(R.id.settings_msg_notification);
    }

    /**
     * 设置控件监听
     */
    private void bindListeners() {
        // 邀请我时是否自动加入
        receiveInvitationSwitch.setSwitchCheckedChangeListener(new SuperTextView.OnSwitchCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean value) {
                // Without a login token there is no account to update.
                if (loginToken == null) {
                    // Returns without posting, so nothing is saved either locally or on the
                    // server.
                    return;
                }
                // 设置更新到服务端
                if (value && (loginToken.getReceiveInvitation() == 0)) {
                    // Posts only when the new switch value differs from the token's stored 1/0.
                    // For example, turning the switch on while the token already holds 1 sends
                    // nothing.
                    postReceiveInvitation(value);
                } else if (!value && (loginToken.getReceiveInvitation() == 1)) {
                    postReceiveInvitation(value);
                }
            }
        });

        // 新消息接收
        newMsgReceiveSwitch.setSwitchCheckedChangeListener(new SuperTextView.OnSwitchCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean value) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Visibility follows the receive switch: on API 26+ it toggles the system
                    // settings item, below that it toggles the sound and vibrate switches.
                    msgNotificationItem.setVisibility(value ? View.VISIBLE : View.GONE);
                } else {
                    newMsgVoiceSwitch.setVisibility(value ? View.VISIBLE : View.GONE);
                    newMsgVibrateSwitch.setVisibility(value ? View.VISIBLE : View.GONE);
                }
                // The receive flag is written on every change, whichever way it goes.
                prefs.putBoolean("msg_receive", value);
                if (!value) {
                    // Turning reception off also sets no_disturb, the key read by the
                    // do-not-disturb page; turning reception back on leaves no_disturb as it is.
                    prefs.putBoolean("no_disturb", true);
                }
            }
        });

        // 新消息声音
        newMsgVoiceSwitch.setSwitchCheckedChangeListener(new SuperTextView.OnSwitchCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean value) {
                prefs.putBoolean("msg_voice", value);
            }
        });

        // 新消息震动
        newMsgVibrateSwitch.setSwitchCheckedChangeListener(new SuperTextView.OnSwitchCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean value) {
                prefs.putBoolean("msg_vibrate", value);
            }
        });

        // 通知消息设置
        msgNotificationItem.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onSuperTextViewClick(SuperTextView view) {
                // PermissionUtil opens the system notification settings for this app.
                PermissionUtil.openNotificationSettings(SettingsMsgNotifyActivity.this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews looks up the widgets.
        setContentView(R.layout.activity_settings_msg_notify);

        // 页面初始化
        initViews();

        // 初始化控件状态
        loadSettings();

        // 设置监听
        bindListeners();
    }

    /**
     * 邀请我时是否自动加入
     *
     * @param value 开关
     */
    private void postReceiveInvitation(final boolean value) {
        // The server expects an int flag, 1 for on and 0 for off; the same value is written to the
        // token on success.
        final int auto = value ? 1 : 0;
        try {
            // The request identifies the user by the token's original company id and user id, not
            // by the current company id.
            ReceiveInvitationRequest invitationRequest = new ReceiveInvitationRequest(loginToken.getOriginalCompanyId(), loginToken.getUserId(), auto);
            String requestJson = JSON.toJSONString(invitationRequest);
            // The encrypted JSON is passed to buildUrl and is also sent as the POST body.
            requestJson = CryptoUtil.encrypt(requestJson);
            String requestUrl = ApiUrlBuilder.buildUrl("user.invitation.receive", requestJson);

            PostRequest<String> request = HttpClient.post(requestUrl)
                    .upJson(requestJson);
            request.execute(new JsonCallback() {
                @Override
                public void onError(Response<String> response) {
                    super.onError(response);

                    // 处理网络错误
                    NetworkErrors.handleResponse(SettingsMsgNotifyActivity.this, response, false);
                }

                @Override
                public void onSuccess(Response<String> response) {
                    // Starts as the HTTP status message, and it is toasted if no later step
                    // replaces it.
                    String responseBody = response.message();

                    // 获取服务端响应
                    if (response.code() == 200) {
                        // Only an HTTP 200 response is decrypted and parsed; any other code keeps
                        // the status message.
                        responseBody = CryptoUtil.decrypt(response.body());
                        CommonResponse serverResponse = JSON.parseObject(responseBody, CommonResponse.class);
                        if (serverResponse != null) {
                            // Success needs both flag true and the string code "200". In that case
                            // the toast text is cleared, and the token is updated and persisted.
                            // For example, flag true with code "500" shows the server message and
                            // leaves the token unchanged.
                            if (serverResponse.isFlag() && serverResponse.getCode().equals("200")) {
                                responseBody = null;
                                loginToken.setReceiveInvitation(auto);
                                AppSession.saveLoginToken(loginToken);
                            } else {
                                responseBody = serverResponse.getMessage();
                            }
                        } else {
                            responseBody = "发序列化结果为NULL";
                        }
                    }

                    // 提示服务端信息
                    if (!TextUtils.isEmpty(responseBody)) {
                        // A null or empty text shows nothing, which is the normal outcome of a
                        // successful update.
                        showToast(responseBody);
                    }
                }
            });
        } catch (Exception ex) {
            // Exceptions from encryption, URL building or sending are logged, and the switch keeps
            // its new position.
            NetworkErrors.logException(ex);
        }
    }
}
