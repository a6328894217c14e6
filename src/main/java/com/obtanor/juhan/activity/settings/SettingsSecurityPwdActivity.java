/*
 * Lets a signed-in user change their password: the account name from the stored login token is
 * shown, the new-password field is rated for strength on every edit, and the save button runs
 * submit. submit checks the three fields in a fixed order, hashes both passwords, encrypts the
 * JSON request and posts it. The async callback decrypts the reply and resets the button. On
 * success it calls savePassword to log in again and update the stored token, then closes the
 * screen. Every save attempt changes the button's enabled state, text and background only through
 * setButtonState.
 */
package com.obtanor.juhan.activity.settings;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obtanor.juhan.App;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.BaseActivity;
import com.obtanor.juhan.activity.FindPwdActivity;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.config.AppGlobals;
import com.obtanor.juhan.util.CryptoUtil;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.model.PwdResetRequest;
import com.obtanor.juhan.model.bean.LoginToken;
import com.obtanor.sdk.crypto.PasswordHasher;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.net.http.callback.JsonCallback;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xhttp.okgo.request.PostRequest;
import com.obtanor.sdk.xutil.ApiUrlBuilder;
import com.obtanor.sdk.xutil.CipherUtil;
import com.obtanor.sdk.xutil.MaskUtil;

public class SettingsSecurityPwdActivity extends BaseActivity {
    /**
     * Plain login name, decrypted from the token in loadAccount; submit rejects any new password
     * that contains it.
     */
    private String accountName;
    /**
     * Latest strength score of the new-password text, recomputed by the TextWatcher on each edit
     * and compared with 60 in submit.
     */
    private int pwdStrength;
    private TextView tvAccount;
    private EditText etOldPwd;
    private EditText etNewPwd;
    private EditText etNewPwdConfirm;
    private Button btnSave;
    private TextView tvNewPwd;
    private TextView tvPwdTip;
    private TextView tvForgotPwd;

    private void initView() {
        setupToolbarById(R.id.toolbar, getString(R.string.settings_security_pwd));
        tvAccount = (TextView) findViewById(R.id.tv_account);
        etOldPwd = (EditText) findViewById(R.id.et_oldpwd);
        etNewPwd = (EditText) findViewById(R.id.et_newpwd);
        etNewPwdConfirm = (EditText) findViewById(R.id.et_newpwd_confirm);
        btnSave = (Button) findViewById(R.id.btn_save);
        tvNewPwd = (TextView) findViewById(R.id.tv_newpwd);
        tvPwdTip = (TextView) findViewById(R.id.tv_pwdtip);
        tvForgotPwd = (TextView) findViewById(R.id.tv_forgot_pwd);
    }

    private void submit() {
        try {
            // loginToken comes from BaseActivity; without it there is no company or user id for
            // the request, so nothing is sent.
            if (loginToken == null) {
                showToast("获取配置数据失败", Gravity.BOTTOM);
                return;
            }
            final String oldPwd = etOldPwd.getText().toString();
            final String newPwd = etNewPwd.getText().toString();
            String confirmPwd = etNewPwdConfirm.getText().toString();
            // Checks run top to bottom and only the first one that fails shows a toast. Example:
            // old 'x' and new 'abc' give the length message even if the confirmation is empty,
            // because length is checked first.
            if (TextUtils.isEmpty(oldPwd)) {
                showToast("请输入原密码", Gravity.CENTER);
            } else if (TextUtils.isEmpty(newPwd)) {
                showToast("请输入新密码", Gravity.CENTER);
            } else if (newPwd.length() < 8 || newPwd.length() > 16) {
                showToast("密码必须8-16位", Gravity.CENTER);
            } else if (pwdStrength < 60) {
                showMessageToast(String.format("密码强度不够，%s", new Object[]{tvPwdTip.getText()}), Gravity.BOTTOM);
            } else if (TextUtils.isEmpty(confirmPwd)) {
                showToast("请再次填写确认新密码", Gravity.CENTER);
            } else if (!newPwd.equals(confirmPwd)) {
                showToast("两次输入的新密码不一致", Gravity.CENTER);
            } else if (newPwd.contains(accountName)) {
                showToast("密码不能包含登录帐号信息", Gravity.CENTER);
            } else {
                // The keyboard is hidden and the button switched to its disabled saving state
                // before the request, so a second tap cannot send a duplicate while this one is in
                // flight.
                hideKeyboard(etNewPwdConfirm);
                setButtonState(false, true);
                try {
                    PwdResetRequest pwdResetRequest = new PwdResetRequest();
                    pwdResetRequest.setCompanyId(loginToken.getCompanyId());
                    pwdResetRequest.setUserId(loginToken.getUserId());
                    // Both passwords leave as PasswordHasher hashes, inside a JSON body that is
                    // then encrypted as a whole.
                    pwdResetRequest.setOldPwd(PasswordHasher.hash(oldPwd));
                    pwdResetRequest.setNewPwd(PasswordHasher.hash(newPwd));
                    // The same encrypted string is passed to ApiUrlBuilder for the 'user.pwd' URL
                    // and uploaded as the JSON body; the callback runs later, after submit has
                    // returned.
                    final String encrypt = CryptoUtil.encrypt(JSON.toJSONString(pwdResetRequest));
                    ((PostRequest) HttpClient.post(ApiUrlBuilder.buildUrl("user.pwd", encrypt)).upJson(encrypt)).execute(new JsonCallback() {

                        @Override
                        public void onSuccess(Response<String> httpResponse) {
                            // success stays false for an empty body, a body that decrypts to empty
                            // text, or a null parse result; in those cases no toast is shown and
                            // only the button is re-enabled.
                            boolean success = false;
                            if (!TextUtils.isEmpty(httpResponse.body())) {
                                String decrypt = CryptoUtil.decrypt(httpResponse.body());
                                if (!TextUtils.isEmpty(decrypt)) {
                                    CommonResponse commonResponse = (CommonResponse) JSON.parseObject(decrypt, CommonResponse.class);
                                    if (commonResponse != null) {
                                        // The server must report both flag true and code "200"; if
                                        // either fails, the server's message is shown after the
                                        // failure prefix.
                                        if (!commonResponse.isFlag() || !commonResponse.getCode().equals("200")) {
                                            SettingsSecurityPwdActivity.this.showToast("设置失败，" + commonResponse.getMessage(), Gravity.CENTER);
                                        } else {
                                            success = true;
                                        }
                                    }
                                }
                            }
                            // On failure this re-enables the button; on success it leaves it
                            // disabled and grey while the screen finishes, so it cannot be pressed
                            // again.
                            SettingsSecurityPwdActivity.this.setButtonState(!success, false);
                            // The screen closes once the server accepted the change, also when the
                            // local re-login or token save fails (savePassword logs that).
                            if (success) {
                                SettingsSecurityPwdActivity.this.savePassword(newPwd);
                                SettingsSecurityPwdActivity.this.showToast("设置成功", Gravity.CENTER);
                                SettingsSecurityPwdActivity.this.finish();
                            }
                        }

                        @Override
                        public void onError(Response<String> httpResponse) {
                            super.onError(httpResponse);
                            // On network or HTTP errors the button is re-enabled first, then
                            // NetworkErrors shows the error at screen centre.
                            SettingsSecurityPwdActivity.this.setButtonState(true, false);
                            NetworkErrors.handleResponse(SettingsSecurityPwdActivity.this, httpResponse, false, Gravity.CENTER);
                        }
                    });
                } catch (Exception e) {
                    // A failure while building or sending the request restores the button here and
                    // rethrows to the outer catch, which restores it again and drops the error
                    // without any toast.
                    setButtonState(true, false);
                    throw e;
                }
            }
        } catch (Exception e2) {
            setButtonState(true, false);
        }
    }

