/*
 * Sets up the application process at start. onCreate stores the application context and
 * preferences, then runs a set-up task on a worker thread. Meanwhile the main thread initialises
 * the map SDK and location helpers, then blocks until the task ends. The task checks integrity,
 * picks server URLs, loads stored credentials and installs the crash handler, night mode, HTTP
 * client and push settings. Afterwards the static fields are shared state for the rest of the app,
 * and login and logout change the stored credentials and the Authorization header on the shared
 * HTTP client, so they need the set-up to have finished.
 */
package com.obtanor.juhan;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushNotifactionCallback;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.config.ServerUrls;
import com.obtanor.juhan.crash.CrashHandler;
import com.obtanor.juhan.util.AppSecurity;
import com.obtanor.juhan.util.LocationTracker;
import com.obtanor.juhan.util.LoginStore;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.juhan.util.ResourceCleaner;
import com.obtanor.juhan.model.bean.LoginToken;
import com.obtanor.juhan.service.GrayService;
import com.obtanor.juhan.service.LocationHelper;
import com.obtanor.juhan.service.TrackLocationHelper;
import com.obtanor.juhan.socket.udp.UdpUtil;
import com.obtanor.sdk.base.AppConfig;
import com.obtanor.sdk.dialog.ui.AppContextHolder;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.xhttp.okgo.cache.CacheMode;
import com.obtanor.sdk.xhttp.okgo.model.HttpHeaders;
import com.obtanor.sdk.xutil.PreferenceStore;
import com.obtanor.sdk.xutil.ThreadUtil;

import java.nio.charset.Charset;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;

public class App extends Application {

    /**
     * Set in onCreate; every static getter returns null until then, and logout needs it to reach
     * the notification service.
     */
    private static Context appContext;
    private static PreferenceStore prefs;
    private static LoginToken loginToken;
    /**
     * Value of the Authorization header: loaded from preferences ("" when none is stored),
     * replaced by login and set to null by logout.
     */
    private static String basicAuthorization;
    private static LocationHelper locationHelper;
    private static TrackLocationHelper trackLocationHelper;

    public static String appName = "巨函";
    /**
     * Created once by updateHeaders and handed to the HttpClient as common headers; login and
     * logout change entries in it and hand it over again.
     */
    private static HttpHeaders httpHeaders;
    private static HttpClient httpClient;

    public static Context getContext() { return appContext; }

    public static LocationHelper getLocationHelper() { return locationHelper; }

    public static LoginToken getLoginToken() { return loginToken; }

    public static PreferenceStore getPrefs() { return prefs; }

    public static TrackLocationHelper getTrackLocationHelper() { return trackLocationHelper; }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Must run before initHttpClient, because the default header set built there copies
     * basicAuthorization at that moment. On a fresh install the stored value is "", so the first
     * Authorization header is empty.
     */
    private void initAuthState() {
        basicAuthorization = prefs.getString("basic_authorization", "");
        loginToken = LoginStore.getLoginToken();
        AppSession.initCaches();
    }

    private void initHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Reads and writes may take up to 60 s and connecting up to 10 s. With retry count 0 and
        // NO_CACHE below, a failed request is neither repeated nor served from cache.
        builder.readTimeout(60000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(10000, TimeUnit.MILLISECONDS);
        // Builds the default headers without touching httpClient, which is still null here;
        // setCommonHeaders below needs them to exist.
        updateHeaders(null, null, true);
        HttpClient client = HttpClient.getInstance();
        client.init(this);
        client.setOkHttpClient(builder.build());
        client.setCacheMode(CacheMode.NO_CACHE);
        client.setCacheTime(-1L);
        client.setRetryCount(0);
        client.setCommonHeaders(httpHeaders);
        httpClient = client;
    }

    private void initServerUrls() {
        ServerUrls.configureServerUrls(AppConfig.environment);
    }

