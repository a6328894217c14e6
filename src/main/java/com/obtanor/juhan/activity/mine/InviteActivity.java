/*
 * Lets a signed-in user invite another account into their company and lists past invitations.
 * loadLogs and sendInvite post encrypted JSON requests, and their callbacks report back through
 * the handler. The codes are -1 for a failed invite, 0 or 1 carrying the reply message for an
 * invite outcome, and 2 to show the log list. The account field enables the invite button only for
 * 8 to 50 characters, and while an invite is pending both are disabled until the handler restores
 * them. On a successful invite a UDP notice goes to the invited user; on a refused one, the cached
 * login token may be moved to the company the server names.
 */
package com.obtanor.juhan.activity.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.obtanor.juhan.R;
import com.obtanor.juhan.adapter.InviteLogAdapter;
import com.obtanor.juhan.activity.BaseActivity;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.util.CryptoUtil;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.model.InviteUserRequest;
import com.obtanor.juhan.model.UserInfoRequest;
import com.obtanor.juhan.model.bean.InviteUserLog;
import com.obtanor.juhan.socket.udp.UdpUtil;
import com.obtanor.sdk.callback.ConfirmCallback;
import com.obtanor.sdk.decoration.DividerItemDecoration;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.net.http.callback.JsonCallback;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xhttp.okgo.request.PostRequest;
import com.obtanor.sdk.xrecyclerview.XRecyclerView;
import com.obtanor.sdk.xutil.ApiUrlBuilder;
import com.obtanor.sdk.xutil.DataUtil;
import com.obtanor.sdk.xutil.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户邀请.
 */
public class InviteActivity extends BaseActivity {

    private EditText accountInput;
    private Button inviteButton;
    /**
     * Replaced at the start of each loadLogs call and again by a successful response; showLogs
     * builds the adapter over whichever list it holds at that moment.
     */
    private List<InviteUserLog> logs;
    private XRecyclerView logList;
    private InviteLogAdapter logAdapter;
    private DividerItemDecoration itemDecoration;
    /**
     * The layout's label, read once in initViews; updateInviteButton restores it whenever it is
     * called with no text.
     */
    private String originalButtonText;

    /**
     * Created on the thread that builds the activity, so the HTTP callbacks touch the views only
     * through messages handled on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // -1 comes from the failure paths of sendInvite, and 2 from both outcomes of the
                // loadLogs request.
                case -1:
                    onInviteError();
                    break;
                case 0: // 邀请失败
                case 1: // 邀请成功
                    // obj is the reply's message, null when the server sent none.
                    onInviteMessage((String) msg.obj);
                    break;
                case 2:
                    showLogs();
                    break;
            }
        }
    };

    /**
     * 邀请出错时恢复控件并提示
     */
    private void onInviteError() {
        // Re-enables the form after any failure; the toast text is the same whatever the cause.
        accountInput.setEnabled(true);
        updateInviteButton(true, null);
        showToast("发生未知错误，邀请失败");
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        accountInput = (EditText) findViewById(R.id.et_account);
        inviteButton = (Button) findViewById(R.id.btn_invite);
        logList = (XRecyclerView) findViewById(R.id.rv_logs);

        // 设置分隔线
        if (itemDecoration == null) {
            // Created only when the field is empty, so the same decoration object is reused once
            // it exists.
            itemDecoration = new DividerItemDecoration(this, 1, 60.0F);
        }
        logList.addItemDecoration(itemDecoration);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        logList.setLayoutManager(layoutManager);
        // Tells the list that its own size does not change with adapter content, so updates to the
        // items do not relayout the list.
        logList.setHasFixedSize(true);
        logList.setNestedScrollingEnabled(false);

        logList.setRefreshProgressStyle(-1);
        logList.setLoadingMoreProgressStyle(-1);

        // 保存按钮文字
        originalButtonText = inviteButton.getText().toString().trim();
        // 默认禁用按钮
        updateInviteButton(false, null);
    }