    private void loadAccount() {
        LoginToken token = loginToken;
        if (token != null) {
            // The login name is stored encrypted in the token and decrypted through AppSession;
            // with no token, accountName stays null and tvAccount keeps its layout text.
            accountName = AppSession.decryptText(token.getLoginName());
            tvAccount.setText(accountName);
        }
    }

    private void bindListeners() {
        etNewPwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Runs on every character change, so pwdStrength matches the current text when
                // submit reads it; tvNewPwd's colour follows the level from MaskUtil.
                SettingsSecurityPwdActivity.this.pwdStrength = MaskUtil.getPasswordStrength(charSequence.toString());
                SettingsSecurityPwdActivity.this.tvNewPwd.setTextColor(MaskUtil.getTextColorByLevel(SettingsSecurityPwdActivity.this, SettingsSecurityPwdActivity.this.pwdStrength));
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        tvForgotPwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SettingsSecurityPwdActivity.this.openActivity(FindPwdActivity.class);
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SettingsSecurityPwdActivity.this.submit();
            }
        });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_settings_security_pwd);
        // Views must be found before loadAccount writes tvAccount and before listeners are
        // attached. Any exception is logged and the screen stays open.
        try {
            initView();
            loadAccount();
            bindListeners();
        } catch (Exception e) {
            NetworkErrors.logException(e);
        }
    }

    // Logs in again with the new password and stores it in the local login token.
    private boolean savePassword(String password) {
        // Returns false when any step throws; submit closes the screen all the same, since the
        // server already has the new password.
        boolean result = true;
        try {
            // The app first logs in again with the new password's hash and the stored username.
            // That name is read from prefs and passed through the key-type-1 decrypt, the
            // re-encrypt and the CipherUtil decrypt. If login throws, the token is left unchanged.
            App.login(CipherUtil.decrypt(CryptoUtil.encrypt(CryptoUtil.decryptWithKeyType(prefs.getString("login_username", ""), 1)).getBytes()), PasswordHasher.hash(password));
            // The token keeps the plain new password, not the hash sent to the server. It is
            // wrapped in AppGlobals.tokenPrefix and tokenSuffix, encrypted with key type 1 and
            // then passed through CipherUtil.decrypt.
            loginToken.setPassword(CipherUtil.decrypt(CryptoUtil.encryptWithKeyType(AppGlobals.tokenPrefix + password + AppGlobals.tokenSuffix, 1).getBytes()));
            AppSession.saveLoginToken(loginToken);
            return result;
        } catch (Exception e) {
            NetworkErrors.logException(e);
            result = false;
            return result;
        }
    }

    /**
     * HIDE_NOT_ALWAYS hides the soft keyboard only if the user did not open it explicitly.
     */
    private void hideKeyboard(EditText editText) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    // While saving, the button is always disabled and shows the progress text.
    private void setButtonState(boolean enabled, boolean saving) {
        if (saving) {
            enabled = false;
        }
        try {
            btnSave.setEnabled(enabled);
            // The text is the progress label while saving and the btn_set string otherwise; the
            // enabled flag alone picks the accent background or light grey. Exceptions from these
            // view calls are ignored.
            btnSave.setText(saving ? "正在设置..." : getResources().getString(R.string.btn_set));
            if (enabled) {
                btnSave.setBackgroundResource(R.drawable.bg_button_accent);
            } else {
                btnSave.setBackgroundColor(Color.LTGRAY);
            }
        } catch (Exception e) {
        }
    }
}
