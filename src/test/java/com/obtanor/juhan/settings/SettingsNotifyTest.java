/*
 * Covers the sheet, message-notification and no-disturb screens, with the stored preferences and
 * PushSettings.isMessageAllowed as the result. Flipping the auto-join switch must update both the
 * server user and the stored login token, and nothing is sent when no one is signed in. Turning
 * messages off must also switch no-disturb on. Opening the screen restores the switches without
 * running their save logic. pickTime sets a no-disturb window around the current hour, so messages
 * are held back until the switch goes off again.
 */
package com.obtanor.juhan.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Checkable;

import com.obtanor.juhan.App;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.settings.SettingsMsgNotifyActivity;
import com.obtanor.juhan.activity.settings.SettingsNoDisturbActivity;
import com.obtanor.juhan.activity.settings.SettingsSheetActivity;
import com.obtanor.juhan.util.LoginStore;
import com.obtanor.juhan.util.PushSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import server.State;

/** Sheet settings, message notification, no-disturb hours. */
@RunWith(RobolectricTestRunner.class)
public class SettingsNotifyTest extends SettingsTestBase {

    @Test
    public void sheetAutoTrackIsStored() {
        SettingsSheetActivity sheet = start(SettingsSheetActivity.class);
        toggle(sheet, R.id.settings_sheet_autotrack);
        // The default given here is true, so reading false proves the toggle wrote the value.
        assertFalse(App.getPrefs().getBoolean("sheet_autotrack", true));
    }

    @Test
    public void autoJoinGoesToTheServerAndMessagesOffMeansNoDisturb() {
        State.User user = signedIn("li@juhan.test", "secret12");
        SettingsMsgNotifyActivity notify = start(SettingsMsgNotifyActivity.class);

        toggle(notify, R.id.user_receive_invitation);
        // The server-side user and the locally stored token are updated on separate paths, so each
        // is waited for on its own.
        waitUntil("user.invitation.receive", () -> user.receiveInvitation == 0);
        waitUntil("the stored token", () -> LoginStore.getLoginToken().getReceiveInvitation() == 0);

        toggle(notify, R.id.settings_newmsg_receive);
        assertFalse(App.getPrefs().getBoolean("msg_receive", true));
        // Switching messages off also turns no-disturb on, and together these make
        // isMessageAllowed false.
        assertTrue(App.getPrefs().getBoolean("no_disturb", false));
        assertFalse(PushSettings.isMessageAllowed(App.getPrefs()));
    }

    @Test
    public void withoutALoginTheAutoJoinSwitchSendsNothing() {
        SettingsMsgNotifyActivity notify = start(SettingsMsgNotifyActivity.class);
        toggle(notify, R.id.user_receive_invitation);
        assertEquals(0, server.count("user.invitation.receive"));
    }

    @Test
    public void openingTheScreenRestoresTheSwitchesWithoutSavingThem() {
        signedIn("li@juhan.test", "secret12");
        // Stored before the screen starts, so the screen must restore the messages switch as off.
        App.getPrefs().putBoolean("msg_receive", false);
        SettingsMsgNotifyActivity notify = start(SettingsMsgNotifyActivity.class);

        // Restoring the switch does not run its save path, which would otherwise set no_disturb to
        // true as in the earlier test.
        assertFalse(App.getPrefs().getBoolean("no_disturb", false));
        assertEquals(0, server.count("user.invitation.receive"));
        // The vibrate switch opens checked when nothing is stored for it.
        assertTrue(((Checkable) notify.findViewById(R.id.settings_newmsg_vibrate).findViewById(R.id.stv_switch)).isChecked());
    }

    /** Picks a time on the row's dialog, checking the dialog opens at the stored (or default) time. */
    private static void pickTime(Activity activity, int row, int openAt, int hour) {
        // openAt asserts the hour the dialog first shows, which is the stored value or the row's
        // default. Then the chosen hour is set at minute 0 and accepted.
        click(activity, row);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(openAt, shadowOf(picker).getHourOfDay());
        picker.updateTime(hour, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void noDisturbHoursHoldBackMessages() {
        SettingsNoDisturbActivity noDisturb = start(SettingsNoDisturbActivity.class);
        toggle(noDisturb, R.id.settings_disturb_switch);
        // The begin row appears only after the switch is turned on.
        assertEquals(View.VISIBLE, noDisturb.findViewById(R.id.settings_no_disturb_begin).getVisibility());

        // Begin is one hour before now and end is two hours after, so now always falls inside the
        // window. For example, now=10 gives 09 to 12, and now=23 gives 22 to 01 across midnight.
        // The dialogs open at the defaults 23 and 8.
        int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        pickTime(noDisturb, R.id.settings_no_disturb_begin, 23, (now + 23) % 24);
        pickTime(noDisturb, R.id.settings_no_disturb_end, 8, (now + 2) % 24);
        // The end row shows the hour zero-padded, e.g. hour 1 as "01:00".
        assertEquals(String.format("%02d:00", (now + 2) % 24), rightText(noDisturb, R.id.settings_no_disturb_end));
        assertFalse(PushSettings.isMessageAllowed(App.getPrefs()));

        toggle(noDisturb, R.id.settings_disturb_switch);
        // Turning the switch off releases messages, whatever the window holds.
        assertTrue(PushSettings.isMessageAllowed(App.getPrefs()));
    }
}
