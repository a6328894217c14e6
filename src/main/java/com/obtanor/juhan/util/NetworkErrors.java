/*
 * Turns failed requests into text for the user and shows it. getErrorMessage ranks the possible
 * causes, and handleResponse passes its text to showToast, which posts the toast to the UI thread.
 * logException is the common log sink, under one tag, used by the network and socket code.
 */
package com.obtanor.juhan.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.xhttp.okgo.model.Response;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Logging of caught exceptions, and the message shown for a request that failed.
 */
public class NetworkErrors {

    private static final String TAG = "juhan";

    public static void logException(Throwable e) {
        if (e != null) {
            // String.valueOf turns a null message into the text "null" so the log line is still
            // written. A null throwable logs nothing.
            Log.e(TAG, String.valueOf(e.getMessage()), e);
        }
    }

    /**
     * The reason a request failed, in words for the user.
     */
    public static String getErrorMessage(Context context, Response<String> response) {
        // Checked first: with no active connection, the offline text wins over any exception or
        // status. A null context skips this check.
        if (context != null && !isNetworkConnected(context)) {
            return "网络不可用，请检查网络设置";
        }
        // A null response is treated as having no exception and no status.
        Throwable e = response == null ? null : response.getException();
        if (e instanceof SocketTimeoutException) {
            return "连接服务器超时，请稍后重试";
        }
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return "无法连接服务器，请稍后重试";
        }
        // For example, a 503 reply becomes the server-error text with "503" in parentheses.
        if (response != null && response.code() >= 400) {
            return "服务器错误（" + response.code() + "）";
        }
        // Used after every other cause: the exception's own message, when it has one.
        if (e != null && !TextUtils.isEmpty(e.getMessage())) {
            return e.getMessage();
        }
        return "请求失败，请稍后重试";
    }

    /**
     * Shows the failure's message in a toast, long when longToast is set.
     */
    public static void handleResponse(Context context, Response<String> response, boolean longToast) {
        showToast(context, getErrorMessage(context, response), longToast, -1);
    }

    /**
     * As handleResponse, with the toast placed by gravity (e.g. Gravity.CENTER).
     */
    public static void handleResponse(Context context, Response<String> response, boolean longToast, int gravity) {
        showToast(context, getErrorMessage(context, response), longToast, gravity);
    }

    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // False when the service is missing or there is no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static void showToast(final Context context, final String message, final boolean longToast, final int gravity) {
        if (context == null) {
            return;
        }
        // Posted to the UI thread, since a Toast needs a thread with a looper and callers may be
        // on any thread.
        HttpClient.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, message, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                // -1 comes from the overload without gravity and keeps the system's default
                // placement.
                if (gravity != -1) {
                    toast.setGravity(gravity, 0, 0);
                }
                toast.show();
            }
        });
    }
}
