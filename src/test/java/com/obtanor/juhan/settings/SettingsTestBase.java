/*
 * Shared set-up and steps for the settings tests. Before each test it replaces the process-wide
 * EventBus and grants storage permission. After each test it runs the pending main-thread work and
 * clears AppCompat's static list of delegates, so screens from earlier tests cannot interfere. The
 * helpers sign a user in or into another company, press the positive button of the latest dialog
 * whatever its kind, flip or read a SuperTextView row, and wait until the newest toast has an
 * exact text.
 */
package com.obtanor.juhan.settings;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.obtanor.juhan.R;

import com.obtanor.juhan.StandInTestBase;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collection;

import server.State;

/** The settings tests' shared steps: a signed-in user, answering a dialog, waiting for a toast. */
public abstract class SettingsTestBase extends StandInTestBase {

    /** Screens of earlier tests stay subscribed to the process-wide EventBus: start with a new one. */
    @Before
    public void newEventBus() throws Exception {
        // With the static field set to null, the next EventBus.getDefault() builds a fresh bus, so
        // no subscriber from an earlier test is left on it.
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** As after the first start: storage allowed, so the screens ask for no permission. */
    @Before
    public void storageGranted() {
        // Granted before any screen starts, so no screen opens a permission request in the middle
        // of a test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Lets what the screens posted run now, and takes them off AppCompat's list of screens that the
     * next App start's day / night setting would rebuild.
     */
    @After
    public void forgetTheScreens() throws Exception {
        idle();
        // sActiveDelegates is a static collection, so it outlives each test unless it is cleared
        // here.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActiveDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    /**
     * Registers the account, then signs in with it, and returns the server-side user so tests can
     * inspect its fields later.
     */
    protected State.User signedIn(String email, String password) {
        State.User user = register(email, password);
        signIn(email, password);
        return user;
    }

    /** A new user who joined the owner's company (as after an invitation) with a role, working there. */
    protected State.User joined(State.User owner, String email, long roleId) {
        // The password is always "secret12", so a test that signs in as this user must use it. The
        // department is taken from the first member of the owner's company.
        State.User user = register(email, "secret12");
        state.join(owner.ownCompanyId, user.id, state.members(owner.ownCompanyId).get(0).deptId, roleId);
        // Set only on the server-side user, so this is where the user works.
        user.companyId = owner.ownCompanyId;
        return user;
    }

    /** Presses the positive button of the dialog shown last (platform, androidx or MessageDialog). */
    protected static void confirm() {
        // The androidx and platform AlertDialog classes are unrelated, so each is checked. Any
        // other dialog is treated as a MessageDialog and pressed through its positive view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            dialog.findViewById(R.id.msg_dialog_positive).performClick();
        }
        // Idling after the click lets the work the dialog posted run before the caller asserts.
        idle();
    }

    /** Flips the switch of a SuperTextView row. */
    protected static void toggle(Activity activity, int row) {
        // The row itself is not clicked; its inner switch view is, and idling then runs what that
        // switch posted.
        activity.findViewById(row).findViewById(R.id.stv_switch).performClick();
        idle();
    }

    /** The right-hand text of a SuperTextView row. */
    protected static String rightText(Activity activity, int row) {
        return ((TextView) activity.findViewById(row).findViewById(R.id.stv_right_text)).getText().toString();
    }

    protected static void waitForToast(String text) {
        // Only the latest toast counts, and it must equal the text exactly; an earlier toast with
        // this text does not satisfy the wait.
        waitUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
