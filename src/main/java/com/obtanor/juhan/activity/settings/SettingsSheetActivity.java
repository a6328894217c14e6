/*
 * Shows one switch for the sheet auto-track setting and keeps it in the "sheet_autotrack"
 * preference, which is true until it is first set.
 */
package com.obtanor.juhan.activity.settings;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.BaseActivity;
import com.obtanor.sdk.xwidget.supertextview.SuperTextView;

public class SettingsSheetActivity extends BaseActivity {
    private SuperTextView autoTrackView;

    private void loadSettings() {
        this.autoTrackView.setSwitchIsChecked(this.prefs.getBoolean("sheet_autotrack", true));
    }

    private void initView() {
        this.autoTrackView = (SuperTextView) findViewById(R.id.settings_sheet_autotrack);
    }

    private void initListener() {
        this.autoTrackView.setSwitchCheckedChangeListener(new SuperTextView.OnSwitchCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Each toggle is written straight away; there is no save button.
                SettingsSheetActivity.this.prefs.putBoolean("sheet_autotrack", isChecked);
            }
        });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_settings_sheet);
        try {
            setupToolbarById(R.id.toolbar, getString(R.string.settings_sheet));
            initView();
            // The saved value is applied before the listener is attached, so setting the initial
            // state cannot write it back. Any setup exception is swallowed silently.
            loadSettings();
            initListener();
        } catch (Exception e) {
        }
    }
}
