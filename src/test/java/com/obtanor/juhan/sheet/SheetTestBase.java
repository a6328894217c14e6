/*
 * Gives the sheet tests their shared setup and steps. colleagues registers two users in one
 * company, mainAs signs in and opens the main screen, and sheetFor and receivedByBob shape sheets
 * directly in the server state. The other helpers open screens, find fields by label and press
 * dialog buttons. Every activity built through start or mainAs is recorded, and closeScreens
 * destroys them all after each test, newest first. Templates and server state must be changed
 * before mainAs or newSheet, since the app reads them as it loads.
 */
package com.obtanor.juhan.sheet;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.obtanor.juhan.R;
import com.obtanor.juhan.StandInTestBase;
import com.obtanor.juhan.activity.CommonSheetActivity;
import com.obtanor.juhan.activity.MainActivity;
import com.obtanor.juhan.fragment.SheetFragment;
import com.obtanor.juhan.activity.receivers.SheetReceiverActivity;
import com.obtanor.juhan.model.bean.SheetInfo;
import com.obtanor.juhan.sheet.widget.MyEditText;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.SheetApi;
import server.State;

/** Helpers of the work order tests: two colleagues, the sheet screen, lists and dialogs. */
public abstract class SheetTestBase extends StandInTestBase {

    protected State.User alice;
    protected State.User bob;
    /**
     * The current main screen; each mainAs replaces it, and it is closed after the test with the
     * rest.
     */
    private ActivityController<MainActivity> main;
    /**
     * Static, so it outlives each test instance; closeScreens clears it after every test.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** Starts the screen and closes it after the test, so no screen of one test hears the next one's events. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    @After
    public void closeScreens() {
        // The main screen is added last, so the reverse loop destroys it first.
        if (main != null) {
            started.add(main);
        }
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                // Lifecycle calls on a screen that has already finished may throw; the exception
                // is caught so every other screen is still closed.
                started.get(i).pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
            }
        }
        started.clear();
    }

    /** Alice and Bob, who works in Alice's company and department. */
    protected void colleagues() {
        // Both users register with the password that mainAs signs in with.
        alice = register("alice@juhan.test", "secret12");
        bob = register("bob@juhan.test", "secret12");
        State.Membership own = state.membership(alice.companyId, alice.id);
        // Bob joins Alice's company with her department and role, and the companyId of his User is
        // set too, since the tests read bob.companyId.
        state.join(alice.companyId, bob.id, own.deptId, own.roleId);
        bob.companyId = alice.companyId;
    }

    /** Signs in as this user on the main screen, closing the one open before (as a logout does). */
    protected MainActivity mainAs(String email) {
        // The previous main screen is destroyed first, so two main screens never run at once.
        if (main != null) {
            main.pause().stop().destroy();
        }
        signIn(email, "secret12");
        // sheetType is static, so it would carry over from an earlier test if it were not reset
        // here.
        SheetFragment.sheetType = 0;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("push_token", true);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return main.get();
    }

    /** A sheet of business type 101 that Alice sent to the receivers (server side, as another device did). */
    protected SheetApi.Sheet sheetFor(State.User... receivers) {
        List<Long> ids = new ArrayList<>();
        for (State.User receiver : receivers) {
            ids.add(receiver.id);
        }
        // The body is XML built from the current template of type 101, so template changes made
        // before this call show in it.
        String xml = new XmlHelper(state.data.template("sheet_biztypes", 101)).toXml();
        return sheets().add(alice.companyId, alice.id, 0, 101, xml, state.nextId(), ids);
    }

    /** Bob received the sheet (on another device). */
    protected SheetApi.Sheet receivedByBob(SheetApi.Sheet sheet) {
        // The server's object is changed in place and returned, so callers see later saves through
        // the same reference.
        sheet.arrival(bob.id).receivedTime = "2026-01-01 08:00:00";
        sheet.ownerId = bob.id;
        sheet.status = 1002;
        return sheet;
    }

    /** Opens the row of the tab (0 to do, 1 doing, 2 done) on the main screen. */
    protected CommonSheetActivity openFromTab(MainActivity main, int tab, String text) {
        // The tab is selected and the looper run before its row is tapped by text; formShown then
        // waits for the form.
        MainActivity.selectNavTab(tab);
        idle();
        clickText(main, text);
        return formShown(start(CommonSheetActivity.class, nextStarted(main)));
    }

    /** Changes the administrator's template of the business type (before the app loads it). */
    protected void template(long bizTypeId, String from, String to) {
        // Each template of the business type is changed with a plain String.replace; a from string
        // that is not found leaves the template as it is.
        state.data.root.getJSONArray("sheet_biztypes").stream().map(o -> (com.alibaba.fastjson.JSONObject) o)
                .filter(o -> o.getLongValue("btid") == bizTypeId).forEach(o -> o.put("template", o.getString("template").replace(from, to)));
    }

    protected SheetApi sheets() {
        return SheetApi.of(state);
    }

    /** The sheet screen for a new sheet of the business type, with its form built. */
    protected CommonSheetActivity newSheet(long bizTypeId, String bizTypeName) {
        // The sheet info carries only the business type id and name, and the screen gets it in the
        // sheet_intent_info extra.
        SheetInfo info = new SheetInfo();
        info.setBizTypeId(bizTypeId);
        info.setBizTypeName(bizTypeName);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonSheetActivity.class);
        intent.putExtra("sheet_intent_info", info);
        return formShown(start(CommonSheetActivity.class, intent));
    }

    protected static CommonSheetActivity formShown(CommonSheetActivity activity) {
        // The form counts as built once its container holds at least one child view.
        waitUntil("the sheet form", () -> ((ViewGroup) activity.findViewById(R.id.layout_container)).getChildCount() > 0);
        return activity;
    }

    /** Create on the sheet screen, pick the named receivers and confirm. */
    protected void send(CommonSheetActivity sheet, int button, String... names) {
        // The steps run in order: create starts the receiver page, the names are picked, done
        // opens the dialog that confirm accepts, and the page is then finished.
        click(sheet, button);
        SheetReceiverActivity page = start(SheetReceiverActivity.class, nextStarted(sheet));
        for (String name : names) {
            clickText(page, name);
        }
        click(page, R.id.tv_done);
        confirm();
        page.finish();
    }

    /** Presses OK on the dialog shown last. */
    protected static void confirm() {
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog may be the AndroidX AlertDialog or the platform one, and each has its own
        // getButton, so the cast follows its type.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // idle runs the work that the OK press posted.
        idle();
    }

    protected static void waitForToast(String text) {
        waitUntil("the toast " + text, () -> ShadowToast.showedToast(text));
    }

    /** The form field with this label. */
    protected static View field(Activity activity, String label) {
        // Searches only inside the form container, matching the FormItem in a view's tag by its
        // label; with no match, find gives null.
        return find(activity.findViewById(R.id.layout_container),
                v -> v.getTag() instanceof FormItem && label.equals(((FormItem) v.getTag()).getLabel()));
    }

    /**
     * Sets the inner text of the labelled field, which must be a MyEditText or the cast throws.
     */
    protected static void fill(Activity activity, String label, String text) {
        ((MyEditText) field(activity, label)).editText.setText(text);
    }
}
