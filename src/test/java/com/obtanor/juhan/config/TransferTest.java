/*
 * Sets up a super admin and a member holding the patrol role, then reaches the user tab as a user
 * would, through MainActivity's bottom bar and the company row. Long-pressing the admin's own row
 * is ignored. Long-pressing the member's row and confirming swaps the two roles in the server
 * state. The test then checks that the company screen closes, the stored login token loses its
 * rights and the company row is hidden.
 */
package com.obtanor.juhan.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.obtanor.juhan.App;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.MainActivity;
import com.obtanor.juhan.activity.mine.CompanyActivity;
import com.obtanor.juhan.fragment.config.ConfigUserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.State;

/** The super admin hands the role to another user from the user tab. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest extends OrgTestBase {

    @Test
    public void superAdminMovesToTheChosenUser() {
        admin = register("boss@juhan.test", "secret12");
        State.Role patrol = state.addRole(admin.companyId, "巡查", 1 << 7);
        State.User li = member("li@juhan.test", patrol);
        // The admin's current role id is read before the transfer so it can be compared with the
        // member's role afterwards.
        long superAdmin = state.membership(admin.companyId, admin.id).roleId;
        signIn("boss@juhan.test", "secret12");
        MainActivity main = startMain();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_nav_bar_container)).selectTab(4);
        // After tab 4 is selected, the company row is expected only once loading makes it visible,
        // hence the wait.
        waitUntil("the company row", () -> main.findViewById(R.id.mine_company) != null
                && main.findViewById(R.id.mine_company).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.mine_company).performClick();
        // follow checks that the row click started CompanyActivity; showTab then moves to tab 3
        // and makes that screen the one used for tab lookups.
        showTab(follow(main, CompanyActivity.class), 3);
        ExpandableListView users = tab(ConfigUserFragment.class).findViewById(R.id.elvUsers);
        waitUntil("the users", () -> users.getExpandableListAdapter() != null
                && users.getExpandableListAdapter().getChildrenCount(0) == 2);

        // Child 0 is the admin; its long press is not consumed and opens no dialog.
        assertFalse("not to oneself", longPress(users, 0));
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertTrue(longPress(users, 1));
        // The confirm dialog names the chosen user with the account in full-width parentheses.
        assertTrue(dialogMessage().contains("li（li@juhan.test）"));
        confirm();
        waitToast("超级管理员已转让");

        assertTrue(company.isFinishing());
        assertEquals(superAdmin, state.membership(admin.companyId, li.id).roleId);
        assertEquals(patrol.id, state.membership(admin.companyId, admin.id).roleId);
        // A role right of 0 on the locally stored token shows the app updated its own login, not
        // only the server state.
        assertEquals(0, App.getLoginToken().getRoleRight());
        assertEquals(View.GONE, main.findViewById(R.id.mine_company).getVisibility());
    }

    private static boolean longPress(ExpandableListView users, int child) {
        users.expandGroup(0);
        // The long-click listener is called directly at flat position child + 1, past the expanded
        // group's header; its return value tells whether the press was handled.
        boolean consumed = users.getOnItemLongClickListener().onItemLongClick(users, null, child + 1,
                users.getItemIdAtPosition(child + 1));
        idle();
        return consumed;
    }
}
