/*
 * Installs itself as the process-wide uncaught exception handler. For a throwable with a non-null
 * localized message, it shows a toast on a helper thread, builds a text crash log (time, logged-in
 * user, build fields, stack trace) and posts it encrypted to the crash report endpoint. A failed
 * post leaves the log in an app-private .xcr Properties file, which uploadPendingCrashFiles sends
 * later. Afterwards restartApp bumps a preference counter, waits, schedules CrashReportActivity
 * through AlarmManager with the log as an extra, and kills the process. The singleton's crashLog,
 * crashProperties and context are shared across these steps, and init must run before any crash.
 */
package com.obtanor.juhan.crash;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obtanor.juhan.App;
import com.obtanor.juhan.activity.ActivityStack;
import com.obtanor.juhan.model.CrashReportRequest;
import com.obtanor.juhan.model.bean.LoginToken;
import com.obtanor.juhan.util.CryptoUtil;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.net.http.callback.JsonCallback;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xhttp.okgo.request.PostRequest;
import com.obtanor.sdk.xutil.ApiUrlBuilder;
import com.obtanor.sdk.xutil.PreferenceStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Global uncaught exception handler: collects a crash log, reports it and
 * schedules the crash report screen before the process is killed.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Accumulates every section that buildCrashLog appends and is never cleared, so a second call
     * in the same process adds to the earlier text.
     */
    StringBuilder crashLog = new StringBuilder();
    private boolean toastShown;
    private Context context;
    /**
     * Holds the single "CrashLog" entry that saveCrashFile writes to disk.
     */
    private Properties crashProperties = new Properties();
    /**
     * The handler that was installed before init, used only for throwables that handleException
     * declines.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Created eagerly when the class loads, so the constructor takes its context from App until
     * init replaces it.
     */
    private static CrashHandler instance = new CrashHandler();

    private CrashHandler() {
        // The field has no initializer, so this check is true on construction.
        if (context == null) {
            context = App.getContext();
        }
    }

    private int getCrashCount() {
        // Defaults to 0 when the counter has never been written.
        int val = getPrefs().getInt("crash_report", 0);
        return val;
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }

        return instance;
    }

    private PreferenceStore getPrefs() {
        // Falls back to a store opened by name through the held context when App supplies none.
        PreferenceStore prefs = App.getPrefs();
        if (null == prefs) {
            prefs = PreferenceStore.getInstance(context, "wth_cfg_wf");
        }
        return prefs;
    }

    private void restartApp() {
        try {
            // The counter is raised before the wait; an interrupted sleep is ignored and
            // scheduling still goes ahead.
            incrementCrashCount();
            Thread.sleep(3000);
        } catch (InterruptedException e) {
        }

        try {
            Intent crashReporter = new Intent(context.getApplicationContext(), CrashReportActivity.class);
            // NEW_TASK is needed because the launch does not start from an activity.
            crashReporter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            crashReporter.putExtra("CrashReport", crashLog.toString());

            int flags = PendingIntent.FLAG_ONE_SHOT;
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context.getApplicationContext(),
                    0, crashReporter, flags);
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The alarm fires one second after scheduling, by which point this process has been
            // killed, so the report screen opens in a new process.
            mgr.set(AlarmManager.RTC,
                    System.currentTimeMillis() + 1000, pendingIntent);
        } catch (Exception e) {
        } finally {
            // Runs in finally, so the process ends even if building the intent or scheduling
            // throws.
            ActivityStack.finishAll();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
            System.gc();
        }
    }

    private void incrementCrashCount() {
        int count = getCrashCount();
        // Wraps instead of overflowing: 0 becomes 1, 5 becomes 6, and Integer.MAX_VALUE becomes 1
        // rather than a negative number.
        if (count < Integer.MAX_VALUE) {
            count += 1;
        } else {
            count = 1;
        }

        getPrefs().putInt("crash_report", count);
    }

    private void showToast() {
        if (toastShown) {
            return;
        }

        // The toast gets its own thread with a prepared Looper, because the crashing thread may be
        // the main thread, which will not loop again. Looper.loop blocks this thread until the
        // process dies.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Looper.prepare();
                    Toast toast = Toast.makeText(context, "(T_T) 程序出错了，即将退出", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    Looper.loop();

                    toastShown = true;
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Returns the file name, such as "crash-<millis>.xcr", or null if opening or writing fails for
     * any reason.
     */
    private String saveCrashFile() {
        try {
            long timestamp = System.currentTimeMillis();
            final String fileName = "crash-" + timestamp + ".xcr";
            FileOutputStream trace = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // Writes the CrashLog entry in escaped Properties format, under an empty comment line
            // and a timestamp line.
            crashProperties.store(trace, "");
            trace.flush();
            trace.close();

            return fileName;
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handled is false only when ex has a null localized message.
        boolean handled = handleException(ex);

        // With no previous handler, even an unhandled throwable ends in restartApp.
        if (defaultHandler != null && !handled) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            restartApp();
        }
    }

    private boolean handleException(Throwable ex) {
        if (ex == null) {
            // A null throwable counts as handled with no log built, so the report screen receives
            // whatever crashLog already holds.
            return true;
        }

        if (ex.getLocalizedMessage() == null) {
            return false;
        }

        showToast();
        buildCrashLog(ex);
        // The upload runs during restartApp's wait; restartApp then schedules the report screen
        // and ends the process.
        uploadCrashLog();

        return true;
    }

    /**
     * Call once. A second call would capture this handler as its own default.
     */
    public void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Exceptions raised before the request starts are only logged, so in that case no crash file
     * is saved.
     */
    private void uploadCrashLog() {
        try {
            CrashReportRequest req = new CrashReportRequest();
            String logInfo = crashLog.toString();
            req.setLog(logInfo);
            LoginToken tk = App.getLoginToken();
            if (null != tk) {
                req.setCompanyId(tk.getCompanyId());
                req.setUserId(tk.getUserId());
            }
            // The encrypted JSON is passed both to the URL builder and as the request body.
            String body = CryptoUtil.encrypt(JSON.toJSONString(req));
            // request url
            String url = ApiUrlBuilder.buildUrl("app.crashreport", body);

            PostRequest<String> postRequest = HttpClient.post(url);
            postRequest.upJson(body).execute(new JsonCallback() {
                @Override
                public void onError(Response<String> response) {
                    // Relies on buildCrashLog having already filled crashProperties.
                    saveCrashFile();
                }

                @Override
                public void onSuccess(Response<String> response) {
                }
            });
        } catch (Exception e) {
            NetworkErrors.logException(e);
        }
    }

    /**
     * Sections are separated by CRLF and follow a fixed order: time, optional user block, platform
     * and API level, app version, build fields, then the exception message and trace. Finally the
     * whole log is copied into crashProperties.
     */
    public void buildCrashLog(Throwable exception) {
        crashLog.append("错误时间：").append(dateFormat.format(new Date())).append("\r\n");

        LoginToken tk = App.getLoginToken();
        if (null != tk) {
            String compName = tk.getCompanyName();
            String deptName = tk.getDeptName();
            String userName = tk.getUserName();
            crashLog.append("单位名称：").append(compName).append("\r\n");
            crashLog.append("部门名称：").append(deptName).append("\r\n");
            crashLog.append("用户名称：").append(userName).append("\r\n");
        }

        crashLog.append("\r\n").append("设备类型：").append("Android").append("\r\n");
        final int SDKVersion = android.os.Build.VERSION.SDK_INT;
        crashLog.append("系统 API：").append(SDKVersion).append("\r\n");

        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (null != pi) {
                // A missing versionName is written as the text "null".
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                crashLog.append("软件版本：").append(versionName).append("\r\n");
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        crashLog.append("BOARD：   ").append(android.os.Build.BOARD).append("\r\n");
        crashLog.append("BRAND：   ").append(android.os.Build.BRAND).append("\r\n");
        crashLog.append("CPU_ABI   ").append(android.os.Build.CPU_ABI).append("\r\n");
        crashLog.append("DEVICE：  ").append(android.os.Build.DEVICE).append("\r\n");
        crashLog.append("DISPLAY： ").append(android.os.Build.DISPLAY).append("\r\n");
        crashLog.append("HARDWARE：").append(android.os.Build.HARDWARE).append("\r\n");
        crashLog.append("HOST：    ").append(android.os.Build.HOST).append("\r\n");
        crashLog.append("ID：      ").append(android.os.Build.ID).append("\r\n");
        crashLog.append("MANUFACTURER：").append(android.os.Build.MANUFACTURER).append("\r\n");
        crashLog.append("PRODUCT： ").append(android.os.Build.PRODUCT).append("\r\n");
        crashLog.append("SERIAL：  ").append(android.os.Build.SERIAL).append("\r\n");
        crashLog.append("TAGS：    ").append(android.os.Build.TAGS).append("\r\n");
        crashLog.append("USER：    ").append(android.os.Build.USER).append("\r\n");

        if (exception != null) {
            // Kept as the fallback if closing the writer throws IOException.
            String stacktrace = exception.toString();
            try {
                final Writer result = new StringWriter();
                final PrintWriter printWriter = new PrintWriter(result);
                exception.printStackTrace(printWriter);
                Throwable cause = exception.getCause();

                // Prints again each cause that has a further cause of its own. The full chain
                // already appears in the "Caused by" sections of the first printStackTrace.
                while (cause != null && cause.getCause() != null) {
                    cause.printStackTrace(printWriter);
                    cause = cause.getCause();
                }

                printWriter.close();
                stacktrace = result.toString();
                result.close();
            } catch (IOException e) {
            } finally {
                // Appended in finally, so the message and some trace text are always logged even
                // when an IOException is caught.
                crashLog.append("\r\n").append("EXCEPTION: ").append(exception.getLocalizedMessage());
                crashLog.append("\r\n").append("STACKTRACE: ").append(stacktrace);
            }
        }

        // put replaces any earlier CrashLog value with the full accumulated text.
        crashProperties.put("CrashLog", crashLog.toString());
    }

    private String[] listCrashFiles(Context context) {
        File dir = context.getFilesDir();

        // Returns null if the files directory cannot be listed; the filter keeps only names ending
        // in .xcr.
        return dir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".xcr");
            }
        });
    }

    /**
     * Sends each saved crash file in name order; a file is deleted once the server has taken it
     * (the body is read from the file while the request runs, so it must stay until then).
     */
    public void uploadPendingCrashFiles() {
        String[] files = listCrashFiles(context);
        if (files != null && files.length > 0) {
            // TreeSet sorts names as strings, which matches time order while the millisecond parts
            // have the same number of digits, and it collapses duplicates.
            TreeSet<String> sortedFiles = new TreeSet<>();
            sortedFiles.addAll(Arrays.asList(files));
            //sort files, use for upload files according to chronological orders
            if (sortedFiles.size() > 0) {
                for (String fileName : sortedFiles) {
                    // Each upload is asynchronous, so the loop starts every request without
                    // waiting for earlier ones to finish.
                    uploadFile(new File(context.getFilesDir(), fileName));

                }
            }
        }
    }

    private void uploadFile(final File file) {
        if (null == file || !file.exists()) {
            return;
        }
        try {
            // The URL is built with a fixed label, and the file goes out as the request's file
            // part.
            String strUrl = ApiUrlBuilder.buildUrl("app.files.upload", "crash log files");
            PostRequest<String> postRequest = HttpClient.post(strUrl);
            postRequest.upFile(file).execute(new JsonCallback() {
                @Override
                public void onError(Response<String> response) {

                }

                @Override
                public void onSuccess(Response<String> response) {
                    // A file is removed only here; onError leaves it for the next call.
                    file.delete();
                }
            });
        } catch (Exception e) {
            NetworkErrors.logException(e);
        }
    }
}
