package com.obtanor.juhan.socket.udp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;

import com.obtanor.juhan.App;
import com.obtanor.juhan.R;

/**
 * The notice shown when the backend has put this device offline because the account signed in
 * elsewhere. Confirming it logs out and restarts the app at its launch screen.
 */
public class OfflineDialogHelper {

    public static AlertDialog dialog;

    /**
     * True from the time the notice is shown until the next login.
     */
    public static boolean isShownOnce() {
        return App.getPrefs() != null && App.getPrefs().getBoolean("shown_once_offline", false);
    }

    public static void show(final Context context) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        App.getPrefs().putBoolean("shown_once_offline", true);
        // A receiver may be handed a plain context rather than its screen: the dialog takes the app's theme.
        Context themed = context instanceof Activity ? context : new ContextThemeWrapper(context, R.style.AppTheme);
        dialog = new AlertDialog.Builder(themed)
                .setTitle(context.getString(R.string.dlg_info))
                .setMessage("你的账号已在其他设备登录，本机已下线")
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        dialog = null;
                        App.logout();
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                        if (intent != null) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);
                        }
                    }
                })
                .create();
        dialog.show();
    }
}
