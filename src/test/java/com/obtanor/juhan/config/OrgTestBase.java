/*
 * Base for the organisation tests. It signs in a super admin, opens CompanyActivity on a chosen
 * ViewPager tab and keeps that screen in company for later lookups. It also offers helpers to find
 * a tab's fragment view, follow started screens, wait for toasts and dialogs, fire menu items, and
 * read or fill text views. List rows are reached by forcing a measure and layout, because a
 * RecyclerView creates no view holders until it is laid out. Subclasses must set admin before
 * calling member, which relies on the admin's company and membership.
 */
package com.obtanor.juhan.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obtanor.juhan.R;
import com.obtanor.juhan.StandInTestBase;
import com.obtanor.juhan.activity.mine.CompanyActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.State;

/** The organisation tests' helpers: an administrator signed in, CompanyActivity and its tabs, dialogs. */
public abstract class OrgTestBase extends StandInTestBase {

    /**
     * Stays null until openCompany or a test registers the admin; member reads its companyId and
     * membership.
     */
    protected State.User admin;
    /**
     * The most recently opened CompanyActivity; tab lookups and follow calls in tests use it, so
     * each openTab or showTab replaces it.
     */
    protected CompanyActivity company;

    /** Signs in the company's super admin (registered unless already), and opens Mine -> company on the tab. */
    protected void openCompany(int tab) {
        // Registering only when admin is still null lets tests that set admin up front reuse that
        // account.
        if (admin == null) {
            admin = register("boss@juhan.test", "secret12");
        }
        signIn("boss@juhan.test", "secret12");
        openTab(tab);
    }

    protected void openTab(int tab) {
        showTab(start(CompanyActivity.class), tab);
    }

    protected void showTab(CompanyActivity screen, int tab) {
        // Switching the ViewPager with smoothScroll false and then idling shows the chosen
        // fragment at once.
        company = screen;
        ((ViewPager) company.findViewById(R.id.viewPager)).setCurrentItem(tab, false);
        idle();
    }

    /** A registered user who works in the admin's company in its first department, with the role. */
    protected State.User member(String email, State.Role role) {
        State.User user = register(email, "secret12");
        // The user's companyId is set to match, and the new member joins the department of the
        // admin's own membership with the role's id.
        user.companyId = admin.companyId;
        state.join(admin.companyId, user.id, state.membership(admin.companyId, admin.id).deptId, role.id);
        return user;
    }

    /** The view of the tab's fragment. */
    protected View tab(Class<? extends Fragment> type) {
        // The first fragment of the given type wins; getView is null if that fragment has no view
        // yet.
        for (Fragment fragment : company.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Starts the screen the activity asked for, as the system would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = nextStarted(from);
        // The class check makes a wrong screen fail here rather than at a later lookup.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** The screen the activity started, if any, leaving aside permission requests. */
    protected static Intent nextScreen(Activity from) {
        idle();
        Intent next;
        // Intents without a component are skipped until one with a component or null comes up;
        // null means no screen was started.
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    protected static void waitToast(String text) {
        waitUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The message of the dialog now showing, waiting for one. */
    protected static String dialogMessage() {
        // Platform and AppCompat alert dialogs both extend Dialog, so ShadowDialog finds either
        // kind.
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Both kinds of alert place the message in the standard android.R.id.message view.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** Presses OK on the dialog now showing. */
    protected static void confirm() {
        // Called only for its wait, so the OK press targets a dialog that is showing.
        dialogMessage();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The two AlertDialog classes share no getButton type, so the cast follows the dialog's
        // actual class; any other dialog type fails with ClassCastException.
        View ok = dialog instanceof android.app.AlertDialog
                ? ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        ok.performClick();
        idle();
    }

    protected static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /**
     * setText skips focus and the keyboard, but TextWatchers still fire, so input-driven enabling
     * is still exercised.
     */
    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        // Looks up from the decor view, so any view in the screen's window is found.
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static int rows(RecyclerView list) {
        // A list with no adapter yet counts as zero rows, so waits can start before loading
        // finishes.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The list's row, laid out. */
    protected static View row(RecyclerView list, int position) {
        // Measuring and laying out at exactly 1080 × 4000 makes the RecyclerView bind the rows
        // that fit; without it findViewHolderForAdapterPosition has no holder to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String rowText(RecyclerView list, int position) {
        return text(row(list, position), R.id.tv_name);
    }
}
