/*
 * Opens a single-choice dialog over the given option names with the stored "auto_download" index
 * preselected (0 when none is stored). Picks go to AutoDownloadChoiceListener, which reads back
 * this listener's activity and options fields.
 */
package com.obtanor.juhan.activity.settings;

import android.app.AlertDialog;

import com.obtanor.juhan.R;
import com.obtanor.sdk.xwidget.supertextview.SuperTextView;

class AutoDownloadClickListener implements SuperTextView.OnSuperTextViewClickListener {
    /**
     * Package-visible so AutoDownloadChoiceListener can reach the activity's row and prefs and map
     * the picked index to its name.
     */
    final SettingsCommonActivity activity;
    final String[] options;
     AutoDownloadClickListener(SettingsCommonActivity activity, String[] options) {
         this.activity = activity;
         this.options = options;
     }

    @Override
    public void onSuperTextViewClick(SuperTextView v) {
        int checkedItem = activity.prefs.getInt("auto_download", 0);
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.settings_auto_download))
                .setNegativeButton(activity.getString(R.string.btn_cancel), null)
                .setSingleChoiceItems(options, checkedItem, new AutoDownloadChoiceListener(this)).show();
    }
}
