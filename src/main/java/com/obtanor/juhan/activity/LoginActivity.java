/*
 * Signs the user in by username and password, either automatically on start when App holds a login
 * token or when the user taps the login button or presses a keyboard action. Credentials live in
 * the username and password fields, refreshed from the inputs by checkInput and handed to
 * LoginHelper.login together with messageHandler. That handler gets what -1 for failure, which
 * unlocks the form, or what 1 for success, which fires a background login.prepare request,
 * initializes AppSession and switches to MainActivity. setLoadingState locks the form while a
 * request runs and unlocks it afterwards.
 */
package com.obtanor.juhan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.alibaba.fastjson.JSON;
import com.obtanor.juhan.App;
import com.obtanor.juhan.R;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.config.AppGlobals;
import com.obtanor.juhan.model.UserInfoRequest;
import com.obtanor.juhan.util.CryptoUtil;
import com.obtanor.juhan.util.LoginHelper;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.xutil.ApiUrlBuilder;
import com.obtanor.sdk.xutil.CipherUtil;
import com.obtanor.sdk.xutil.KeyboardUtil;
import com.obtanor.sdk.xutil.StatusBarUtil;
import com.obtanor.sdk.xutil.ThreadUtil;

import java.io.IOException;

/**
 * A login screen that offers login via username/password.
 */
public class LoginActivity extends BaseActivity {
    private AppCompatEditText usernameInput, passwordInput;
    private ProgressBar progressBar;
    private Button btnLogin;
    private TextView tvRegister, tvFindPwd;

    /**
     * Shared by checkInput and login: the values sent are whatever was last copied here, not read
     * from the inputs at send time.
     */
    private String username, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        StatusBarUtil.setColor(this, R.color.lightGray, 24);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        btnLogin = (Button) findViewById(R.id.btn_login);
        usernameInput = (AppCompatEditText) findViewById(R.id.username);
        passwordInput = (AppCompatEditText) findViewById(R.id.password);
        tvRegister = (TextView) findViewById(R.id.tvRegister);
        tvFindPwd = (TextView) findViewById(R.id.tvFindPwd);

