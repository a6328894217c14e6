/*
 * Installs the downloaded package when the user confirms the dialog shown by
 * UpgradeDownloadCallback, reading that callback's context and path.
 */
package com.obtanor.juhan.util;

import android.content.DialogInterface;

import com.obtanor.sdk.dialog.alert.AlertDialogHelper;
import com.obtanor.sdk.xutil.AppUtil;

/**
 * 版本更新提示
 */

class UpgradeInstallListener implements AlertDialogHelper.ConfirmCallback {
    final UpgradeDownloadCallback download;

    UpgradeInstallListener(UpgradeDownloadCallback callback) {
        this.download = callback;
    }

    @Override
    public void onConfirmClick(DialogInterface dialogInterface) {
        AppUtil.installApk(download.context, download.path);
    }
}
