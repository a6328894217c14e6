/*
 * Decides which screen follows the splash. A relaunch brought to front just finishes, a false
 * first-launch flag opens WelcomeActivity, and a missing loginToken goes straight to the login
 * screen. Otherwise it auto-logs in through LoginHelper, whose result arrives as a message to
 * StartupCallback. Success starts a background preload and schedules navigate so that at least
 * splashDelay passes since startTime, and navigate then opens the main or login screen, possibly
 * after a dialog. handler is shared by these steps, and onDestroy releases it.
 */
package com.obtanor.juhan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.intro.WelcomeActivity;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.config.AppGlobals;
import com.obtanor.juhan.util.CryptoUtil;
import com.obtanor.juhan.util.LoginHelper;
import com.obtanor.juhan.util.LoginStore;
import com.obtanor.sdk.callback.ConfirmCallback;
import com.obtanor.sdk.xutil.CipherUtil;

/**
 *  启动画面
 */
public class SplashActivity extends BaseActivity {

    /**
     * Minimum time in milliseconds, counted from startTime, before navigate runs after a
     * successful login.
     */
    private int splashDelay = 2500;
    /**
     * Building the Handler with StartupCallback routes the login messages from LoginHelper to that
     * class.
     */
    private Handler handler = new Handler(new StartupCallback());
    private Runnable navigateRunnable;
    private AlertDialog timeoutDialog;
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launched again while the task already exists (FLAG_ACTIVITY_BROUGHT_TO_FRONT)
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        navigateRunnable = new Runnable() {
            @Override
            public void run() {
                navigate();
            }
        };
        
        // navigate sets this flag to true on the logged-in path. While it is false, the welcome
        // screen is shown instead of the splash flow.
        if (!LoginStore.isFirstLaunched()) {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
            return;
        }
        
        if (loginToken == null) {
            launchScreen(false);
        } else {
            // startTime is set only on this path, and scheduleNavigation() measures the elapsed time
            // from it.
            startTime = System.currentTimeMillis();
            autoLogin();
        }
    }
    
    @Override
    protected void onDestroy() {
        if (timeoutDialog != null) {
            timeoutDialog.dismiss();
            timeoutDialog = null;
        }
        
        // Removing queued callbacks also drops a delayed navigateRunnable, so navigate cannot
        // start activities after destroy.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        
        super.onDestroy();
    }

    // The back key is swallowed on the splash screen
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes later getIntent() calls return the latest launch intent.
        setIntent(intent);
    }

    private void autoLogin() {
        if (loginToken != null) {
            // The username is decrypted from prefs with key type 1, and a null result becomes an
            // empty string.
            String username = CryptoUtil.decryptWithKeyType(prefs.getString("login_username", ""), 1);
            if (username == null) {
                username = "";
            }

            // The token's password is encoded with CipherUtil and then passed through
            // decryptWithKeyType with key type 1, and a null result becomes an empty string.
            String password = CryptoUtil.decryptWithKeyType(CipherUtil.encryptToString(loginToken.getPassword().getBytes()), 1);
            if (password == null) {
                password = "";
            }

            // String.replace removes every occurrence of the prefix and suffix, not only those at
            // the ends.
            String token = password.replace(AppGlobals.tokenPrefix, "")
                    .replace(AppGlobals.tokenSuffix, "");
            LoginHelper.login(this, username, token, this.handler);
        }
    }

    /**
     * The preload runs in parallel and navigation does not wait for it. Example: if login returns
     * 1000 ms after startTime, navigate is posted with a delay of 2500 − 1000 = 1500 ms; if it
     * returns after 3000 ms, it is posted at once.
     */
    private void scheduleNavigation() {
        new PreloadTask().execute(new Void[0]);
        long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed < splashDelay) {
            handler.postDelayed(navigateRunnable, splashDelay - elapsed);
        } else {
            handler.post(navigateRunnable);
        }
    }

    private void navigate() {
        long expiryMillis = LoginStore.getLoginExpirationMillis();
        // Integer division truncates to whole days. For example, 129600000 ms (1.5 days) gives 1
        // and 43200000 ms gives 0.
        long days = expiryMillis / 86400000L;
        
        // All five conditions must hold for the session to count as logged in.
        boolean isLoggedIn = expiryMillis > 0L 
                && loginToken != null 
                && loginToken.getCompanyId() > 0L 
                && loginToken.getUserId() > 0L 
                && !TextUtils.isEmpty(loginToken.getPassword());
        
        if (isLoggedIn) {
            // When the value is under one day's worth of milliseconds, the expiry is pushed out to
            // 7 days before entering the main screen.
            if (days < 1L) {
                LoginStore.setExpiryFromNow(7);
            }
            LoginStore.setFirstLaunched(true);
            launchScreen(true);
            return;
        }

        String savedPassword = prefs.getString("login_password", "");
        // A saved password with the first-launch flag set shows the timeout dialog, and the login
        // screen opens only after OK is pressed.
        if (!TextUtils.isEmpty(savedPassword) && LoginStore.isFirstLaunched()) {
            showTimeoutDialog(new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    launchScreen(false);
                }
            });
        } else {
            launchScreen(false);
        }
    }

    /**
     * The logged-out path clears the saved password, token and authorization entries before
     * opening the login screen. NEW_TASK together with CLEAR_TASK starts a fresh task, so the
     * splash and any older activities do not remain.
     */
    private void launchScreen(boolean isLoggedIn) {
        Intent intent;
        if (isLoggedIn) {
            intent = new Intent(this, MainActivity.class);
        } else {
            prefs.putString("login_password", "");
            prefs.putString("login_token", "");
            prefs.putString("basic_authorization", "");
            intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        AppSession.setInitialized(true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startIntent(intent);
        finish();
    }

    private void showTimeoutDialog(final ConfirmCallback callback) {
        // The dialog is built once and reused. Since it cannot be cancelled, only OK closes it,
        // and the callback runs before the dismiss.
        if (timeoutDialog == null) {
            timeoutDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.dlg_info))
                    .setCancelable(false)
                    .setMessage(getString(R.string.timeout_login))
                    .setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (callback != null) {
                                callback.onConfirm();
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }).create();
        }
        
        if (!timeoutDialog.isShowing()) {
            timeoutDialog.show();
        }
    }
    
    /**
     * Calls AppSession.fetchBaseData(null) on a worker thread, and its result is not used.
     */
    private class PreloadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            AppSession.fetchBaseData(null);
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
    
    // Login result: 1 = success, -1 = failure
    private class StartupCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // A login reply after onDestroy, which released the handler, starts nothing.
            if (handler == null) {
                return true;
            }
            // Messages with any other what value are ignored but still reported as handled.
            switch (msg.what) {
                case -1: {
                    launchScreen(false);
                    break;
                }
                case 1: {
                    scheduleNavigation();
                    break;
                }
            }
            return true;
        }
    }
}
