/*
 * Checks the server for a newer app version and gets the installer onto the device. checkUpgrade
 * either fetches version data itself and downloads quietly, or falls through to
 * requestVersionCheck. Replies there go to handleVersionResponse, which compares versions with
 * compareVersions and calls showUpgradeDialog, whose confirm action calls startDownload to queue
 * the file in DownloadManager. The static downloadPath and downloadId hold the most recent target
 * file and queued download.
 */
package com.obtanor.juhan.util;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.obtanor.juhan.App;
import com.obtanor.juhan.R;
import com.obtanor.juhan.dialog.LoadingDialogCallback;
import com.obtanor.juhan.model.AppUpgradeResponse;
import com.obtanor.sdk.base.AppConfig;
import com.obtanor.sdk.dialog.alert.AlertDialogHelper;
import com.obtanor.sdk.dialog.fragment.CommonDialogFragment;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.net.http.callback.JsonCallback;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xhttp.okgo.request.PostRequest;
import com.obtanor.sdk.xutil.ApiUrlBuilder;
import com.obtanor.sdk.xutil.AppUtil;
import com.obtanor.sdk.xutil.DialogUtil;
import com.obtanor.sdk.xutil.FileUtil;
import com.obtanor.sdk.xutil.NetworkUtil;
import com.obtanor.sdk.xutil.ResourceUtil;
import com.obtanor.sdk.xutil.ToastUtil;

import java.io.File;

/**
 * 版本检查辅助类
 */

public class UpgradeChecker {

    /**
     * Set from DownloadManager.enqueue in startDownload; stays -1 until a download is queued.
     */
    public static long downloadId = -1;
    /**
     * Full path of the latest installer target, overwritten by both downloadApk and startDownload.
     */
    public static String downloadPath;

    /**
     * 下载apk文件
     */
    private static void downloadApk(Context context, final AppUpgradeResponse appUpgradeResponse, String apkDirPath, String fileName) {

        // The path is stored before the request starts. UpgradeDownloadCallback receives the same
        // path to check for and install the finished file.
        downloadPath = apkDirPath + fileName;
        HttpClient.get(appUpgradeResponse.getDownloadUrl()).execute(new UpgradeDownloadCallback(apkDirPath, fileName, downloadPath, appUpgradeResponse, context));
    }

