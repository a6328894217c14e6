/*
 * Walks a user through resetting a forgotten password in three panels shown one at a time: an
 * email panel that requests a code, a code panel, and a new-password panel. Text watchers enable
 * each step's button once its field has text, and the click handlers validate input before acting.
 * The email step hands the shared handler to VerifyCodeApi, and its what -1 or what 1 reply either
 * re-enables input or swaps to the code panel. The code and password steps post an encrypted
 * PwdFindRequest and decrypt a CommonResponse reply. The email field's text is reread by both
 * later requests, so it stays the account key for the whole flow.
 */
package com.obtanor.juhan.activity;

import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.obtanor.juhan.R;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.model.PwdFindRequest;
import com.obtanor.juhan.util.CryptoUtil;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.juhan.util.VerifyCodeApi;
import com.obtanor.sdk.base.AppConfig;
import com.obtanor.sdk.callback.ActivityCallback;
import com.obtanor.sdk.crypto.PasswordHasher;
import com.obtanor.sdk.callback.ConfirmCallback;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.net.http.callback.JsonCallback;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xhttp.okgo.request.PostRequest;
import com.obtanor.sdk.xutil.ApiUrlBuilder;
import com.obtanor.sdk.xutil.CodeCountDownTimer;
import com.obtanor.sdk.xutil.DialogUtil;
import com.obtanor.sdk.xutil.EmailValidator;
import com.obtanor.sdk.xutil.KeyboardUtil;
import com.obtanor.sdk.xutil.MaskUtil;
import com.obtanor.sdk.xutil.StatusBarUtil;
import com.obtanor.sdk.xutil.ToastUtil;

/**
 * 重置密码界面：输入邮箱 -> 验证邮箱（可跳过）-> 设置新密码。
 * sendLayout、verifyLayout、resetLayout 分别对应这三个步骤。
 */
public class FindPwdActivity extends AppCompatActivity implements ActivityCallback {
    private LinearLayout sendLayout;
    private LinearLayout verifyLayout;
    private TableLayout resetLayout;
    private Button send, skip, verify, reset, resend;
    private ImageView back;
    private TextView tipPwd, problem;
    private EditText email, vcode, pwd, pwdConfirm;
    /**
     * Created in initViews and cancelled in onDestroy so its ticks stop once the screen is gone;
     * sendCode resets and starts it before each code request.
     */
    private CodeCountDownTimer timer;
    /**
     * Updated by the new-password watcher on every change and read by resetPassword, which rejects
     * values under 60.
     */
    private int pwdStrength;//用于检测密码强度

