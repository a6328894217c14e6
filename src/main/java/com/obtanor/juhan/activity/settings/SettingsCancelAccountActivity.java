/*
 * Cancels the signed-in user's account in two steps on one screen: the user first confirms their
 * password, then presses a cancel button that asks the server to close the account. Both steps
 * build a request object, serialize it with fastjson, encrypt it with CryptoUtil, name the API
 * method in the URL via ApiUrlBuilder and POST the encrypted text. The reply is then decrypted and
 * parsed into CommonResponse. Controls are disabled while a request runs and re-enabled on each
 * failure path, and a successful cancel ends in showMessageAndLogout.
 */
package com.obtanor.juhan.activity.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.alibaba.fastjson.JSON;
import com.obtanor.juhan.App;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.ActivityStack;
import com.obtanor.juhan.activity.BaseActivity;
import com.obtanor.juhan.activity.LoginActivity;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.model.CancelAccountRequest;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.model.PwdVerifyRequest;
import com.obtanor.juhan.util.CryptoUtil;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.sdk.callback.ConfirmCallback;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.net.http.callback.JsonCallback;
import com.obtanor.sdk.crypto.PasswordHasher;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xhttp.okgo.request.PostRequest;
import com.obtanor.sdk.xutil.ApiUrlBuilder;
import com.obtanor.sdk.xutil.DataUtil;
import com.obtanor.sdk.xutil.KeyboardUtil;

/**
 * 注销用户
 */
public class SettingsCancelAccountActivity extends BaseActivity {
    private Button nextButton;
    private Button cancelAccountButton;
    private AppCompatEditText pwdEditText;
    private TextView accountText;

    /**
     * Only one of these layouts is visible at a time: the password step at start, the cancel step
     * once the server accepts the password with a step type other than 0 or 2.
     */
    private LinearLayout pwdStepLayout;
    private LinearLayout cancelStepLayout;

    /**
     * Plain account name decrypted from the inherited login token; after initViews it is never
     * null because an empty result is replaced.
     */
    private String loginName;

    private void initViews() {
        setupToolbarById(R.id.toolbar, getString(R.string.action_cancel_account));

        cancelStepLayout = findViewById(R.id.ll_step_cancel);
        cancelStepLayout.setVisibility(View.GONE);
        pwdStepLayout = findViewById(R.id.ll_step_pwd);
        nextButton = findViewById(R.id.btn_next);
        cancelAccountButton = findViewById(R.id.btn_cancel_account);
        accountText = findViewById(R.id.tv_account);
        pwdEditText = findViewById(R.id.et_pwd);
        // Next starts disabled until the text watcher sees a non-empty password.
        setNextButtonEnabled(false);

        // When the inherited loginToken is null the name is not decrypted and ends up empty.
        if (loginToken != null) {
            loginName = AppSession.decryptText(loginToken.getLoginName());
        }
        if (TextUtils.isEmpty(loginName)) {
            loginName = "";
        }
        accountText.setText(String.format("输入%s的巨函帐号密码以继续。", loginName));
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_cancel_account);

