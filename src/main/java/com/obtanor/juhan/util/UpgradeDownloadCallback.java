/*
 * Receives the finished installer download started by UpgradeChecker.downloadApk and either
 * installs it right away or asks the user first. The path field holds the full file location that
 * is checked here. UpgradeInstallListener later installs from that path using this callback's
 * context.
 */
package com.obtanor.juhan.util;

import android.content.Context;
import android.text.TextUtils;

import com.obtanor.juhan.R;
import com.obtanor.juhan.model.AppUpgradeResponse;
import com.obtanor.sdk.dialog.alert.AlertDialogHelper;
import com.obtanor.sdk.net.http.callback.FileCallback;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xutil.AppUtil;
import com.obtanor.sdk.xutil.FileUtil;

import java.io.File;

/**
 * 版本更新下载回调
 */

final class UpgradeDownloadCallback extends FileCallback {
    final String path;
    final AppUpgradeResponse response;
    final Context context;

    /**
     * The directory and file name go to FileCallback; path is their concatenation, kept for the
     * existence check and the install.
     */
    UpgradeDownloadCallback(String destFileDir, String destFileName, String path, AppUpgradeResponse response, Context context) {
        super(destFileDir, destFileName);
        this.path = path;
        this.response = response;
        this.context = context;
    }

    @Override
    public void onSuccess(Response<File> httpResponse) {
        // Nothing happens unless the response is present and a file exists at path. A forced
        // update installs immediately without asking.
        if (httpResponse != null && FileUtil.fileExists(path)) {
            if (response.isForced()) {
                AppUtil.installApk(context, path);
                return;
            }
            String strNext = context.getResources().getString(R.string.btn_nexttime);
            String strInstall = context.getResources().getString(R.string.btn_install_now);

            StringBuilder builder = new StringBuilder();
            builder.append("名称：").append(response.getAppName())
                    .append("\n版本：").append(response.getVersion())
                    .append("\n大小：").append(FileUtil.formatFileSize(response.getAppSize()));
            if (!TextUtils.isEmpty(response.getChangeLog())) {
                builder.append("\n\n更新内容：\n").append(response.getChangeLog());
            }
            // The dialog repeats the name, version, size and optional change log, then asks
            // whether to install now. Its confirm button is wired to UpgradeInstallListener.
            builder.append("\n\n").append("最新版本程序已经准备就绪，是否立即安装？");

            AlertDialogHelper dialogHelper = new AlertDialogHelper();
            dialogHelper.show(context, false, "检测到新版本", builder, 0, 0, strInstall, 0, strNext, 0);
            dialogHelper.setConfirmListener(new UpgradeInstallListener(this));
        }
    }
}