    /**
     * Receives the reply to VerifyCodeApi.requestVerifyCode: what -1 reports a failure and keeps
     * the user on the email panel, what 1 moves to the code panel, and any other value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    // A null obj is turned into an empty message rather than dereferenced.
                    showToast(msg.obj == null ? "" : msg.obj.toString());
                    setInputsEnabled(send, true);
                    break;

                case 1:
                    showToast(msg.obj.toString());
                    sendLayout.setVisibility(View.GONE);
                    verifyLayout.setVisibility(View.VISIBLE);
                    // Re-enables send and, through setButtonState, the skip button; an empty label
                    // leaves the current button text unchanged.
                    setButtonState(send, true, "");
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);
        StatusBarUtil.setColor(this, R.color.lightGray, 24);
        // A failure while finding views or binding listeners is logged rather than crashing, which
        // can leave the screen partly wired.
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
        // timer is null only if initViews threw before reaching the line that creates it.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void initViews() {
        sendLayout = (LinearLayout) this.findViewById(R.id.ll_send);
        verifyLayout = (LinearLayout) this.findViewById(R.id.ll_verify);
        resetLayout = (TableLayout) this.findViewById(R.id.tl_reset);//控制显示哪个界面
        // Only the email panel is visible at start; the other two are revealed by the success
        // paths of the earlier steps.
        sendLayout.setVisibility(View.VISIBLE);
        verifyLayout.setVisibility(View.GONE);
        resetLayout.setVisibility(View.GONE);

        back = (ImageView) this.findViewById(R.id.iv_back);
        tipPwd = (TextView) this.findViewById(R.id.tv_pwdtip);
        problem = (TextView) this.findViewById(R.id.tv_problem);
        email = (EditText) this.findViewById(R.id.et_email);
        vcode = (EditText) this.findViewById(R.id.et_vcode);
        pwd = (EditText) this.findViewById(R.id.et_pwd);
        pwdConfirm = (EditText) this.findViewById(R.id.et_pwd_confirm);
        send = (Button) this.findViewById(R.id.btn_send);
        skip = (Button) this.findViewById(R.id.btn_send_skip);
        verify = (Button) this.findViewById(R.id.btn_verify);
        resend = (Button) this.findViewById(R.id.btn_verify_preview);
        reset = (Button) this.findViewById(R.id.btn_reset);
        // All four buttons start disabled, and disabling send also disables skip; the text
        // watchers enable send, verify and reset once their field is non-empty.
        setButtonState(send, false, null);
        setButtonState(skip, false, null);
        setButtonState(verify, false, null);
        setButtonState(reset, false, null);

        // Given the send button and email field it acts on; sendCode clears its finished flag and
        // restarts it before each request.
        timer = new CodeCountDownTimer(60000, 1000, send, email);
        timer.setIdleText("");
    }

    /**
     * 绑定返回、问题链接、输入框和各按钮的监听
     */
    private void bindListeners() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        problem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Any failure opening the help page is swallowed, so the tap simply does
                    // nothing.
                    AppSession.openWebView(FindPwdActivity.this, 0, AppConfig.faqUrl, "常见安全问题");
                } catch (Exception e) {
                }
            }
        });

        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Only emptiness is checked here; the email format is validated when send or skip
                // is tapped.
                setButtonState(send, !TextUtils.isEmpty(charSequence), null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        vcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The 32-character limit is enforced later in verifyCode, not while typing.
                setButtonState(verify, !TextUtils.isEmpty(s), null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strength is recomputed on every change, so pwdStrength matches the current text
                // when reset is tapped.
                pwdStrength = MaskUtil.getPasswordStrength(s.toString());
                int color = MaskUtil.getTextColorByLevel(FindPwdActivity.this, pwdStrength);
                tipPwd.setTextColor(color);
                // Any non-empty password enables reset; the length, strength and confirmation
                // checks happen in resetPassword.
                setButtonState(reset, !TextUtils.isEmpty(s), null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    sendCode();
                } catch (Exception e) {
                    NetworkErrors.logException(e);
                }
            }
        });

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves to the code panel without requesting a code, after the same email checks
                // sendCode makes.
                skipToVerify();
            }
        });

        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // verifyCode restores its button and rethrows on a synchronous failure, so the
                    // exception is logged here after the UI is usable again.
                    verifyCode();
                } catch (Exception e) {
                    NetworkErrors.logException(e);
                }
            }
        });

        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the email panel so a new code can be requested; the countdown is left
                // in whatever state it is in.
                verifyLayout.setVisibility(View.GONE);
                sendLayout.setVisibility(View.VISIBLE);
            }
        });

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    resetPassword();
                } catch (Exception e) {
                    NetworkErrors.logException(e);
                }
            }
        });
    }

    private void sendCode() {
        // Validation runs empty first, then email syntax, and both stop before the timer starts,
        // so a rejected address does not start a countdown.
        KeyboardUtil.hideKeyboard(email);

        String account = email.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            showToast("");
            return;
        }

        if (!EmailValidator.isEmail(account)) {
            showToast("邮箱地址无效");
            return;
        }

        // The countdown starts before the request is sent; the outcome arrives later through
        // handler.
        timer.setFinished(false);
        timer.start();
        VerifyCodeApi.requestVerifyCode(2, account, handler);
    }

    private void skipToVerify() {
        KeyboardUtil.hideKeyboard(email);

        String account = email.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            showToast("");
            return;
        }

        if (!EmailValidator.isEmail(account)) {
            showToast("邮箱地址无效");
            return;
        }

        // Same checks as sendCode, but no timer and no request: only the visible panel changes.
        sendLayout.setVisibility(View.GONE);
        verifyLayout.setVisibility(View.VISIBLE);
    }

    private void verifyCode() {
        KeyboardUtil.hideKeyboard(vcode);

        String verifyCode = vcode.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            showToast("");
            return;
        }

        // Codes over 32 characters are rejected locally; a 33-character paste, for example, never
        // reaches the server.
        if (verifyCode.length() > 32) {
            showToast("请填写有效的验证码");
            return;
        }

        try {
            // verify and its inputs (code field and resend button) stay locked until a rejection
            // in onSuccess, onError, or a synchronous exception restores them.
            setButtonState(verify, false, "");
            setInputsEnabled(verify, false);
            PwdFindRequest requestObject = new PwdFindRequest();
            // The email is reread from the hidden email panel's field, so it is whatever was
            // entered before this panel was shown.
            requestObject.setEmail(email.getText().toString().trim());
            requestObject.setCode(verifyCode);
            String requestJson = JSON.toJSONString(requestObject);
            String encryptRequest = CryptoUtil.encrypt(requestJson);
            // The same encrypted payload goes to ApiUrlBuilder under the pwd.find.verify action
            // and into the JSON body.
            String url = ApiUrlBuilder.buildUrl("pwd.find.verify", encryptRequest);
            PostRequest<String> request = HttpClient.post(url).upJson(encryptRequest);
            request.execute(new JsonCallback() {
                @Override
                public void onSuccess(Response<String> resp) {
                    String msg = resp.message();
                    // accepted records whether the server confirmed; every other path replaces msg
                    // and falls through to the shared restore block below.
                    boolean accepted = false;
                    if (!TextUtils.isEmpty(resp.body())) {
                        String plainJson = CryptoUtil.decrypt(resp.body());
                        if (!TextUtils.isEmpty(plainJson)) {
                            CommonResponse result = JSON.parseObject(plainJson, CommonResponse.class);
                            if (result != null) {
                                // flag must be true and code must equal the string 200; either one
                                // alone counts as a rejection.
                                if (result.isFlag() && result.getCode().equals("200")) {
                                    accepted = true;

                                    showToast(result.getMessage());

                                    verifyLayout.setVisibility(View.GONE);
                                    resetLayout.setVisibility(View.VISIBLE);
                                } else {
                                    // Prefers the server message and falls back to its error text
                                    // when the message is empty.
                                    msg = TextUtils.isEmpty(result.getMessage()) ? result.getError() : result.getMessage();
                                }
                            } else {
                                msg = "";
                            }
                        } else {
                            msg = "";
                        }
                    } else {
                        msg = "";
                    }

                    // On acceptance the verify button is not re-enabled, since its panel is
                    // already hidden.
                    if (!accepted) {
                        showToast(msg);

                        setButtonState(verify, true, "");
                        setInputsEnabled(verify, true);
                    }
                }

                @Override
                public void onError(Response<String> resp) {
                    super.onError(resp);
                    // Restoring first keeps the panel usable whatever NetworkErrors does with the
                    // response.
                    setButtonState(verify, true, "");
                    setInputsEnabled(verify, true);
                    NetworkErrors.handleResponse(FindPwdActivity.this, resp, false);
                }
            });
        } catch (Exception e) {
            setButtonState(verify, true, "");
            setInputsEnabled(verify, true);
            // Rethrown after the controls are restored so the verify click listener logs it.
            throw e;
        }
    }

    private void resetPassword() {
        // Checks run in order: length, strength, confirmation present, confirmation equal; the
        // first failure shows a toast and returns without touching the buttons.
        KeyboardUtil.hideKeyboard(this);

        String password = pwd.getText().toString();
        // Length must be 8 to 16 inclusive, so 7 or 17 characters are rejected; the password is
        // not trimmed, so spaces count.
        if (password.length() < 8 || password.length() > 16) {
            showToast("");
            return;
        }

        // pwdStrength comes from the watcher on pwd; a score of 59 fails and 60 passes.
        if (pwdStrength < 60) {
            showToast(String.format("密码强度不够，%s", getResources().getString(R.string.tip_settings_pwd)));
            return;
        }

        String confirm = pwdConfirm.getText().toString();
        if (TextUtils.isEmpty(confirm)) {
            showToast("");
            return;
        }

        // Exact, untrimmed comparison, so a trailing space in only one field makes them differ.
        if (!confirm.equals(password)) {
            showToast("两次输入的新密码不一致");
            return;
        }

        try {
            setButtonState(reset, false, "正在设置新密码...");
            setInputsEnabled(reset, false);
            PwdFindRequest requestObject = new PwdFindRequest();
            requestObject.setEmail(email.getText().toString().trim());
            // The request carries the PasswordHasher result, not the typed text.
            requestObject.setPwd(PasswordHasher.hash(password));
            String requestJson = JSON.toJSONString(requestObject);
            String encryptRequest = CryptoUtil.encrypt(requestJson);
            // Encrypted and sent the same way as the verify step, but under the pwd.find.reset
            // action.
            String url = ApiUrlBuilder.buildUrl("pwd.find.reset", encryptRequest);
            PostRequest<String> request = HttpClient.post(url).upJson(encryptRequest);
            request.execute(new JsonCallback() {
                @Override
                public void onSuccess(Response<String> resp) {
                    String msg = resp.message();
                    boolean accepted = false;
                    if (!TextUtils.isEmpty(resp.body())) {
                        String plainJson = CryptoUtil.decrypt(resp.body());
                        if (!TextUtils.isEmpty(plainJson)) {
                            CommonResponse result = JSON.parseObject(plainJson, CommonResponse.class);
                            if (result != null) {
                                if (result.isFlag() && result.getCode().equals("200")) {
                                    accepted = true;
                                    // On success the reset button stays disabled and the
                                    // confirmation dialog ends the activity.
                                    showSuccessDialog(result.getMessage());
                                } else {
                                    msg = TextUtils.isEmpty(result.getMessage()) ? result.getError() : result.getMessage();
                                }
                            } else {
                                msg = "";
                            }
                        } else {
                            msg = "";
                        }
                    } else {
                        msg = "";
                    }

                    if (!accepted) {
                        showToast(msg);

                        setButtonState(reset, true, "");
                        setInputsEnabled(reset, true);
                    }
                }

                @Override
                public void onError(Response<String> resp) {
                    super.onError(resp);
                    setButtonState(reset, true, "");
                    setInputsEnabled(reset, true);
                    NetworkErrors.handleResponse(FindPwdActivity.this, resp, false);
                }
            });
        } catch (Exception e) {
            // Restores the controls and rethrows so the reset click listener logs the exception.
            setButtonState(reset, true, "");
            setInputsEnabled(reset, true);
            throw e;
        }
    }

    public boolean isActivityAlive() {
        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices fall back to
        // isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !isDestroyed() && !isFinishing();
        } else {
            return !isFinishing();
        }
    }

    /**
     * Network callbacks may land after the screen closes; their toasts are dropped in that case.
     */
    private void showToast(String msg) {
        if (isActivityAlive()) ToastUtil.show(this, msg);
    }

    /**
     * enabled picks the accent drawable or a light gray fill; text is applied only when non-empty,
     * so null keeps the current label.
     */
    private void setButtonState(Button btn, boolean enabled, CharSequence text) {
        btn.setEnabled(enabled);
        if (enabled) {
            btn.setBackgroundResource(R.drawable.bg_button_accent);
        } else {
            btn.setBackgroundColor(Color.LTGRAY);
        }

        if (!TextUtils.isEmpty(text)) btn.setText(text);

        // The send button also drives skip, so skip is enabled exactly when send is; skip gets the
        // bg_button_disabled drawable when enabled.
        if (btn == send) {
            skip.setEnabled(enabled);
            if (enabled) {
                skip.setBackgroundResource(R.drawable.bg_button_disabled);
            } else {
                skip.setBackgroundColor(Color.LTGRAY);
            }
        }
    }

    /**
     * Locks or unlocks the inputs belonging to a step while its request runs; any button other
     * than send, verify or reset leaves everything unchanged.
     */
    private void setInputsEnabled(Button btn, boolean enabled) {
        if (btn == send) {
            email.setEnabled(enabled);
        } else if (btn == verify) {
            vcode.setEnabled(enabled);
            resend.setEnabled(enabled);
        } else if (btn == reset) {
            pwd.setEnabled(enabled);
            pwdConfirm.setEnabled(enabled);
        }
    }

    /**
     * Shown only while the activity is alive; confirming the dialog finishes the activity.
     */
    private void showSuccessDialog(String msg) {
        if (isActivityAlive()) {
            DialogUtil.showConfirmDialog(this, false, null, msg, null, 0, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    finish();
                }
            });
        }
    }
}