        // setContentView runs outside the try, so only failures in view lookup or listener binding
        // are caught here, and later setup steps are then skipped.
        try {
            initViews();
            bindListeners();
        } catch (Exception ex) {
        }
    }

    private void bindListeners() {
        pwdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so clearing the field disables Next again.
                setNextButtonEnabled(!TextUtils.isEmpty(s));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    verifyPassword();
                } catch (Exception ex) {
                    NetworkErrors.logException(ex);
                }
            }
        });

        cancelAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    submitCancelAccount();
                } catch (Exception ex) {
                    NetworkErrors.logException(ex);
                }
            }
        });
    }

    /**
     * Locks or unlocks the whole password step, field and button, while the verify request runs.
     */
    private void setFormEnabled(boolean enabled) {
        setPasswordEnabled(enabled);
        setNextButtonEnabled(enabled);
    }

    /**
     * Enabled state and background change together so a disabled button also looks grey;
     * setCancelButtonEnabled follows the same rule for the cancel step.
     */
    private void setNextButtonEnabled(boolean enabled){
        nextButton.setEnabled(enabled);
        if (enabled) {
            nextButton.setBackgroundResource(R.drawable.bg_button_accent);
        } else {
            nextButton.setBackgroundColor(Color.LTGRAY);
        }
    }

    private void setPasswordEnabled(boolean enabled) {
        pwdEditText.setEnabled(enabled);
    }


    private void setCancelButtonEnabled(boolean enabled) {
        cancelAccountButton.setEnabled(enabled);
        if (enabled) {
            cancelAccountButton.setBackgroundResource(R.drawable.bg_button_orange);
        } else {
            cancelAccountButton.setBackgroundColor(Color.LTGRAY);
        }
    }

    /**
     * Sends the stored login name with the typed password, hashed by PasswordHasher before it is
     * sent, and picks the next step from the server's reply.
     */
    private void verifyPassword() {
        String pwd = pwdEditText.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            showToast("");
            return;
        }

        PwdVerifyRequest pwdVerifyRequest = new PwdVerifyRequest();
        pwdVerifyRequest.setLoginName(loginName);
        pwdVerifyRequest.setPassword(PasswordHasher.hash(pwd));
        String requestText = JSON.toJSONString(pwdVerifyRequest);

        String encryptedText = CryptoUtil.encrypt(requestText);
        String url = ApiUrlBuilder.buildUrl("user.pwd.verify", encryptedText);

        // The keyboard is hidden and the form disabled before sending, so the password cannot be
        // edited or sent again while the request runs.
        KeyboardUtil.hideKeyboard(pwdEditText);

        setFormEnabled(false);
        try {
            PostRequest<String> request = HttpClient.post(url).upJson(encryptedText);
            request.execute(new JsonCallback() {
                @Override
                public void onError(Response<String> resp) {
                    super.onError(resp);
                    // Re-enables the form so the user can retry after a transport failure.
                    setFormEnabled(true);
                    NetworkErrors.handleResponse(SettingsCancelAccountActivity.this, resp, false);
                }

                @Override
                public void onSuccess(Response<String> resp) {
                    String message = resp.message();
                    boolean isOk = false;
                    int type = 0;
                    // Only an HTTP 200 body is decrypted; any other code leaves isOk false and the
                    // HTTP status message is shown.
                    if (resp.code() == 200) {
                        String responseText = CryptoUtil.decrypt(resp.body());
                        CommonResponse commonResponse = JSON.parseObject(responseText, CommonResponse.class);
                        if (commonResponse != null) {
                            message = commonResponse.getMessage();
                            // Success needs both the flag and the string code "200"; only then is
                            // the result read as an int step type.
                            isOk = commonResponse.isFlag() && commonResponse.getCode().equals("200");
                            if (isOk) {
                                if (commonResponse.getResult() != null) {
                                    type = DataUtil.toInt(commonResponse.getResult());
                                }
                            }
                        } else {
                            message = "";
                        }
                    }
                    // Step types: 0 ends in the logout dialog, 2 shows the message and lets the
                    // user retry, and any other value reveals the cancel step, e.g. result "1"
                    // switches layouts. A successful reply with a null result keeps type 0, so it
                    // also logs out.
                    if (isOk) {
                        if (type == 0) {
                            showMessageAndLogout(message);
                        } else {
                            if (type == 2) {
                                showToast(message);
                                setFormEnabled(true);
                            } else {
                                pwdStepLayout.setVisibility(View.GONE);
                                cancelStepLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        showToast(message, Gravity.CENTER);
                        setFormEnabled(true);
                    }
                }
            });
        } catch (Exception e) {
            // Failures while building or sending the request land here and restore the form.
            NetworkErrors.logException(e);
            setFormEnabled(true);
            showToast("");
        }
    }

    /**
     * Asks the server to cancel the account identified by the token's user id and original company
     * id, using the same encrypt-and-POST path as verifyPassword; only the cancel button is
     * disabled meanwhile.
     */
    private void submitCancelAccount() {
        CancelAccountRequest cancelAccountRequest = new CancelAccountRequest();
        cancelAccountRequest.setOriginalCompanyId(loginToken.getOriginalCompanyId());
        cancelAccountRequest.setUserId(loginToken.getUserId());
        String requestText = JSON.toJSONString(cancelAccountRequest);
        String encryptedText = CryptoUtil.encrypt(requestText);
        String url = ApiUrlBuilder.buildUrl("user.cancel.account", encryptedText);

        setCancelButtonEnabled(false);
        try {
            PostRequest<String> request = HttpClient.post(url).upJson(encryptedText);
            request.execute(new JsonCallback() {
                @Override
                public void onError(Response<String> resp) {
                    super.onError(resp);
                    setCancelButtonEnabled(true);
                    NetworkErrors.handleResponse(SettingsCancelAccountActivity.this, resp, false);
                }

                @Override
                public void onSuccess(Response<String> resp) {
                    String message = resp.message();
                    boolean isOk = false;
                    // Same reply check as verifyPassword but without a step type: any success goes
                    // straight to the logout dialog.
                    if (resp.code() == 200) {
                        String responseText = CryptoUtil.decrypt(resp.body());
                        CommonResponse commonResponse = JSON.parseObject(responseText, CommonResponse.class);
                        if (commonResponse != null) {
                            message = commonResponse.getMessage();
                            isOk = commonResponse.isFlag() && commonResponse.getCode().equals("200");
                        } else {
                            message = "";
                        }
                    }

                    if (isOk) {
                        showMessageAndLogout(message);
                    } else {
                        showToast(message, Gravity.CENTER);
                        // The user stays on the cancel step with the button re-enabled, so they
                        // can retry.
                        setCancelButtonEnabled(true);
                    }

                }
            });
        } catch (Exception e) {
            NetworkErrors.logException(e);
            setCancelButtonEnabled(true);
            showToast("");
        }
    }

    /**
     * Waits for the user to confirm the server message before signing out.
     */
    private void showMessageAndLogout(String message){
        showConfirmDialog((String) null, message, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                // Clears the remembered user name, then closes every tracked activity, logs out
                // and starts LoginActivity, in that order so the login screen is not among the
                // activities finished.
                prefs.putString("login_username", "");
                ActivityStack.finishAll();
                App.logout();
                openActivity(LoginActivity.class);
            }
        });
    }
}