    /**
     * 发送邀请
     */
    private void sendInvite() throws Exception {
        // 收起键盘
        KeyboardUtil.hideKeyboard(accountInput);
        try {
            // 获取输入数据
            String loginName = AppSession.decryptText(loginToken.getLoginName());
            String account = accountInput.getText().toString().trim();
            // Same 8 to 50 bounds as the text watcher, checked on the trimmed text. For example, a
            // 7-character account is rejected here with a toast and nothing is sent.
            if (account.length() < 8 || account.length() > 50) {
                showToast("帐号大小必须介于8-50位");
                return;
            }

            // The user's own login name (decrypted above), email or mobile cannot be invited. Like
            // the length check, this returns before the form is disabled, so the form stays
            // usable.
            if (account.equals(loginName)
                    || account.equals(loginToken.getEmail())
                    || account.equals(loginToken.getMobile())) {
                showToast("不能邀请自己");
                return;
            }

            // 禁用相关控件，防止用户重复点击
            accountInput.setEnabled(false);
            // From here the form is re-enabled only by the handler, through onInviteError or
            // onInviteMessage. Every outcome of the request therefore has to post -1, 0 or 1.
            updateInviteButton(false, "正在发送邀请...");

            // 封装发送対像
            InviteUserRequest request = new InviteUserRequest();
            request.setOriginalCompanyId(loginToken.getOriginalCompanyId());
            request.setCompanyId(loginToken.getCompanyId());
            request.setUserId(loginToken.getUserId());
            request.setLoginName(AppSession.decryptText(loginToken.getLoginName()));
            request.setBeInvitedLoginName(account);
            // The same encrypted string is passed to ApiUrlBuilder.buildUrl with the action name
            // and also sent as the JSON body.
            final String data = CryptoUtil.encrypt(JSON.toJSONString(request));

            // 生成请求
            PostRequest postRequest = (PostRequest) HttpClient.post(
                    ApiUrlBuilder.buildUrl("user.invite", data))
                    .upJson(data);
            // 发送请求
            postRequest.execute(new JsonCallback() {
                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    // A transport failure restores the form through message -1.
                    handler.sendEmptyMessage(-1);
                }

                @Override
                public void onSuccess(Response<String> response) {
                    // 初始状态为失败
                    boolean isSuccess = false;
                    // Starts as the HTTP status message, so a non-200 status is reported as a
                    // failure with that text.
                    String errorMessage = response.message();
                    if (response.code() == 200) {
                        if (!TextUtils.isEmpty(response.body())) {
                            String jsonString = CryptoUtil.decrypt(response.body());
                            if (!TextUtils.isEmpty(jsonString)) {
                                CommonResponse commonResponse = JSON.parseObject(jsonString, CommonResponse.class);
                                if (commonResponse != null) {
                                    errorMessage = commonResponse.getMessage();
                                    Object result = commonResponse.getResult();
                                    if (result != null) {
                                        // The result must parse to exactly two ids; any other
                                        // count leaves isSuccess false and shows the server's
                                        // message. codes.get(0) is passed as sendCommand's second
                                        // argument and, on a refused invite, becomes the company
                                        // id; codes.get(1) is the single receiver.
                                        List<Long> codes = AppSession.parseList(result, Long.class);
                                        if (codes != null && codes.size() == 2) {
                                            // Success needs both the flag and the code "200".
                                            // Otherwise the user's company is switched to
                                            // codes.get(0), and the token saved, only when the
                                            // company id still equals the original company id and
                                            // differs from codes.get(0).
                                            isSuccess = commonResponse.isFlag() && commonResponse.getCode().equals("200");
                                            if (isSuccess) {
                                                // 发送UDP消息
                                                String sender = loginToken.getUserName();
                                                if (TextUtils.isEmpty(sender)) {
                                                    // Falls back to the decrypted login name when the
                                                    // user name is empty, so the notice always names a
                                                    // sender.
                                                    sender = AppSession.decryptText(loginToken.getLoginName());
                                                }

                                                // 格式化消息内容并发送
                                                String messageBody = String.format("用户「%s」邀请你加入其单位", sender);
                                                // 创建接收对象
                                                List<Long> receivers = DataUtil.listOf(codes.get(1));
                                                // 发送消息
                                                UdpUtil.getInstance().sendCommand(
                                                        7,
                                                        codes.get(0),
                                                        receivers, messageBody);
                                            } else {
                                                // 邀请后判断当前用户的单位ID，如果与原单位ID相等
                                                // 表示当前《还未变更单位》，则自动变更到邀请来源单位
                                                if (loginToken.getCompanyId() == loginToken.getOriginalCompanyId()
                                                        && loginToken.getCompanyId() != codes.get(0)) {
                                                    // 自动合并到相应的单位
                                                    loginToken.setCompanyId(codes.get(0));
                                                    // 缓存变更后的用户对像
                                                    AppSession.saveLoginToken(loginToken);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Reached when parsing yields null; this text then appears as
                                    // the failure message.
                                    errorMessage = "反序列化结果为NULL";
                                }
                            } else {
                                errorMessage = "未解析到响应内容";
                            }
                        } else {
                            errorMessage = "服务端无响应内容";
                        }
                    }

                    // Exactly one message is sent here: 1 on success and 0 otherwise, with
                    // errorMessage as obj. onInviteMessage shows it in a dialog in both cases.
                    handler.sendMessage(
                            handler.obtainMessage(isSuccess ? 1 : 0, errorMessage));
                }
            });
        } catch (Exception e) {
            // Covers exceptions while reading input, building or sending the request, such as from
            // encryption; the form is restored through -1.
            handler.sendEmptyMessage(-1);
            NetworkErrors.logException(e);
        }
    }

    /**
     * 显示邀请记录
     */
    private void showLogs() {
        try {
            // Builds a new adapter over the current logs each time. This runs only for message 2,
            // which is sent after every reply to the log request, a failed one too, so a refresh
            // always ends.
            logAdapter = new InviteLogAdapter(this, R.layout.layout_item_invite_log, logs);
            logList.setAdapter(logAdapter);
            logAdapter.notifyDataSetChanged();
            logList.refreshComplete();
        }catch (Exception e) {
            // Any exception while binding the list shows a centered toast instead of the logs.
            showToast("加载数据失败", Gravity.CENTER);
        }
    }

    /**
     * 注册相关监听器
     */
    private void bindListeners() {
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the length of the untrimmed text is checked, while sendInvite trims first.
                // For example, seven letters followed by a space enable the button here but are
                // rejected on click.
                boolean isEnabled = s.length() >= 8 && s.length() <= 50;
                // Passing no text also puts the saved label back on every keystroke.
                updateInviteButton(isEnabled, null);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // do nothing
            }
        });

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sendInvite catches its own request errors; this catch logs anything thrown
                // outside that block, such as from hiding the keyboard.
                try {
                    // 发送邀请
                    sendInvite();
                } catch (Exception e) {
                    NetworkErrors.logException(e);
                }
            }
        });

        // 日志相关监听器
        logList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Reloads 1.5 seconds after the refresh gesture. loadLogs then replaces
                // logs with a fresh list.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 重新加载
                        logs.clear();
                        loadLogs();
                    }
                }, 1500);
            }

            @Override
            public void onLoadMore() {
                // do nothing
            }
        });
    }

    /**
     * 加载邀请记录
     */
    private void loadLogs() {
        // Starts as an empty list, and a successful response replaces it. A failed or non-200
        // response leaves it empty, and message 2 shows it either way.
        logs = new ArrayList<>();
        try {
            UserInfoRequest request = new UserInfoRequest();
            // The log query is scoped to the current company and user taken from the login token.
            request.setCompanyId(loginToken.getCompanyId());
            request.setUserId(loginToken.getUserId());
            // As in sendInvite, the encrypted payload goes into both the URL builder and the
            // request body.
            final String data = CryptoUtil.encrypt(JSON.toJSONString(request));

            // 生成请求
            PostRequest postRequest = (PostRequest) HttpClient.post(
                    ApiUrlBuilder.buildUrl("user.invite.log", data))
                    .upJson(data);
            // 发送请求
            postRequest.execute(new JsonCallback() {
                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    // A failed request shows a toast, and message 2 the list, empty since this
                    // request began. The form is left unchanged.
                    showToast(NetworkErrors.getErrorMessage(InviteActivity.this, response));
                    handler.sendEmptyMessage(2);
                }

                @Override
                public void onSuccess(Response<String> response) {
                    // If any check fails, logs stays the empty list set at the start of loadLogs.
                    // For example, a reply whose flag is false or whose code is not "200" shows no
                    // entries.
                    if (response.code() == 200) {
                        if (!TextUtils.isEmpty(response.body())) {
                            String jsonString = CryptoUtil.decrypt(response.body());
                            if (!TextUtils.isEmpty(jsonString)) {
                                CommonResponse commonResponse = JSON.parseObject(jsonString, CommonResponse.class);
                                if (commonResponse != null && commonResponse.isFlag()
                                        && commonResponse.getCode().equals("200")) {
                                    Object result = commonResponse.getResult();
                                    if (result != null) {
                                        // Replaces the list object itself, so the adapter that
                                        // showLogs builds next sees this new list.
                                        logs = AppSession.parseList(result, InviteUserLog.class);
                                    }
                                }
                            }
                        }
                    }
                    // A list that did not parse counts as empty, so a later refresh has one to clear.
                    if (logs == null) {
                        logs = new ArrayList<>();
                    }
                    // Posted on every path through onSuccess, so the list is redrawn and the
                    // refresh indicator stopped.
                    handler.sendEmptyMessage(2);
                }
            });
        } catch (Exception e) {
            // Exceptions raised before the request is sent are only logged, and no message is
            // posted.
            NetworkErrors.logException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);

        // The order matters: initViews binds the views and saves the button label before
        // bindListeners and loadLogs use them. If any step throws, it is logged and the remaining
        // steps are skipped.
        try {
            setupToolbarById(R.id.toolbar, getString(R.string.act_user_invite));
            // 绑定控件
            initViews();
            // 注册相关监听器
            bindListeners();
            // 加载邀请记录
            loadLogs();
        } catch (Exception e) {
            NetworkErrors.logException(e);
        }
    }

    /**
     * 更新按钮
     */
    private void updateInviteButton(boolean isEnabled, CharSequence text) {
        // The background follows the enabled state: the accent style when enabled, the disabled
        // style otherwise.
        inviteButton.setEnabled(isEnabled);
        if (isEnabled) {
            inviteButton.setBackgroundResource(R.drawable.bg_button_accent);
        } else {
            inviteButton.setBackgroundResource(R.drawable.bg_button_disabled);
        }

        // A null or empty text restores the label saved in initViews.
        if (TextUtils.isEmpty(text)) {
            inviteButton.setText(originalButtonText);
        } else {
            inviteButton.setText(text);
        }
    }

    /**
     * 邀请消息
     */
    private void onInviteMessage(String message) {
        // 启用相关控件
        accountInput.setEnabled(true);
        // Re-enables the button whatever the current account length; the next text change checks
        // the length again.
        updateInviteButton(true, null);
        // 显示提示信息
        showConfirmDialog((String) null, message, (ConfirmCallback) null);
    }
}
