/*
 * Runs the sign-up screen, where the user enters an email address, requests an email verification
 * code, and types a password twice before submitting. The email field's text watcher and the
 * countdown timer together decide when the two buttons are enabled. A code request is sent through
 * VerifyCodeApi, and its outcome comes back as a message to handler. On submit, submitRegister
 * checks the fields, hashes the password, serializes and encrypts the request, and posts it. The
 * reply is decrypted and parsed before either a toast or a closing dialog is shown, and
 * setFormEnabled keeps the form locked while the request is in flight.
 */
package com.obtanor.juhan.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.obtanor.juhan.R;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.model.RegisterRequest;
import com.obtanor.juhan.util.CryptoUtil;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.juhan.util.VerifyCodeApi;
import com.obtanor.sdk.base.AppConfig;
import com.obtanor.sdk.callback.ConfirmCallback;
import com.obtanor.sdk.crypto.PasswordHasher;
import com.obtanor.sdk.callback.ActivityCallback;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.net.http.callback.JsonCallback;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xhttp.okgo.request.PostRequest;
import com.obtanor.sdk.xutil.ApiUrlBuilder;
import com.obtanor.sdk.xutil.CodeCountDownTimer;
import com.obtanor.sdk.xutil.DialogUtil;
import com.obtanor.sdk.xutil.EmailValidator;
import com.obtanor.sdk.xutil.KeyboardUtil;
import com.obtanor.sdk.xutil.StatusBarUtil;
import com.obtanor.sdk.xutil.ToastUtil;

/**
 * description：注册页面
 */
public class RegisterActivity extends AppCompatActivity implements ActivityCallback {

    private ImageView backView;
    private EditText emailInput;
    private EditText verifyCodeInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private Button registerButton;
    private Button obtainVerifyButton;
    private TextView serviceView;
    private TextView privacyView;

    /**
     * Counts down while a code request is pending. onTextChanged reads its finished flag to decide
     * whether the code button may be enabled. onDestroy cancels it and sets it to null.
     */
    private CodeCountDownTimer verifyTimer;

