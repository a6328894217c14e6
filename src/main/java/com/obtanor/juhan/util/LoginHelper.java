/*
 * Runs one sign-in. login passes the account and password hash to App.login and posts the
 * encrypted account name to "user.login". On the asynchronous reply it decrypts and checks the
 * result, saves the token through saveLogin and reports to the caller's Handler. Each outcome is
 * reported as one handler message.
 */
package com.obtanor.juhan.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.obtanor.juhan.App;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.config.AppGlobals;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.model.bean.LoginToken;
import com.obtanor.sdk.crypto.PasswordHasher;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.net.http.callback.JsonCallback;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xutil.ApiUrlBuilder;
import com.obtanor.sdk.xutil.CipherUtil;

/**
 * Signs a user in: the account and the hash of the password become the Basic authorization of
 * every request, the server's "user.login" reply becomes the stored login token.
 */
public class LoginHelper {

    /**
     * Reports to the handler: what 1 when signed in, what -1 with the reason as obj otherwise.
     */
    public static void login(final Context context, final String username, final String password, final Handler handler) {
        try {
            // Only the hash goes to App; the plain password is kept for saveLogin.
            App.login(username, PasswordHasher.hash(password));
            String data = CryptoUtil.encrypt(username);
            // The same encrypted account name is used both to build the URL and as the JSON body.
            HttpClient.post(ApiUrlBuilder.buildUrl("user.login", data)).upJson(data).execute(new JsonCallback() {
                @Override
                public void onError(Response<String> response) {
                    handler.sendMessage(handler.obtainMessage(-1, NetworkErrors.getErrorMessage(context, response)));
                }

                @Override
                public void onSuccess(Response<String> response) {
                    // Reported unless the login succeeds or the server supplies its own message.
                    String message = "登录失败，请稍后重试";
                    try {
                        // An empty body skips parsing and leaves reply null, so the default
                        // message is reported.
                        CommonResponse reply = TextUtils.isEmpty(response.body()) ? null
                                : JSON.parseObject(CryptoUtil.decrypt(response.body()), CommonResponse.class);
                        // Success needs all four: a reply, its flag set, the code "200" as text,
                        // and a non-null result.
                        if (reply != null && reply.isFlag() && "200".equals(reply.getCode()) && reply.getResult() != null) {
                            // The result arrives as a generic JSON value, so it is written back to
                            // JSON and parsed again as a LoginToken.
                            LoginToken token = JSON.parseObject(JSON.toJSONString(reply.getResult()), LoginToken.class);
                            saveLogin(context, username, password, token);
                            handler.sendEmptyMessage(1);
                            return;
                        }
                        if (reply != null && !TextUtils.isEmpty(reply.getMessage())) {
                            message = reply.getMessage();
                        }
                    } catch (Exception e) {
                        // Failures while decrypting, parsing or saving are only logged, and the
                        // caller gets the default message.
                        NetworkErrors.logException(e);
                    }
                    handler.sendMessage(handler.obtainMessage(-1, message));
                }
            });
        } catch (Exception e) {
            NetworkErrors.logException(e);
            // Failures before the request is sent, such as in hashing or encryption, report the
            // exception's message, which may be null.
            handler.sendMessage(handler.obtainMessage(-1, e.getMessage()));
        }
    }

    /**
     * Keeps the token with this device's id and the password as the login screen reads it back,
     * the account name, and a login valid for 7 days; a new login ends an earlier forced offline.
     */
    private static void saveLogin(Context context, String username, String password, LoginToken token) throws Exception {
        // Key type 1 is CipherCore's default, so this equals CryptoUtil.encrypt(username).
        token.setLoginName(CryptoUtil.encryptWithKeyType(username, 1));
        token.setDeviceId(AppSession.getDeviceId(context));
        token.setPassword(CipherUtil.decrypt(CryptoUtil.encryptWithKeyType(AppGlobals.tokenPrefix + password + AppGlobals.tokenSuffix, 1).getBytes()));
        AppSession.saveLoginToken(token);
        App.getPrefs().putString("login_username", CryptoUtil.encryptWithKeyType(username, 1));
        App.getPrefs().putString("login_password", token.getPassword());
        App.getPrefs().putBoolean("shown_once_offline", false);
        LoginStore.setExpiryFromNow(7);
    }
}