    /**
     * 自动检测版本
     */
    public static void checkUpgrade(final FragmentActivity activity) {
        // Takes the background-download route only when auto_download is 0 (its default) and
        // NetworkUtil.getNetworkType returns 1. Every other case runs a silent check with a
        // full-screen alert through requestVersionCheck.
        if ((App.getPrefs().getInt("auto_download", 0) == 0) && NetworkUtil.getNetworkType(activity) == 1) {
            // The encrypted fixed string serves both to build the "app.version" URL and as the
            // request body.
            String encrypt = CryptoUtil.encrypt("juhan");
            ((PostRequest) HttpClient.post(ApiUrlBuilder.buildUrl("app.version", encrypt)).upString(encrypt)).execute(new JsonCallback() {
                @Override
                public void onSuccess(Response<String> httpResponse) {
                    if (!TextUtils.isEmpty(httpResponse.body())) {
                        try {
                            AppUpgradeResponse appUpgradeResponse = JSON.parseObject(CryptoUtil.decrypt(httpResponse.body()), AppUpgradeResponse.class);
                            // An update is acted on only when all of these hold: the decrypted
                            // reply parses, its code is "200", it carries a non-empty version,
                            // that version is newer than the installed one, and external storage
                            // is mounted.
                            if (appUpgradeResponse != null && appUpgradeResponse.getCode().equals("200") && !TextUtils.isEmpty(appUpgradeResponse.getVersion())) {
                                String version = AppUtil.getVersion(activity, true);
                                if (compareVersions(appUpgradeResponse.getVersion(), version) > 0 && android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {

                                    String apkDirPath = activity.getExternalFilesDir(null).getAbsolutePath() + AppConfig.APK_DIR;
                                    String fileName = appUpgradeResponse.getAppName() + "_" + appUpgradeResponse.getVersion() + ".apk";
                                    String apkFullPath = apkDirPath + fileName;
                                    File file = new File(apkFullPath);

                                    // A file that already exists with exactly the advertised size
                                    // is treated as complete and installed directly. Otherwise the
                                    // download starts only when write permission is already
                                    // granted; without it nothing happens.
                                    if (file.exists() && file.length() == appUpgradeResponse.getAppSize()) {
                                        AppUtil.installApk(activity, apkFullPath);
                                    } else if (
                                            ContextCompat.checkSelfPermission(activity,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                        downloadApk(activity, appUpgradeResponse, apkDirPath, fileName);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Decryption, parsing and version-comparison failures are only logged,
                            // since this route shows no UI.
                            NetworkErrors.logException(e);
                        }
                    }
                }
            });
            // Keeps the foreground check below from also running.
            return;
        }
        requestVersionCheck(activity, true, false, true);
    }

    /**
     * 处理版本信息
     *
     * @param activity          activity
     * @param httpResponse      response
     * @param bShowVersionTips  show tips
     * @param bAlertFullScreen  alert dialog
     */
    private static void handleVersionResponse(FragmentActivity activity, Response<String> httpResponse, boolean bShowVersionTips, boolean bAlertFullScreen) {
        AppUpgradeResponse appUpgradeResponse;
        try {
            String strVersion;
            // Only HTTP 200 is examined for version data; any other status shows the response
            // message when tips are requested. A 200 reply with an empty body, a decrypted code
            // other than "200" or a missing or empty version ends without feedback.
            if (String.valueOf(httpResponse.code()).equals("200")) {
                if (!TextUtils.isEmpty(httpResponse.body())) {
                    appUpgradeResponse = JSON.parseObject(CryptoUtil.decrypt(httpResponse.body()), AppUpgradeResponse.class);
                    if (appUpgradeResponse != null && appUpgradeResponse.getCode().equals("200") && (strVersion = appUpgradeResponse.getVersion()) != null) {
                        if (strVersion.length() > 0) {
                            // A newer server version opens the upgrade dialog. An equal or older
                            // one shows the up-to-date toast only when bShowVersionTips is true.
                            if (compareVersions(strVersion, AppUtil.getVersion(activity, true)) > 0) {

                                showUpgradeDialog(activity, appUpgradeResponse, bAlertFullScreen);
                            } else if (bShowVersionTips) {
                                ToastUtil.show(activity, activity.getResources().getString(R.string.version_latest), Gravity.CENTER);
                            }
                        }
                    }
                }
            } else if (bShowVersionTips) {
                ToastUtil.show(activity, httpResponse.message());
            }
        } catch (Exception e) {
            // Any exception, including a version part compareVersions cannot parse, is logged, and
            // its message is toasted while the activity is still alive.
            NetworkErrors.logException(e);
            if (activity != null && !activity.isFinishing()) {
                ToastUtil.show(activity, e.getMessage());
            }
        }
    }


    /**
     * 请求版本信息
     *
     * @param activity         activity
     * @param isSilent         静默检查
     * @param bShowVersionTips 版本就绪提示
     * @param bAlertFullScreen alert dialog
     */
    public static void requestVersionCheck(final FragmentActivity activity, boolean isSilent, final boolean bShowVersionTips, final boolean bAlertFullScreen) {
        // Write-storage permission is required before asking. Without it, a non-silent check tells
        // the user storage is unavailable and a silent one does nothing.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            JsonCallback versionCallback;
            // A silent check uses a plain callback with no progress UI and no error override.
            // Otherwise LoadingDialogCallback shows a checking message, and errors are passed to
            // NetworkErrors.handleResponse with a centered toast.
            if (isSilent) {
                versionCallback = new JsonCallback() {
                    @Override
                    public void onSuccess(Response<String> httpResponse) {
                        handleVersionResponse(activity, httpResponse, bShowVersionTips, bAlertFullScreen);
                    }
                };
            } else {
                versionCallback = new LoadingDialogCallback(activity, 2, activity.getResources().getString(R.string.version_checking)) {
                    @Override
                    public void onError(Response<String> httpResponse) {
                        super.onError(httpResponse);
                        NetworkErrors.handleResponse(activity, httpResponse, true, Gravity.CENTER);
                    }

                    @Override
                    public void onSuccess(Response<String> httpResponse) {
                        handleVersionResponse(activity, httpResponse, bShowVersionTips, bAlertFullScreen);
                    }
                };
            }
            String encryptedData = CryptoUtil.encrypt("juhan");
            String url = ApiUrlBuilder.buildUrl("app.version", encryptedData);
            // This path sends the body with upJson, while checkUpgrade sends the same encrypted
            // string with upString.
            try {
                ((PostRequest) HttpClient.post(url).upJson(encryptedData)).execute(versionCallback);
            } catch (Exception e) {
                e.toString();
            }
        } else if (!isSilent) {
            ToastUtil.show(activity, activity.getResources().getString(R.string.sdcard_notfound));
        }
    }

    /**
     * 显示升级更新模态对话框
     *
     * @param activity         activity
     * @param response         response
     * @param bAlertFullScreen alert dialog
     */
    private static void showUpgradeDialog(FragmentActivity activity, final AppUpgradeResponse response, boolean bAlertFullScreen) {
        // Leaves without UI when the activity is absent or finishing, since no dialog can be
        // attached to it.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String downloadTitle = String.format("正在下载%s...", activity.getResources().getString(R.string.app_name));
        final String strFileName = response.getAppName() + "_" + response.getVersion() + ".apk";
        // A forced update skips the dialog and starts downloading at once.
        if (response.isForced()) {
            startDownload(activity, response.getDownloadUrl(), strFileName, downloadTitle, response.getAppSize());
            return;
        }
        String strFileSize = FileUtil.formatFileSize(response.getAppSize());
        StringBuilder builder = new StringBuilder();
        builder.append("名称：").append(response.getAppName())
                .append("\n版本：").append(response.getVersion())
                .append("\n大小：").append(strFileSize);
        if (!TextUtils.isEmpty(response.getChangeLog())) {
            builder.append("\n\n更新内容：\n").append(response.getChangeLog());
        }
        String strNow = activity.getResources().getString(R.string.btn_upgrade_now);
        String strNext = activity.getResources().getString(R.string.btn_cancel);
        // Full-screen mode uses AlertDialogHelper with the confirm button starting the download.
        // Otherwise a fragment dialog is shown whose positive click starts the download and then
        // dismisses it. That dialog takes the cancel text before the upgrade text.
        if (bAlertFullScreen) {
            AlertDialogHelper alertDialogHelper = new AlertDialogHelper();
            alertDialogHelper.show(activity, false, "检测到新版本", builder, 0, 0, strNow, 0, strNext, 0);
            alertDialogHelper.setConfirmListener(new AlertDialogHelper.ConfirmCallback() {
                @Override
                public void onConfirmClick(DialogInterface dialogInterface) {
                    startDownload(activity, response.getDownloadUrl(), strFileName, downloadTitle, response.getAppSize());
                }
            });
            return;
        }
        DialogUtil.showFragmentDialog(activity, false, "检测到新版本", builder.toString(), 0, 0, 0, ResourceUtil.getColor(activity, R.color.colorAccent), strNext, strNow, new CommonDialogFragment.PositiveClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                startDownload(activity, response.getDownloadUrl(), strFileName, downloadTitle, response.getAppSize());
                dialog.dismiss();
            }
        });
    }

    /**
     * 下载安卓安装包
     * @param context activity
     * @param downloadUrl url
     * @param strFileName filename
     * @param strTitle title
     * @param fileSize size
     */
    public static void startDownload(Context context, String downloadUrl, String strFileName, String strTitle, long fileSize) {
        try {
            // Unmounted external storage ends with a toast. The installer lives under the app's
            // external files directory plus AppConfig.APK_DIR.
            if (!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                ToastUtil.show(context, context.getResources().getString(R.string.sdcard_notfound));
                return;
            }
            String strPath = context.getExternalFilesDir(null).getAbsolutePath() + AppConfig.APK_DIR;
            downloadPath = strPath + strFileName;
            File file = new File(downloadPath);
            // A file whose length equals fileSize, for example 5242880 against an advertised
            // 5242880, is installed instead of downloaded again. A different length triggers a
            // fresh download to the same path.
            if (file.exists() && file.length() == fileSize) {
                AppUtil.installApk(context, downloadPath);
                return;
            } else if (!TextUtils.isEmpty(downloadUrl)) {
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
                // Allows mobile and Wi-Fi networks, shows a progress notification and lists the
                // download in the system Downloads UI. The destination is a file URI built from
                // downloadPath, so the finished file lands where the size check above looks.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                }
                request.setVisibleInDownloadsUi(true);
                request.setTitle(strTitle);
                request.setDestinationUri(Uri.parse("file://" + downloadPath));
                downloadId = downloadManager.enqueue(request);
                return;
            } else {
                return;
            }
        } catch (Exception e) {
            e.toString();
            // Any failure in this method falls back to opening the download URL in an external
            // viewer.
            openUrl(context, downloadUrl);
        }
    }

    /**
     * 打开下载链接
     * @param context activity
     * @param url 网络地址
     */
    public static void openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // FLAG_ACTIVITY_NEW_TASK lets the intent start from a context that is not an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 比较版本号，前者 > 后者 返回大于0，相等返回0，否则返回小于0
     *
     * @param v1 first
     * @param v2 second
     * @return res
     */
    public static int compareVersions(String v1, String v2) {
        // Equal strings short-circuit to 0 before any parsing.
        if (v1.equals(v2)) {
            return 0;
        }
        // Parts are split on literal dots and parsed with Integer.parseInt, so a part that is not
        // a plain integer, such as "2-beta", throws NumberFormatException.
        String[] oVersions1 = v1.split("\\.");
        String[] oVersions2 = v2.split("\\.");
        int idx = 0;
        int minLength = Math.min(oVersions1.length, oVersions2.length);
        int diff = 0;
        // Walks the shared leading parts numerically and stops at the first difference. diff keeps
        // that difference, or 0 when all shared parts match. For "1.2.10" against "1.2.9", index 2
        // gives 10 - 9 = 1, so the result is 1, unlike a string comparison.
        while (idx < minLength && (diff = Integer.parseInt(oVersions1[idx]) - Integer.parseInt(oVersions2[idx])) == 0) {
            idx++;
        }
        // When the shared parts match, a longer version is larger only if one of its extra parts
        // is above zero. "1.2.1" against "1.2" returns 1, while "1.2.0" against "1.2" returns 0.
        if (diff == 0) {
            for (int i = idx; i < oVersions1.length; i++) {
                if (Integer.parseInt(oVersions1[i]) > 0) {
                    return 1;
                }
            }
            for (int i = idx; i < oVersions2.length; i++) {
                if (Integer.parseInt(oVersions2[i]) > 0) {
                    return -1;
                }
            }
            return 0;
        } else if (diff > 0) {
            return 1;
        } else {
            return -1;
        }
    }
}
