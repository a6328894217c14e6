/*
 * Lets the user set or replace the account's mobile number through an SMS code. onCreate reads the
 * current number from loginToken before initState, which shows it masked or hides its row. Text
 * watchers enable the send button for an 11-character number, and enable saving once the code is
 * also 4 to 32 characters long. sendCode checks the number, starts a 60-second countdown and asks
 * VerifyCodeApi for an SMS, with the reply arriving on handler. saveMobile posts an encrypted
 * UserInfoRequest. On success, onSaveResult stores the number in loginToken, persists it, posts a
 * DataSyncEvent and goes back.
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
import android.widget.TableRow;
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
import com.obtanor.sdk.xutil.MaskUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 安全设置，设置手机号码页面
 */
public class SettingsSecurityMobileActivity extends BaseActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_security_mobile);

        try {
            // 初始化标题栏
            setupToolbarById(R.id.toolbar, getString(R.string.settings_security_mobile));

            // Must be read before initState, which uses it to decide whether the
            // original-number row is shown.
            originalMobile = loginToken.getMobile(); // 原手机号码

            // initViews must come first, because initState and bindListeners use the views it
            // finds. Its call to setFormEnabled(false, true) disables both buttons.
            initViews();
            initState();
            bindListeners();
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // The countdown holds the send button and the code input; it ends with the page.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 初始化相应组件
     */
    private void initViews() {
        originalRow = findViewById(R.id.tr_original);
        originalMobileText = findViewById(R.id.tv_original);
        mobileInput = findViewById(R.id.et_mobile);
        codeInput = findViewById(R.id.et_code);

        sendButton = findViewById(R.id.btn_send);
        saveButton = findViewById(R.id.btn_save);

        // 初始状态
        setFormEnabled(false, true);
    }

    /**
     * 注册事件
     */
    private void bindListeners() {

        codeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Save needs both an 11-character number and a 4-to-32-character code. For
                // example, 11 digits plus the code "12" disables save.
                boolean param = true;

                boolean phone = mobileInput.getText().length() == 11;
                param = param && phone;

                boolean code = s.length() >= 4 && s.length() <= 32;
                param = param && code;

                setFormEnabled(param, true);
                // This must run after setFormEnabled, which also disables send when save is
                // disabled. Here send is set back to follow the number length alone.
                setSendButtonEnabled(phone);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mobileInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Changing the number affects only the send button. The save state is recomputed
                // only when the code text changes.
                setSendButtonEnabled(s.length() == 11);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    sendCode();
                } catch (Exception e) {
                    // Exceptions from sendCode and saveMobile show their message as a toast.
                    // saveMobile re-enables the form before rethrowing.
                    showToast(e.getMessage());
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    saveMobile();
                } catch (Exception e) {
                    showToast(e.getMessage());
                }
            }
        });
    }

    /**
     * 初始化组件数据、状态
     */
    private void initState() {
        // A null or empty number hides the row. Otherwise the number is shown through
        // MaskUtil.maskPhone.
        if (TextUtils.isEmpty(originalMobile)) {
            originalRow.setVisibility(View.GONE);
        } else {
            originalMobileText.setText(MaskUtil.maskPhone(originalMobile));
            originalRow.setVisibility(View.VISIBLE);
        }

        // Runs 60000 ms with 1000 ms ticks on the send button and code input; no idle text is set
        // here.
        countDownTimer = new CodeCountDownTimer(60000, 1000, sendButton, codeInput);
    }

    // 发送验证码
    private void sendCode() {

        // 检查参数
        hideKeyboard(mobileInput);
        newMobile = mobileInput.getText().toString().trim();
        if (TextUtils.isEmpty(newMobile)) {
            showToast("请填写手机号");
            return;
        } else if (!EmailValidator.isMobile(newMobile)) {
            showToast("手机号码无效");
            return;
        }

        // Clearing the finished flag before start restarts the countdown for each new send.
        countDownTimer.setFinished(false);
        countDownTimer.start();

        // The outcome comes back on handler as what 1 or -1.
        VerifyCodeApi.requestSmsCode(newMobile, handler);
    }

    /**
     * 修改手机号码
     */
    private void saveMobile() {

        // The number is not trimmed here before it is checked with isMobile.
        newMobile = mobileInput.getText().toString();

        // 检查参数
        if (TextUtils.isEmpty(newMobile)) {
            showToast("请输入新手机号");
            return;
        }

        // The number sent is the untrimmed text, and it must pass isMobile as is.
        if (!EmailValidator.isMobile(newMobile)) {
            showToast("请输入合法的手机号");
            return;
        }

        // Only a non-empty code is required here; the 4-to-32 range exists only in the text
        // watcher.
        final String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showToast("请填写验证码");
            return;
        }

        // Called from a click handler on the UI thread, runOnUiThread runs this at once, so the
        // form is disabled before the request is built.
        runOnUiThread(new Runnable() {
            public void run() {
                hideKeyboard(mobileInput);
                setFormEnabled(false, false);
            }
        });

        // 提交请求
        try {

            String url = "user.mobile";

            UserInfoRequest request = new UserInfoRequest();
            request.setCompanyId(loginToken.getCompanyId());
            request.setOriginalCompanyId(loginToken.getOriginalCompanyId());
            request.setUserId(loginToken.getUserId());
            request.setLoginName(loginToken.getLoginName());

            // The number goes in as typed, together with the code and the account fields from
            // loginToken.
            request.setMobile(newMobile);
            request.setCode(code); // 验证码

            String json = JSON.toJSONString(request);
            String param = CryptoUtil.encrypt(json);

            String apiUrl = ApiUrlBuilder.buildUrl(url, param);
            PostRequest post = HttpClient.post(apiUrl);
            post.upJson(param);
            // onError restores the form and lets NetworkErrors report the failure. onSuccess
            // reduces the reply to a single success flag.
            post.execute(new JsonCallback() {

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    onSaveError(response);
                }

                @Override
                public void onSuccess(Response<String> response) {
                    boolean succ = false;

                    // Any failed stage leaves succ false: empty body, empty decryption, null
                    // parse, or a missing flag or code "200". No server message is kept, so the
                    // toast shows only generic text.
                    if (!TextUtils.isEmpty(response.body())) {
                        String decrypted = CryptoUtil.decrypt(response.body());
                        if (!TextUtils.isEmpty(decrypted)) {

                            BaseResponse res = JSON.parseObject(decrypted, CommonResponse.class);
                            if (res != null) {
                                if (res.isFlag() && res.getCode().equals("200")) {
                                    succ = true;
                                }
                            }
                        }
                    }

                    onSaveResult(succ);
                }
            });
        } catch (Exception e) {
            // The form is restored before the rethrow, which the click handler turns into a toast.
            setFormEnabled(true, false);
            throw e;
        }
    }

    private void onSaveError(Response<String> response) {
        setFormEnabled(true, false);
        // Unlike the email page, the error toast is centred.
        NetworkErrors.handleResponse(SettingsSecurityMobileActivity.this, response, false, Gravity.CENTER);
    }

    private void onSaveResult(boolean succ) {
        // The form is re-enabled in both cases before the toast.
        setFormEnabled(true, false);
        showToast(succ ? "保存成功" : "保存失败", Gravity.CENTER);

        // 保存成功，返回上一页
        if (succ) {

            try {
                // Persists the new number with the session. Failures are swallowed so the page
                // still goes back.
                loginToken.setMobile(newMobile);
                AppSession.saveLoginToken(loginToken);

                // 发送数据同步事件
                DataSyncEvent<Boolean> dataSyncEvent = new DataSyncEvent<Boolean>(200, true);
                // Code 203 marks a mobile change, while the email page posts 202.
                dataSyncEvent.setCode(203);
                EventBus.getDefault().post(dataSyncEvent);
            } catch (Exception e) {
            }

            // Goes back only on success; after a failure the form stays for another try.
            onBackPressed();
        }
    }

    // 设置表单状态
    private void setFormEnabled(boolean enabled, boolean codeForbid) {
        try {
            // With codeForbid true only the buttons change. With it false, both inputs and the
            // save label ("保存" or "正在保存...") follow too.
            if (!codeForbid) {
                mobileInput.setEnabled(enabled);
                codeInput.setEnabled(enabled);
                saveButton.setText(enabled ? "保存" : "正在保存...");
            }
            saveButton.setEnabled(enabled);
            if (enabled) {
                saveButton.setBackgroundResource(R.drawable.bg_button_accent);
            } else {
                saveButton.setBackgroundColor(Color.LTGRAY);
            }

            // The send button always mirrors enabled here, so callers that need another state set
            // it afterwards.
            setSendButtonEnabled(enabled);
        } catch (Exception e) {
        }
    }

    // 设置验证码按钮状态
    private void setSendButtonEnabled(boolean enabled) {
        sendButton.setEnabled(enabled);
        if (enabled) {
            sendButton.setBackgroundResource(R.drawable.bg_button_accent);
        } else {
            sendButton.setBackgroundColor(Color.LTGRAY);
        }
    }

    // 隐藏输入键盘
    private void hideKeyboard(EditText et) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    // 原手机号码分组
    private TableRow originalRow;
    // 原手机号码
    private TextView originalMobileText;

    // 新手机号码
    private EditText mobileInput;
    // 新验证码
    private EditText codeInput;

    // 验证码发送按钮
    private Button sendButton;
    // 保存按钮
    private Button saveButton;

    // 原手机号码
    private String originalMobile;
    // 新手机号码
    private String newMobile;

    // 计数器
    private CodeCountDownTimer countDownTimer;

    // 事件管理器
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // A failed send makes the number editable again. A successful one only shows the
                // message, and the code input is already visible.
                case -1:
                    showToast(msg.obj.toString());
                    mobileInput.setEnabled(true);
                    break;

                case 1:
                    showToast(msg.obj.toString());
                    //验证码发送成功
                    break;
            }
        }
    };
}