        try {
            // prefs is an inherited field; the stored username is decrypted with key type 1 and a
            // null result becomes empty.
            username = CryptoUtil.decryptWithKeyType(prefs.getString("login_username", ""), 1);
            if (username == null) {
                username = "";
            }
            loginToken = App.getLoginToken();
            // With a stored token, the saved password is recovered, stripped of
            // AppGlobals.tokenPrefix and tokenSuffix, shown in the form and used to log in without
            // a tap.
            if (loginToken != null) {
                password = CryptoUtil.decryptWithKeyType(CipherUtil.encryptToString(loginToken.getPassword().getBytes()), 1);
                if (password == null) {
                    password = "";
                }
                password = password.replace(AppGlobals.tokenPrefix, "");
                password = password.replace(AppGlobals.tokenSuffix, "");

                usernameInput.setText(username);
                passwordInput.setText(password);
                usernameInput.setSelection(username.length());
                passwordInput.setSelection(password.length());

                // The automatic login runs before the editor and click listeners below are
                // attached.
                login();
            } else {
                // password is still null here on first creation, so it is filled from the password
                // input.
                if (TextUtils.isEmpty(password)) {
                    password = passwordInput.getText().toString();
                }
                if (!TextUtils.isEmpty(username)) {
                    usernameInput.setText(username);
                    usernameInput.setSelection(username.length());
                }
            }
        } catch (Exception e) {
            // Any failure while restoring credentials is shown as a toast, and the rest of the
            // setup still runs.
            showToast(e.toString());
        }
        usernameInput.setImeOptions(EditorInfo.IME_ACTION_GO);
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_GO);
        usernameInput.setOnEditorActionListener(editorActionListener);
        passwordInput.setOnEditorActionListener(editorActionListener);

        setClickListeners();
    }

    private void setClickListeners() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Controls are locked before validation and unlocked again if checkInput fails, so
                // an accepted login stays locked until messageHandler answers.
                setLoadingState(false);
                if (!checkInput()) {
                    setLoadingState(true);
                    return;
                }

                login();
            }
        });
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(RegisterActivity.class);
            }
        });
        tvFindPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(FindPwdActivity.class);
            }
        });
    }

    /**
     * 隐藏键盘，按软键盘的前往或完成键时触发登录
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // The keyboard is hidden for every editor action, not only GO and DONE.
            KeyboardUtil.hideKeyboard(LoginActivity.this);
            // 软键盘的前往键
            if (actionId == EditorInfo.IME_ACTION_GO) {
                btnLogin.performClick();
                return true;
            }
            // 软键盘的完成键
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                btnLogin.performClick();
            }
            return false;
        }
    };

    /**
     * 用当前用户名和密码发起登录，结果通过 messageHandler 返回
     */
    private void login() {
        LoginHelper.login(this, username, password, messageHandler);
    }

    /**
     * 在后台线程发送 login.prepare 请求
     */
    private void sendLoginPrepare() {
        // Reloads the token if none is set; the request needs its user and company ids.
        if (loginToken == null) {
            loginToken = App.getLoginToken();
        }

        UserInfoRequest requestObject = new UserInfoRequest();
        requestObject.setUserId(loginToken.getUserId());
        requestObject.setCompanyId(loginToken.getCompanyId());
        String requestJson = JSON.toJSONString(requestObject);
        String encryptRequest = CryptoUtil.encrypt(requestJson);
        final String url = ApiUrlBuilder.buildUrl("login.prepare", encryptRequest);
        // Sent on a background thread, and the response is closed unread, so its outcome never
        // affects navigation.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient.post(url).upJson(encryptRequest).execute().close();
                } catch (IOException io) {
                    NetworkErrors.logException(io);
                }
            }
        });
    }

    /**
     * 登陆成功后跳转
     */
    private void onLoginSuccess() {// 登陆成功后从这儿开始
        try {
            // login.prepare runs independently; initCaches and setInitialized(true) complete
            // before MainActivity starts.
            sendLoginPrepare();

            AppSession.initCaches();
            AppSession.setInitialized(true);
            final Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("push_token", true);
            startActivity(intent);
            // finish removes the login screen from the back stack after MainActivity is launched.
            finish();
        } catch (Exception e) {
            // Any failure here unlocks the form and shows the message centered.
            setLoadingState(true);
            showToast(e.getMessage(), Gravity.CENTER);// 中间显示错误信息
        }
    }

    /**
     * 校验用户名和密码是否已填写
     */
    private boolean checkInput() {
        // The username is trimmed, but the password is kept exactly as typed.
        username = usernameInput.getText().toString().trim();
        password = passwordInput.getText().toString();

        // Clearing both first lets requestFocus below move to whichever field is empty, checking
        // the username first.
        usernameInput.clearFocus();
        passwordInput.clearFocus();

        if (TextUtils.isEmpty(username)) {
            usernameInput.requestFocus();
            showToast("", Gravity.CENTER);
            return false;
        }

        if (TextUtils.isEmpty(password)) {
            passwordInput.requestFocus();
            showToast("", Gravity.CENTER);
            return false;
        }
        return true;
    }

    /**
     * 返回键不退出，改为转入后台运行
     */
    @Override
    public void onBackPressed() {
        showToast(getResources().getString(R.string.app_name)+"进入后台运行");
        // super is not called, so back never finishes this activity; the whole task moves to the
        // background instead.
        moveTaskToBack(true);// 将应用转至后台运行
        return;
    }

    /**
     * 根据登录状态控制登录按钮及输入框可否点击
     */

    private void setLoadingState(boolean loggingIn) {
        // true unlocks the form, hides the progress bar and restores the login label and accent
        // background; false locks everything and shows the progress bar.
        tvRegister.setEnabled(loggingIn);
        tvFindPwd.setEnabled(loggingIn);

        usernameInput.setEnabled(loggingIn);
        passwordInput.setEnabled(loggingIn);

        btnLogin.setEnabled(loggingIn);
        progressBar.setVisibility(loggingIn ? View.GONE : View.VISIBLE);
        btnLogin.setText(loggingIn ? getString(R.string.action_login) : "");
        if (loggingIn) {
            btnLogin.setBackgroundResource(R.drawable.bg_button_accent);
        } else {
            btnLogin.setBackgroundResource(R.drawable.bg_button_disabled);
        }
    }

    /**
     * Passed to LoginHelper.login; any what other than -1 or 1 is ignored.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1: // Failure
                    setLoadingState(true);
                    // A failure without obj unlocks the form without showing a message.
                    if (msg.obj != null) {
                        showToast(msg.obj.toString(), Gravity.BOTTOM);
                    }
                    break;

                case 1: // Success
                    onLoginSuccess();
                    break;
            }
        }
    };
}
