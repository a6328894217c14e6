/*
 * Exercises the permission screen's three actions. The battery row asks the system to ignore
 * battery optimisation and reports the answer, and it reports "already whitelisted" once
 * PowerManager says so. The background row opens the app-details settings, and when no activity
 * can handle that intent it falls back to a toast. The example picture opens the photo viewer with
 * both example drawables.
 */
package com.obtanor.juhan.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;

import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.settings.SettingsPermissionActivity;
import com.obtanor.sdk.xwidget.photoview.PhotoViewPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** Battery optimisation, background settings, the example pictures. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPermissionTest extends SettingsTestBase {

    @Test
    public void batteryOptimisationIsAskedForAndTheAnswerShown() {
        SettingsPermissionActivity permission = start(SettingsPermissionActivity.class);
        click(permission, R.id.stv_battery);
        // The battery row is expected to use startActivityForResult, not a plain start.
        ShadowActivity.IntentForResult request = shadowOf(permission).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.intent.getAction());

        // RESULT_OK with no data is enough for the success toast.
        shadowOf(permission).receiveResult(request.intent, Activity.RESULT_OK, null);
        waitForToast("你已允许，操作成功");
        // With PowerManager now reporting the package as ignored, the next click must toast
        // instead of asking again.
        shadowOf((PowerManager) permission.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(permission.getPackageName(), true);
        click(permission, R.id.stv_battery);
        waitForToast("已在电池优化白名单中");
    }

    @Test
    public void backgroundSettingsOpenOrTellTheUserToGoThere() {
        SettingsPermissionActivity permission = start(SettingsPermissionActivity.class);
        click(permission, R.id.stv_background);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(permission).getNextStartedActivity().getAction());

        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent no
        // activity resolves, which drives the screen's fallback toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(permission, R.id.stv_background);
        waitForToast("请至系统设置中手动操作");
    }

    @Test
    public void examplePicturesOpenInTheViewer() {
        SettingsPermissionActivity permission = start(SettingsPermissionActivity.class);
        click(permission, R.id.iv_example2);
        Intent viewer = nextStarted(permission);
        assertEquals(PhotoViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets both drawables in this order.
        assertEquals(Arrays.asList(R.drawable.app_battery, R.drawable.app_info),
                viewer.getIntegerArrayListExtra(PhotoViewPagerActivity.extraData));
        // Starting the viewer with the built intent checks that it opens on that extra.
        start(PhotoViewPagerActivity.class, viewer);
    }
}