    // Receives the result of the verification code request: 1 = sent, -1 = failed
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        showToast(msg.obj.toString());
                    }
                    // Case 1 only sets the finished flag, so once the email is edited again the
                    // code button can be re-enabled. Case -1 instead calls onFinish() directly, so
                    // the timer's end-of-countdown handling runs at once rather than after the
                    // full minute.
                    if (verifyTimer != null) {
                        verifyTimer.setFinished(true);
                    }
                    break;
                case -1:
                    if (msg.obj != null) {
                        showToast(msg.obj.toString());
                    }
                    if (verifyTimer != null) {
                        verifyTimer.onFinish();
                    }
                    break;
            }
        }
    };

    private void initViews() {
        backView = findViewById(R.id.ivBack);
        emailInput = findViewById(R.id.email);
        verifyCodeInput = findViewById(R.id.emailverify);
        passwordInput = findViewById(R.id.password);
        confirmPasswordInput = findViewById(R.id.password_confirm);
        registerButton = findViewById(R.id.btn_register);
        obtainVerifyButton = findViewById(R.id.btn_obtain_verify);
        serviceView = findViewById(R.id.tvService);
        privacyView = findViewById(R.id.tvPrivacy);

        // Both buttons start grey and disabled, and only a non-blank email in onTextChanged
        // enables them.
        setButtonState(obtainVerifyButton, false);
        setButtonState(registerButton, false);
        // The timer runs 60000 ms with a tick every 1000 ms, which is 60 ticks, and it drives
        // obtainVerifyButton.
        verifyTimer = new CodeCountDownTimer(60000L, 1000L, obtainVerifyButton, null);
        // No countdown runs until a code is requested.
        verifyTimer.setFinished(true);
    }

    /**
     * Starts the countdown as soon as the request is issued, without waiting for the reply. It
     * sets the flag to not-finished first, so edits to the email during the countdown keep the
     * code button disabled.
     */
    private void sendVerifyCode() {
        KeyboardUtil.hideKeyboard(this);
        String email = emailInput.getText().toString().trim();
        if (!EmailValidator.isEmail(email)) {
            showToast("请填写有效的邮箱");
            return;
        }
        // The outcome of this call is delivered later as a message to handler, not as a return
        // value.
        VerifyCodeApi.requestVerifyCode(1, email, handler);
        if (verifyTimer != null) {
            verifyTimer.setFinished(false);
            verifyTimer.start();
        }
    }

    /**
     * Runs the checks in a fixed order and stops at the first one that fails, after showing its
     * toast. The order is: email format, email length of at most 50, code present and at least 6
     * characters, password present and at most 50, then a matching confirmation. For example, a
     * valid 51-character email stops at the second check.
     */
    private void submitRegister() {
        KeyboardUtil.hideKeyboard(this);

        String email = emailInput.getText().toString().trim();
        if (!EmailValidator.isEmail(email)) {
            showToast("请填写有效的邮箱");
            return;
        }
        if (email.length() > 50) {
            showToast("邮箱不得超过50个字符");
            return;
        }

        String verifyCode = verifyCodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            showToast("请填写邮箱验证码");
            return;
        }
        // A 5-character code such as "abc12" is rejected here. No upper limit is enforced on the
        // code's length.
        if (verifyCode.length() < 6) {
            showToast("验证码不少于6位");
            return;
        }

        // Unlike the email and the code, the password is not trimmed. Leading and trailing spaces
        // are part of it and must match the confirmation exactly.
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(password)) {
            showToast("请填写密码");
            return;
        }
        if (password.length() > 50) {
            showToast("密码不得超过50个字符");
            return;
        }

        String confirmPassword = confirmPasswordInput.getText().toString();
        if (!password.equals(confirmPassword)) {
            showToast("两次输入的密码不一致");
            return;
        }

        RegisterRequest request = new RegisterRequest();
        request.setEmail(email);
        request.setVerifyCode(verifyCode);
        // The email address also serves as the login name.
        request.setLoginName(email);
        // Only the hashed password goes into the request.
        request.setPassword(PasswordHasher.hash(password));

        // Locks every input and shows the loading label. Each failure path below calls
        // setFormEnabled(true, false) to unlock the form, while the success path leaves it locked.
        setFormEnabled(false, true);

        // The same encrypted string goes both into the URL built for the method name and into the
        // JSON body.
        String body = JSON.toJSONString(request);
        String encrypted = CryptoUtil.encrypt(body);
        String url = ApiUrlBuilder.buildUrl("app.user.register", encrypted);

        try {
            // An exception thrown while building or dispatching the request is caught below, which
            // toasts and unlocks the form.
            PostRequest<String> postRequest = HttpClient.post(url).upJson(encrypted);
            postRequest.execute(new JsonCallback() {
                @Override
                public void onError(Response<String> response) {
                    // This override unlocks the form and shows a failure toast with the text from
                    // response.message().
                    super.onError(response);
                    setFormEnabled(true, false);
                    showToast("注册失败," + response.message());
                }

                @Override
                public void onSuccess(Response<String> response) {
                    // error stays null on success, and any non-empty error selects the failure
                    // branch at the end.
                    String error = null;
                    String msg = "注册成功";

                    response.message();
                    // An empty body counts as a failure. Otherwise the body is decrypted and then
                    // parsed into CommonResponse.
                    if (TextUtils.isEmpty(response.body())) {
                        error = "服务器未响应内容";
                    } else {
                        String decrypted = CryptoUtil.decrypt(response.body());
                        CommonResponse result = JSON.parseObject(decrypted, CommonResponse.class);
                        if (result == null) {
                            error = "反序列化结果为NULL";
                        } else {
                            // Success requires both flag true and the code string "200". Otherwise
                            // the server's message is used, or its error field when the message is
                            // empty.
                            if (result.isFlag() && result.getCode().equals("200")) {
                                msg = result.getMessage();
                            } else {
                                error = result.getMessage();
                                if (TextUtils.isEmpty(result.getMessage())) {
                                    error = result.getError();
                                }
                            }
                        }
                    }

                    // On success the register button shows the server message, and confirming the
                    // dialog finishes the activity.
                    if (!TextUtils.isEmpty(error)) {
                        showToast(error);
                        setFormEnabled(true, false);
                    } else {
                        registerButton.setText(msg);
                        DialogUtil.showConfirmDialog(RegisterActivity.this, false, null, msg, null, 0, new ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                finish();
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            showToast("注册失败");
            NetworkErrors.logException(e);
            setFormEnabled(true, false);
        }
    }

    private void bindListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The button is disabled before every edit, and onTextChanged enables it again
                // when text remains and no countdown runs.
                obtainVerifyButton.setEnabled(false);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming means a whitespace-only email counts as empty. The register button
                // needs only text, while the code button also needs the countdown to be finished.
                boolean hasText = !TextUtils.isEmpty(s.toString().trim());
                setButtonState(obtainVerifyButton, hasText && verifyTimer.isFinished());
                setButtonState(registerButton, hasText);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        obtainVerifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from sending the code is discarded without a toast.
                try {
                    sendVerifyCode();
                } catch (Exception ignored) {
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    submitRegister();
                } catch (Exception ignored) {
                }
            }
        });

        serviceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Passes the terms URL along with the link's own visible text.
                    AppSession.openWebView(RegisterActivity.this, 0, AppConfig.serviceTermsUrl, serviceView.getText().toString().trim());
                } catch (Exception ignored) {
                }
            }
        });

        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AppSession.openWebView(RegisterActivity.this, 0, AppConfig.privacyPolicyUrl, privacyView.getText().toString().trim());
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * isDestroyed() exists only from API 17 (JELLY_BEAN_MR1), so older devices check only
     * isFinishing().
     */
    public boolean isActivityAlive() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !(isDestroyed() || isFinishing());
        } else {
            return !isFinishing();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        StatusBarUtil.setColor(this, R.color.lightGray, 24);
        // A setup failure is logged and the activity stays open, possibly with only some views
        // bound.
        try {
            initViews();
            bindListeners();
        } catch (Exception e) {
            NetworkErrors.logException(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops any further ticks from touching the button after the activity is gone.
        if (verifyTimer != null) {
            verifyTimer.cancel();
            verifyTimer = null;
        }
        if (handler != null) {
            handler = null;
        }
    }

    /**
     * Toasts are dropped once the activity is finishing or destroyed, because network callbacks
     * can arrive after that.
     */
    private void showToast(String message) {
        if (isActivityAlive()) {
            ToastUtil.show(this, message);
        }
    }

    /**
     * An enabled button gets the accent drawable, and a disabled one gets a flat grey colour.
     */
    private void setButtonState(Button button, boolean enabled) {
        button.setEnabled(enabled);
        if (enabled) {
            button.setBackgroundResource(R.drawable.bg_button_accent);
        } else {
            button.setBackgroundColor(0xFFCCCCCC);
        }
    }

    /**
     * loading overrides enabled: (false, true) locks the form and shows the loading label, while
     * (true, false) unlocks it and restores the string resource label. The code button only has
     * its clickability changed here, so its colour set by setButtonState stays as it was.
     */
    private void setFormEnabled(boolean enabled, boolean loading) {
        boolean isEnabled = loading ? false : enabled;
        try {
            emailInput.setEnabled(isEnabled);
            verifyCodeInput.setEnabled(isEnabled);
            passwordInput.setEnabled(isEnabled);
            confirmPasswordInput.setEnabled(isEnabled);
            obtainVerifyButton.setClickable(isEnabled);
            registerButton.setEnabled(isEnabled);
            registerButton.setText(loading ? "正在注册..." : getResources().getString(R.string.btn_register));
            if (isEnabled) {
                registerButton.setBackgroundResource(R.drawable.bg_button_accent);
            } else {
                registerButton.setBackgroundColor(0xFFCCCCCC);
            }
        } catch (Exception ignored) {
        }
    }
}
