/*
 * Shows common settings: auto-download choice, font size, night mode and image cache clearing.
 * onCreate sets up the toolbar and views, then loadSettings copies the stored night_mode and
 * auto_download values onto the rows. Listeners are bound only after that, so setting the switch's
 * initial state does not trigger applyNightMode. Any setup exception is shown as a toast with its
 * text.
 */
package com.obtanor.juhan.activity.settings;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatDelegate;

import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.BaseActivity;
import com.obtanor.sdk.xutil.ImageLoader;
import com.obtanor.sdk.xwidget.supertextview.SuperTextView;

public class SettingsCommonActivity extends BaseActivity {
    /**
     * Package-visible so AutoDownloadChoiceListener can update its right-hand text after a pick.
     */
    SuperTextView autoDownloadItem;
    private SuperTextView fontSizeItem;
    private SuperTextView dayNightItem;
    private SuperTextView cleanCacheItem;

    private void loadSettings() {
        boolean nightMode = prefs.getBoolean("night_mode", false);
        dayNightItem.setSwitchIsChecked(nightMode);

        int index = prefs.getInt("auto_download", 0);
        String[] autoDownloadNames = getResources().getStringArray(R.array.auto_download);
        // The stored value is an index into the auto_download string array, e.g. 1 shows the
        // array's second name; an index past the end throws and ends in the toast from onCreate.
        String autoDownload = autoDownloadNames[index];
        autoDownloadItem.setRightString(autoDownload);

        // The same array goes to the click listener, so dialog positions match the stored index.
        bindListeners(autoDownloadNames);
    }

    private void initToolbar() {
        setupToolbarById(R.id.toolbar, getResources().getString(R.string.settings_common));
    }

    private void initViews() {
        autoDownloadItem = findViewById(R.id.settings_auto_download);
        fontSizeItem = findViewById(R.id.settings_font_size);
        dayNightItem = findViewById(R.id.settings_day_night);
        cleanCacheItem = findViewById(R.id.settings_clean_cache);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_common);
        try {
            initToolbar();
            initViews();
            loadSettings();
        } catch (Exception ex) {
            showToast(ex.toString(), Gravity.BOTTOM);
        }
    }

    private void bindListeners(final String[] autoDownloadNames) {
        autoDownloadItem.setOnSuperTextViewClickListener(new AutoDownloadClickListener(this, autoDownloadNames));
        fontSizeItem.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onSuperTextViewClick(SuperTextView v) {
                openActivity(SettingsFontSizeActivity.class);
            }
        });

        dayNightItem.setSwitchCheckedChangeListener(new SuperTextView.OnSwitchCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                applyNightMode(isChecked);
            }
        });

        cleanCacheItem.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onSuperTextViewClick(SuperTextView v) {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.getInstance().clearCache(SettingsCommonActivity.this);
                        }
                    });
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Stores the choice first so loadSettings shows it after the recreate, then applies the
     * app-wide night mode and recreates this activity with a fade animation.
     */
    private void applyNightMode(boolean isChecked) {
        try {
            prefs.putBoolean("night_mode", isChecked);

            if (isChecked) { //夜间模式
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
            getWindow().setWindowAnimations(R.style.WindowAnimationFadeInOut);
            recreate();
        } catch (Exception e) {

        } finally {
            // In finally, so this toast appears even when storing the value or recreating throws.
            showToast("下次启动APP后生效");
        }
    }
}
