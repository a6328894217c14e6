/*
 * Lets the user replace the account's email address through a code sent to the new address. At
 * first only the change panel shows, with the current address. The change button reveals the send
 * panel, where sendCode checks the address, starts a 60-second countdown and asks VerifyCodeApi
 * for a code; the reply arrives on handler, and only a successful one shows the code panel.
 * saveEmail posts the code with newEmail, the address sendCode stored, so a code must be requested
 * before saving. onSaveResult then writes newEmail into loginToken, persists it, broadcasts a
 * DataSyncEvent and closes the page.
 */
package com.obtanor.juhan.activity.settings;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.BaseActivity;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.listener.eventbus.DataSyncEvent;
import com.obtanor.juhan.model.BaseResponse;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.model.UserInfoRequest;
import com.obtanor.juhan.util.CryptoUtil;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.juhan.util.VerifyCodeApi;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.net.http.callback.JsonCallback;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xhttp.okgo.request.PostRequest;
import com.obtanor.sdk.xutil.ApiUrlBuilder;
import com.obtanor.sdk.xutil.CodeCountDownTimer;
import com.obtanor.sdk.xutil.EmailValidator;
import com.obtanor.sdk.xutil.KeyboardUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 安全设置，设置邮箱页面
 */
public class SettingsSecurityEmailActivity extends BaseActivity {

    /**
     * Binds the views before initState and bindListeners use them. An exception in any
     * step skips the remaining steps and is only shown as a toast.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_security_email);

        try {
            // 初始化标题栏
            setupToolbarById(R.id.toolbar, getString(R.string.settings_security_email));

            initViews();
            initState();
            bindListeners();
        } catch (Exception e) {
            // Only the message is shown. A failure before bindListeners leaves the page without
            // any click handlers.
            showToast(e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // The countdown holds the send button and the email input; it ends with the page.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 初始化相应组件
     */
    private void initViews() {
        layoutChange = findViewById(R.id.ll_change);
        layoutSend = findViewById(R.id.ll_send);
        layoutSet = findViewById(R.id.ll_set);
        emailText = findViewById(R.id.tv_email);
        changeButton = findViewById(R.id.btn_change);

        sendButton = findViewById(R.id.btn_send);
        setButton = findViewById(R.id.btn_set);

        emailInput = findViewById(R.id.et_email);
        codeInput = findViewById(R.id.et_code);

        // The send panel appears on the change click, and the code panel appears only when handler
        // receives a successful send (what 1).
        layoutChange.setVisibility(View.VISIBLE);
        layoutSend.setVisibility(View.GONE);
        layoutSet.setVisibility(View.GONE);

        // Both buttons start disabled, and the text watchers enable them as input arrives; null
        // text keeps the labels from the layout.
        setButtonState(sendButton, false, null);
        setButtonState(setButton, false, null);
    }