    private void applyNightMode() {
        // The night_mode flag defaults to false, so a device with no stored choice gets
        // MODE_NIGHT_NO rather than following the system.
        if (prefs.getBoolean("night_mode", false)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    private void initPushConfig() {
        XGPushConfig.enableOtherPush(getApplicationContext(), true);
        XGPushConfig.setMiPushAppId(getApplicationContext(), "YOUR_MIPUSH_APP_ID");
        XGPushConfig.setMiPushAppKey(getApplicationContext(), "YOUR_MIPUSH_APP_KEY");
        XGPushConfig.setMzPushAppId(this, "YOUR_MZPUSH_APP_ID");
        XGPushConfig.setMzPushAppKey(this, "YOUR_MZPUSH_APP_KEY");
        XGPushConfig.setOppoPushAppId(getApplicationContext(), "YOUR_OPPOPUSH_APP_ID");
        XGPushConfig.setOppoPushAppKey(getApplicationContext(), "YOUR_OPPOPUSH_APP_KEY");
        // The notification callback is registered only in the main process, and it ends with
        // doNotify for every notification it receives.
        if (AppSecurity.getProcessInfo(this).isMain()) {
            XGPushManager.setNotifactionCallback(new XGPushNotifactionCallback() {
                @Override
                public void handleNotify(XGNotifaction notification) {
                    notification.getTitle();
                    notification.getContent();
                    notification.getCustomContent();
                    notification.doNotify();
                }
            });
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            App.appContext = getApplicationContext();
            prefs = PreferenceStore.getInstance(App.appContext, "wth_cfg_wf");
            appName = appContext.getResources().getString(R.string.app_name);
            // Exceptions from the set-up are caught here and only logged, including ones thrown
            // inside the worker task and rethrown by get, so startup continues even if a step did
            // not complete.
            initAsync();
        } catch (Exception e) {
            NetworkErrors.logException(e);
        }
    }

    @Override
    public void onTerminate() {
        LocationTracker.stopTracking();
        ResourceCleaner.release();
        try {
            // The UDP connection is stopped only if a user is logged in and the shown_once_offline
            // flag is still false. GrayService is stopped in every case unless something before it
            // throws.
            if (prefs != null && !prefs.getBoolean("shown_once_offline", false)) {
                if (loginToken != null) {
                    UdpUtil.getInstance().stop();
                }
            }
            stopService(new Intent(appContext, GrayService.class));
        } catch (Exception e) {
        }
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        // Only TRIM_MEMORY_UI_HIDDEN, reported when the app's UI is no longer visible, clears the
        // session, and it passes false where logout passes true.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            AppSession.clearSession(false);
        }
        super.onTrimMemory(level);
    }

    public static void logout() {
        prefs.putString("login_token", "");
        prefs.putString("basic_authorization", "");
        prefs.putString("login_password", "");
        basicAuthorization = null;
        loginToken = null;
        // The key is non-empty, so the header is overwritten with "" rather than removed and the
        // headers are pushed to the client; this needs initHttpClient to have run.
        updateHeaders("Authorization", "", false);
        LocationTracker.stopTracking();
        ResourceCleaner.release();
        AppSession.clearSession(true);
        // Failures from the UDP stop or the notification service are swallowed so that
        // GrayService.stop still runs.
        try {
            UdpUtil.getInstance().stop();
            NotificationManager manager = (NotificationManager)
                    appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();
        } catch (Exception e) {}
        GrayService.stop();
        System.gc();
    }

    private void checkAppIntegrity() {
        // Runs first in the set-up task, so on failure nothing else is initialised before the
        // process exits.
        if (!AppSecurity.isIntact()) {
            AppSession.clearSession(true);
            try {
                // The task runs on a worker thread without a Looper, so one is prepared for the
                // Toast. The loop is quit after 2000 ms, letting System.exit follow once the
                // message has been visible.
                Looper.prepare();
                Toast.makeText(appContext, "应用程序遭到非法篡改，即将退出", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(Looper.myLooper()::quit, 2000);
                Looper.loop();
            } catch (Exception e) {
            }
            System.exit(0);
        }
        AppSecurity.init(appContext);
    }

    public static String getAppName() {
        return appName;
    }

    public void initAsync() throws Exception {
        // The steps run in this order on one worker thread. initAuthState must precede
        // initHttpClient, and initHttpClient must precede any login or logout.
        FutureTask<Void> setup = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
                checkAppIntegrity();
                initServerUrls();
                initAuthState();
                initCrashReporter();
                applyNightMode();
                initHttpClient();
                initPushConfig();
                AppContextHolder.init(App.appContext);
            }
        }, null);
        ThreadUtil.execute(setup);
        // Runs on the calling main thread while the task runs on the worker, so the two sets of
        // work overlap.
        initSdks(appContext);
        // The first screen reads the login state and sends requests: it waits for the set-up.
        setup.get();
    }

    protected void initCrashReporter() {
        CrashHandler.getInstance().init(appContext);
    }

    private void initSdks(Context context) {
        setLocationHelper(new LocationHelper(context));
        setTrackLocationHelper(new TrackLocationHelper(context));
        SDKInitializer.initialize(context);
        SDKInitializer.setCoordType(CoordType.GCJ02);
    }

    public static void setLocationHelper(LocationHelper locationHelper) {
        App.locationHelper = locationHelper;
    }

    public static void setTrackLocationHelper(TrackLocationHelper trackLocationHelper) {
        App.trackLocationHelper = trackLocationHelper;
    }

    public static void setLoginToken(LoginToken loginToken) {
        App.loginToken = loginToken;
    }

    public static void login(String username, String password) {
        // Credentials.basic builds "Basic " plus the Base64 of username:password in UTF-8; for
        // user a and password b that is "Basic YTpi". The value is stored so initAuthState
        // restores it on the next start.
        basicAuthorization = Credentials.basic(username, password, Charset.forName("UTF-8"));
        prefs.putString("basic_authorization", basicAuthorization);
        updateHeaders("Authorization", basicAuthorization, false);
    }

    // With init set, only the default headers are created and nothing is pushed to the client.
    private static void updateHeaders(String key, String val, boolean init) {
        // The default set is created only once. The Authorization value copied here is whatever
        // basicAuthorization holds at that moment, and later changes reach it only through calls
        // with init false.
        if (httpHeaders == null) {
            httpHeaders = new HttpHeaders();
            httpHeaders.put("platform", "1");
            httpHeaders.put("app", "juhan");
            httpHeaders.put("Authorization", basicAuthorization);
        }
        if (!init) {
            // A null or empty key skips the put, but the headers are still pushed to the client.
            if (!TextUtils.isEmpty(key)) {
                httpHeaders.put(key, val);
            }
            if (httpHeaders != null) {
                httpClient.setCommonHeaders(httpHeaders);
            }
        }
    }
}
