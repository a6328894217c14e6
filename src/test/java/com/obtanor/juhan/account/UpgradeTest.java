/*
 * Exercises the upgrade check with a signed-in user under Robolectric. At start-up, when the
 * server's app record carries version 1.1, a dialog appears and its positive button starts a
 * download. In About, the unchanged version only raises a toast. The remaining tests call the
 * alert and fragment-dialog helpers and the updater's permission screen directly. The @Before step
 * grants storage permission and mounts external storage before registering and signing in, so
 * every test begins from that state.
 */
package com.obtanor.juhan.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import com.obtanor.juhan.R;
import com.obtanor.juhan.StandInTestBase;
import com.obtanor.juhan.activity.MainActivity;
import com.obtanor.juhan.activity.settings.SettingsAboutActivity;
import com.obtanor.juhan.util.UpgradeChecker;
import com.obtanor.sdk.dialog.alert.AlertDialogHelper;
import com.obtanor.sdk.xupdater.UpPermissionUtil;
import com.obtanor.sdk.xutil.DialogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** The upgrade check at start and in About. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest extends StandInTestBase {

    /**
     * Runs before each test, so the storage permission and a mounted external volume are in place
     * before any screen starts; the same account is then registered and signed in.
     */
    @Before
    public void loggedIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        register("li@juhan.test", "secret12");
        signIn("li@juhan.test", "secret12");
    }

    @Test
    public void newerVersionIsOfferedForDownloadIntoTheAppsOwnFolder() throws Exception {
        // The server's app record gets version 1.1 before MainActivity starts, so the check made
        // at start-up already sees it.
        state.data.app().put("version", "1.1");
        // A package of the right size that another app left in shared storage is not installed.
        File shared = new File(Environment.getExternalStorageDirectory(), "juhan/apk/巨函_1.1.apk");
        // mkdirs creates the shared folder so the write below can succeed.
        shared.getParentFile().mkdirs();
        // The file's length equals the app record's size field, so the shared file matches in
        // size, yet the assert below expects a different path.
        Files.write(shared.toPath(), new byte[state.data.app().getIntValue("size")]);
        MainActivity main = startMain();

        // The dialog appears only after the version request is answered, so the test waits until
        // the latest dialog is a showing AlertDialog instead of asserting at once.
        waitUntil("the upgrade dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing the positive button accepts the upgrade; idle then runs the posted work so the
        // static downloadPath and downloadId are set before the asserts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The expected path lies under the activity's app-specific external files directory, not
        // shared storage, so the pre-placed shared file is not the one used; the test accepts any
        // non-negative downloadId as a started download.
        assertEquals(new File(main.getExternalFilesDir(null), "juhan/apk/巨函_1.1.apk").getPath(), UpgradeChecker.downloadPath);
        assertTrue(UpgradeChecker.downloadId >= 0);
    }

    @Test
    public void sameVersionIsTheLatestInAbout() {
        // The server's version is left as it is, so pressing the check button sends one
        // app.version request whose answer yields only a toast.
        SettingsAboutActivity about = start(SettingsAboutActivity.class);
        click(about, R.id.about_check_version);

        waitUntil("the answer", () -> server.count("app.version") == 1);
        waitUntil("the toast", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        Dialog latest = ShadowDialog.getLatestDialog();
        // An earlier dialog may still be the latest, so the check is that no AlertDialog is
        // showing, not that none exists; if none was ever shown, latest is null, instanceof is
        // false and the assert still holds.
        assertEquals(false, latest instanceof AlertDialog && latest.isShowing());
    }

    @Test
    public void upgradeAlertTakesAnOpaqueCancelColour() {
        SettingsAboutActivity about = start(SettingsAboutActivity.class);
        // The helper is called directly with Color.RED for the cancel button; its alpha byte is
        // 0xFF, so an opaque colour must reach the negative button unchanged.
        new AlertDialogHelper().show(about, false, "检测到新版本", "1.1", 0, 0, "立即升级", 0, "取消", Color.RED);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Color.RED, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getCurrentTextColor());
    }

    @Test
    public void upgradeFragmentDialogClosesWhenItsScreenIsRebuilt() {
        // setup() drives the activity to resumed, and the controller is kept because recreate
        // below needs it.
        ActivityController<SettingsAboutActivity> about = Robolectric.buildActivity(SettingsAboutActivity.class).setup();
        DialogUtil.showFragmentDialog(about.get(), false, "检测到新版本", "1.1", 0, 0, 0, 0, "取消", "立即升级", d -> d.dismiss());
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // recreate destroys and rebuilds the activity as on a configuration change; the assert
        // then expects no fragment under the tag SettingsAboutActivity on the new instance.
        about.recreate();
        idle();
        assertNull(about.get().getSupportFragmentManager().findFragmentByTag("SettingsAboutActivity"));
    }

    @Test
    public void updaterPermissionScreenReportsHeldPermissionsAndCloses() {
        // A one-element array lets the anonymous callback set a flag the test can read, since
        // captured locals must be effectively final.
        boolean[] granted = {false};
        UpPermissionUtil.request(RuntimeEnvironment.getApplication(), Collections.singletonList(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                new UpPermissionUtil.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        granted[0] = true;
                    }

                    @Override
                    public void onDenied() {
                    }
                });
        // request starts the permission screen from the application context; the test takes that
        // intent from the application shadow and starts UpPermissionActivity with it, and because
        // @Before granted the permission, the callback has already fired and the screen is
        // finishing.
        Activity screen = start(UpPermissionUtil.UpPermissionActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(granted[0]);
        assertTrue(screen.isFinishing());
    }
}