    /**
     * 注册事件
     */
    private void bindListeners() {

        emailInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any non-empty text, even spaces, enables send; the format check waits until
                // sendCode.
                boolean state = !TextUtils.isEmpty(s);
                setButtonState(sendButton, state, null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length is counted untrimmed, from 4 to 32. saveEmail applies its own 6-to-32
                // check after trimming, so a 5-character code enables the button but is refused
                // with a toast.
                boolean state = s.length() >= 4 && s.length() <= 32;
                setButtonState(setButton, state, null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        changeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                layoutChange.setVisibility(View.GONE);
                layoutSend.setVisibility(View.VISIBLE);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    sendCode();
                } catch (Exception e) {
                    // sendCode reports bad input by toast and returns, so only unexpected
                    // exceptions get here; they are logged, not shown.
                    NetworkErrors.logException(e);
                }
            }
        });

        setButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // saveEmail restores the form before rethrowing, so here the exception only
                    // needs logging.
                    saveEmail();
                } catch (Exception e) {
                    NetworkErrors.logException(e);
                }
            }
        });
    }

    /**
     * 初始化组件数据、状态
     */
    private void initState() {
        // currentEmail is only displayed and is never sent; the request carries newEmail.
        currentEmail = loginToken.getEmail();
        emailText.setText(currentEmail);
        // Runs 60000 ms with 1000 ms ticks, driving the send button and email input. Its finished
        // flag decides in setFormEnabled whether those two views follow the form state.
        countDownTimer = new CodeCountDownTimer(60000, 1000, sendButton, emailInput);
        countDownTimer.setIdleText(sendCodeLabel);
    }

    // 修改邮箱，发送验证码
    private void sendCode() {

        // 检查参数
        hideKeyboard(emailInput);
        // The trimmed address kept here is what is submitted with the code and saved into
        // loginToken on success.
        newEmail = emailInput.getText().toString().trim();
        // An empty address gets its own message before the format check runs.
        if (TextUtils.isEmpty(newEmail)) {
            showToast("请填写邮箱");
            return;
        } else if (!EmailValidator.isEmail(newEmail)) {
            showToast("邮箱地址无效");
            return;
        }

        // 发送验证码
        countDownTimer.setFinished(false);
        countDownTimer.start();
        // The result arrives later on handler as what 1 (sent) or -1 (failed), not as a return
        // value.
        VerifyCodeApi.requestVerifyCode(3, newEmail, handler);
    }

    // 修改邮箱
    private void saveEmail() {

        KeyboardUtil.hideKeyboard(this);

        String code = codeInput.getText().toString().trim();

        // 检查参数
        if (TextUtils.isEmpty(code)) {
            showToast("请填写验证码");
            return;
        } else if (code.length() < 6 || code.length() > 32) {
            showToast("请填写有效的验证码");
            return;
        }

        // 提交请求
        try {
            // 禁用表单
            setFormEnabled(false, "正在设置...");

            String url = "user.email";

            // Company, original company, user id and login name from loginToken identify the
            // account whose email changes.
            UserInfoRequest request = new UserInfoRequest();
            request.setCompanyId(loginToken.getCompanyId());
            request.setOriginalCompanyId(loginToken.getOriginalCompanyId());
            request.setUserId(loginToken.getUserId());
            request.setLoginName(loginToken.getLoginName());

            request.setEmail(newEmail); // 新邮箱, the address the code was sent to
            request.setCode(code); // 验证码

            String json = JSON.toJSONString(request);
            // The whole JSON request is encrypted. The result goes into the URL builder and is
            // also sent as the body.
            String param = CryptoUtil.encrypt(json);

            String apiUrl = ApiUrlBuilder.buildUrl(url, param);
            PostRequest post = HttpClient.post(apiUrl);
            post.upJson(param);
            // Both callbacks re-enable the form. onError hands the response to NetworkErrors, and
            // onSuccess turns the decrypted body into a message and a success flag.
            post.execute(new JsonCallback() {

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    onSaveError(response);
                }

                @Override
                public void onSuccess(Response<String> response) {
                    String msg = null;
                    boolean succ = false;

                    // Each failure stage has its own message: empty body, empty decryption or a
                    // null parse. In all of these succ stays false.
                    if (!TextUtils.isEmpty(response.body())) {
                        String decrypted = CryptoUtil.decrypt(response.body());
                        if (!TextUtils.isEmpty(decrypted)) {

                            BaseResponse res = JSON.parseObject(decrypted, CommonResponse.class);
                            if (res != null) {
                                msg = res.getMessage();
                                // Success needs both flag true and code "200". On failure, an
                                // empty message falls back to the error text.
                                if (res.isFlag() && res.getCode().equals("200")) {
                                    succ = true;
                                } else {
                                    if (TextUtils.isEmpty(res.getMessage())) {
                                        msg = res.getError();
                                    }
                                }
                            } else {
                                msg = "反序列化结果NULL";
                            }
                        } else {
                            msg = "解密响应内容NULL";
                        }
                    } else {
                        msg = "服务端无响应内容";
                    }

                    onSaveResult(succ, msg);
                }
            });
        } catch (Exception e) {
            // The form is restored first so it is not left disabled; the rethrow reaches the click
            // handler, which logs it.
            setFormEnabled(true, null);
            throw e;
        }
    }

    private void onSaveError(Response<String> response) {
        setFormEnabled(true, null);
        // The save reply's toast is shown by onSaveResult, so here NetworkErrors alone reports the
        // error.
        NetworkErrors.handleResponse(SettingsSecurityEmailActivity.this, response, false);
    }

    private void onSaveResult(boolean succ, String msg) {
        // The toast appears on success and on failure. On success its text is the server message.
        int toastGravity = Gravity.CENTER;
        showToast(msg, toastGravity);

        // 恢复表单
        setFormEnabled(true, null);

        // 设置成功，关闭页面
        if (succ) {

            // Saves the new address into loginToken and persists it. Failures here are swallowed
            // so the page still closes.
            try {
                loginToken.setEmail(newEmail);
                AppSession.saveLoginToken(loginToken);

                // 发送数据同步事件
                DataSyncEvent<Boolean> dataSyncEvent = new DataSyncEvent<Boolean>(200, true);
                // The event is built with 200 and then given code 202; the mobile page posts 203,
                // so listeners can tell the two changes apart.
                dataSyncEvent.setCode(202);
                EventBus.getDefault().post(dataSyncEvent);
            } catch (Exception e) {
            }

            // The page closes only on success; after a failure the form stays open for another
            // try.
            finish();
        }
    }

    // 设置表单状态
    private void setFormEnabled(boolean enabled, CharSequence text) {
        codeInput.setEnabled(enabled);
        // Empty text restores the "设置" label; for example, setFormEnabled(true, null) replaces
        // "正在设置..." with "设置".
        setButtonState(setButton, enabled, TextUtils.isEmpty(text) ? "设置" : text);

        // 计数完毕
        if (countDownTimer != null && countDownTimer.isFinished()) {
            // The email input and send button follow the form only after the countdown has
            // finished; before that the timer controls them.
            emailInput.setEnabled(enabled);
            setButtonState(sendButton, enabled, null);
        }
    }

    // 设置按钮状态
    private void setButtonState(Button button, boolean enabled, CharSequence text) {
        button.setEnabled(enabled);
        if (enabled) {
            // An enabled button gets the accent drawable, and a disabled one a flat light gray.
            button.setBackgroundResource(R.drawable.bg_button_accent);
        } else {
            button.setBackgroundColor(Color.LTGRAY);
        }
        // Null or empty text keeps the current label, which lets the countdown's text survive.
        if (!TextUtils.isEmpty(text)) {
            button.setText(text);
        }
    }

    // 隐藏输入键盘
    private void hideKeyboard(EditText et) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    // 布局容器
    private LinearLayout layoutChange;
    private LinearLayout layoutSend;
    private LinearLayout layoutSet;

    // 邮箱信息
    private TextView emailText;
    private EditText emailInput;

    // 更改按钮
    private Button changeButton;

    // 验证码
    private EditText codeInput;
    private Button sendButton;
    private Button setButton;

    // 当前邮箱
    private String currentEmail;
    // 新邮箱
    private String newEmail;

    // 发送按钮文字
    private String sendCodeLabel = "获取验证码";

    // 计数器
    private CodeCountDownTimer countDownTimer;

    // 事件管理器
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // msg.obj is shown as the toast text in both cases. Any other what value is ignored.
            switch (msg.what) {
                case -1:
                    showToast(msg.obj.toString());
                    // After a failed send, the address can be edited again.
                    emailInput.setEnabled(true);
                    break;

                case 1:
                    showToast(msg.obj.toString());
                    //验证码发送成功
                    layoutSet.setVisibility(View.VISIBLE);
                    // Puts the idle label back on the send button after a successful send.
                    sendButton.setText(sendCodeLabel);//重置按钮标题
                    break;
            }
        }
    };
}
