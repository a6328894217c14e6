/*
 * Handles a pick in the auto-download choice dialog. It shows the picked option name on the
 * settings row, stores its index under "auto_download" so the dialog and the settings screen
 * reopen on it, then closes the dialog.
 */
package com.obtanor.juhan.activity.settings;

import android.content.DialogInterface;

class AutoDownloadChoiceListener implements DialogInterface.OnClickListener {
    final AutoDownloadClickListener clickListener;
     AutoDownloadChoiceListener(AutoDownloadClickListener clickListener) {
         this.clickListener = clickListener;
     }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String option = clickListener.options[which];
        clickListener.activity.autoDownloadItem.setRightString(option);
        clickListener.activity.prefs.putInt("auto_download", which);
        dialog.dismiss();
    }
}
