/*
 * Shows the crash report screen scheduled by CrashHandler. On creation it posts the log again,
 * encrypted, taken from the "CrashReport" intent extra. The decrypted server reply picks a success
 * or failure message for the tip text, and the restart and exit buttons stay hidden until some
 * result arrives. Restart opens SplashActivity in a new task and closes the tracked activities.
 * Exit, back, and the restart failure path end the process with System.exit.
 */
package com.obtanor.juhan.crash;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.obtanor.juhan.App;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.ActivityStack;
import com.obtanor.juhan.activity.SplashActivity;
import com.obtanor.juhan.model.CrashReportRequest;
import com.obtanor.juhan.model.FileResponse;
import com.obtanor.juhan.model.bean.LoginToken;
import com.obtanor.juhan.util.CryptoUtil;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.sdk.callback.ActivityCallback;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.net.http.callback.JsonCallback;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xhttp.okgo.request.PostRequest;
import com.obtanor.sdk.xutil.ApiUrlBuilder;
import com.obtanor.sdk.xutil.ToastUtil;

public class CrashReportActivity extends AppCompatActivity implements ActivityCallback {
    private TextView tipText;
    private Button exitButton;
    private Button restartButton;

    /**
     * Builds the same encrypted request as CrashHandler.uploadCrashLog, but takes the log from the
     * intent extra instead of a live buffer.
     */
    private void uploadCrashReport() {
        if (!isActivityAlive()) return;
        try {
            CrashReportRequest req = new CrashReportRequest();
            // Null when the activity was started without the extra; the request is then sent with
            // a null log.
            String logInfo = getIntent().getStringExtra("CrashReport");
            req.setLog(logInfo);
            LoginToken tk = App.getLoginToken();
            if (null != tk) {
                req.setCompanyId(tk.getCompanyId());
                req.setUserId(tk.getUserId());
            }
            String body = CryptoUtil.encrypt(JSON.toJSONString(req));
            // request url
            String url = ApiUrlBuilder.buildUrl("app.crashreport", body);

            PostRequest<String> postRequest = HttpClient.post(url);
            postRequest.upJson(body).execute(new JsonCallback() {
                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    // Lets the shared network error handling react first, then shows the failure
                    // text and the buttons through showResult.
                    NetworkErrors.handleResponse(CrashReportActivity.this, response, false);
                    showResult(false);
                }

                @Override
                public void onSuccess(Response<String> response) {
                    // An empty body or an empty decryption skips showResult, which leaves the tip
                    // text unchanged; the buttons still appear below.
                    if (!TextUtils.isEmpty(response.body())) {
                        String json = CryptoUtil.decrypt(response.body());
                        if (!TextUtils.isEmpty(json)) {
                            FileResponse fileResponse = JSON.parseObject(json, FileResponse.class);
                            if (null != fileResponse) {
                                // Counts as success only when the code is exactly the string
                                // "200".
                                boolean success = fileResponse.getCode().equals("200");
                                showResult(success);
                                if (!success && !TextUtils.isEmpty(fileResponse.getMessage())) {
                                    ToastUtil.show(CrashReportActivity.this, fileResponse.getMessage());
                                }
                            } else
                                showResult(false);
                        }
                    }
                    // Runs on every onSuccess path, so the buttons appear even when no message was
                    // set.
                    setButtonsVisible(true);
                }
            });
        } catch (Exception e) {
            // Any exception thrown while building or starting the request shows the failure text.
            showResult(false);
        }
    }

    /**
     * Closes tracked activities and this one, then clears the app's notifications. Failures while
     * clearing are ignored so that exit with status 1 always runs.
     */
    private void exitApp() {
        ActivityStack.finishAll();
        this.finish();
        NotificationManager mgr = null;
        try {
            Context cxt = App.getContext();
            mgr = (NotificationManager) cxt
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (null != mgr) mgr.cancelAll();
        } catch (Exception e) {
        }
        System.exit(1);
    }

    private void bindListeners() {
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartApplication();
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitApp();
            }
        });
    }

    private void initViews() {
        tipText = this.findViewById(R.id.txt_tip);

        exitButton = this.findViewById(R.id.btn_exit);
        restartButton = this.findViewById(R.id.btn_restart);
        String text = restartButton.getText().toString();
        // Appends the app name to whatever label the layout gives the button.
        restartButton.setText(text + this.getString(R.string.app_name));

        // Kept hidden until the upload produces a result.
        setButtonsVisible(false);
    }

    /**
     * If the launch throws, the activity closes and the process exits instead.
     */
    private void restartApplication() {
        try {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            ActivityStack.finishAll();
            finish();
        } catch (Exception e) {
            this.finish();
            System.exit(1);
            System.gc();
        }
    }

    /**
     * Activity is alive or not
     */
    public boolean isActivityAlive() {
        // isDestroyed exists only from API 17, so older devices check isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !isDestroyed() && !isFinishing();
        } else {
            return !isFinishing();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crash_report);
        try {
            initViews();
            bindListeners();
            // Must follow initViews, because the callbacks write to tipText and the buttons.
            uploadCrashReport();
        } catch (Exception e) {
            e.printStackTrace();
            showResult(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back exits with status 10. The method returns true for every key, so other keys are
        // consumed and do nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            System.gc();
            System.exit(10);
        }
        return true;
    }

    private void setButtonsVisible(boolean vis) {
        restartButton.setVisibility(vis ? View.VISIBLE : View.GONE);
        exitButton.setVisibility(vis ? View.VISIBLE : View.GONE);
    }

    /**
     * Every result, success or failure, also reveals the buttons.
     */
    private void showResult(boolean succ) {
        String txt = succ ? (
                "非常抱歉，程序发生了未知错误。\n错误信息已反馈成功 ^_^"
        ) : (
                "非常抱歉，程序发生了未知错误。\n错误信息反馈失败 (T_T)"
        );
        tipText.setText(txt);

        setButtonsVisible(true);
    }
}
