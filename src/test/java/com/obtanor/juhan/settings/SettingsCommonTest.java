/*
 * Checks SettingsCommonActivity's rows: the auto-download choice, font size, day or night mode and
 * cache cleaning, each checked through stored prefs, toasts or the activity's rebuild. Font scale
 * and the default night mode are static, so the @After puts them back to 1.0 and MODE_NIGHT_NO,
 * and the next test starts from defaults.
 */
package com.obtanor.juhan.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import androidx.appcompat.app.AppCompatDelegate;

import com.obtanor.juhan.App;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.settings.SettingsCommonActivity;
import com.obtanor.juhan.activity.settings.SettingsFontSizeActivity;
import com.obtanor.juhan.model.bean.BaseConfig;
import com.obtanor.sdk.xwidget.seekbar.IndicatorSeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Auto download, font size, day / night, clean cache. */
@RunWith(RobolectricTestRunner.class)
public class SettingsCommonTest extends SettingsTestBase {

    @After
    public void defaults() throws Exception {
        BaseConfig.fontScale = 1.0f;
        // The default night mode is written into AppCompatDelegate's field by reflection, without
        // going through its setter.
        Field mode = AppCompatDelegate.class.getDeclaredField("sDefaultNightMode");
        mode.setAccessible(true);
        mode.set(null, AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Test
    public void autoDownloadChoiceIsStored() {
        SettingsCommonActivity common = start(SettingsCommonActivity.class);
        click(common, R.id.settings_auto_download);
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing item 1 stores 1 under "auto_download", and the row's right text shows that
        // choice.
        shadowOf(choices.getListView()).performItemClick(1);
        idle();

        assertEquals(1, App.getPrefs().getInt("auto_download", 0));
        assertEquals("从不自动下载", rightText(common, R.id.settings_auto_download));
    }

    @Test
    public void fontSizeIsStoredAndTheOtherScreensAreRebuilt() {
        // Built through a controller so the test can compare the activity before and after the
        // font change.
        ActivityController<SettingsCommonActivity> common = Robolectric.buildActivity(SettingsCommonActivity.class).setup();
        SettingsCommonActivity before = common.get();
        click(before, R.id.settings_font_size);
        assertStarted(SettingsFontSizeActivity.class, before);

        SettingsFontSizeActivity font = start(SettingsFontSizeActivity.class);
        ((IndicatorSeekBar) font.findViewById(R.id.indicatorSeekBar)).setProgress(110f);
        idle();

        assertEquals(1.1f, App.getPrefs().getFloat("font_size_scale", 1.0f), 0.001f);
        // A different instance shows the settings screen was rebuilt after the font change.
        assertNotSame(before, common.get());
    }

    @Test
    public void nightModeIsStoredForTheNextStart() {
        SettingsCommonActivity common = start(SettingsCommonActivity.class);
        // One toggle stores true, sets the default night mode to yes and shows the toast telling
        // the user it applies after a restart.
        toggle(common, R.id.settings_day_night);

        assertTrue(App.getPrefs().getBoolean("night_mode", false));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        waitForToast("下次启动APP后生效");
    }

    /** A second tap on the screen before it is rebuilt in night colours turns night mode off again. */
    @Test
    public void aQuickSecondTapTurnsNightModeOff() {
        SettingsCommonActivity common = start(SettingsCommonActivity.class);
        toggle(common, R.id.settings_day_night);
        toggle(common, R.id.settings_day_night);

        assertFalse(App.getPrefs().getBoolean("night_mode", true));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void cleanCacheReportsSuccess() {
        SettingsCommonActivity common = start(SettingsCommonActivity.class);
        click(common, R.id.settings_clean_cache);
        waitForToast("清理成功");
    }
}
