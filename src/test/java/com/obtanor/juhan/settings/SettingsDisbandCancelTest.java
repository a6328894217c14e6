/*
 * Checks two security settings. Disbanding a company, done by an admin who joined it, sends every
 * member back to their own company and hides the leave option. Cancelling an account is refused
 * while others are in the company; otherwise it deletes the user, clears the login token and opens
 * the login screen. verify() enters the password and presses next, the step both cancel tests go
 * through.
 */
package com.obtanor.juhan.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.obtanor.juhan.App;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.LoginActivity;
import com.obtanor.juhan.activity.settings.SettingsCancelAccountActivity;
import com.obtanor.juhan.activity.settings.SettingsDisbandActivity;
import com.obtanor.juhan.activity.settings.SettingsSecurityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.State;

/** Disband a joined company; cancel the account. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDisbandCancelTest extends SettingsTestBase {

    @Test
    public void disbandingSendsEveryoneWhoJoinedBackToTheirOwnCompany() {
        State.User owner = register("li@juhan.test", "secret12");
        // The owner's first member's role is given to wang, so wang can disband the owner's
        // company.
        long adminRole = state.members(owner.ownCompanyId).get(0).roleId;
        State.User admin = joined(owner, "wang@juhan.test", adminRole);
        // Zhao joins with a newly added role whose rights are 0.
        State.User member = joined(owner, "zhao@juhan.test", state.addRole(owner.ownCompanyId, "成员", 0).id);
        signIn("wang@juhan.test", "secret12");
        SettingsSecurityActivity security = start(SettingsSecurityActivity.class);
        click(security, R.id.stv_disband_org);
        assertStarted(SettingsDisbandActivity.class, security);

        SettingsDisbandActivity disband = start(SettingsDisbandActivity.class);
        type(disband, R.id.et_pwd, "secret12");
        click(disband, R.id.btn_disband);
        waitUntil("the disband", () -> disband.isFinishing());
        assertEquals(admin.ownCompanyId, admin.companyId);
        assertEquals(member.ownCompanyId, member.companyId);
        // Only the owner stays in the disbanded company.
        assertEquals(1, state.members(owner.ownCompanyId).size());
        // The signed-in admin's token now points at the admin's own company.
        assertEquals(admin.ownCompanyId, App.getLoginToken().getCompanyId());
        assertEquals(View.GONE, security.findViewById(R.id.stv_leave_org).getVisibility());
    }

    /**
     * Starts the cancel screen, types the password and presses next, which leads to step 2 only if
     * the server accepts.
     */
    private static SettingsCancelAccountActivity verify(String password) {
        SettingsCancelAccountActivity cancel = start(SettingsCancelAccountActivity.class);
        type(cancel, R.id.et_pwd, password);
        click(cancel, R.id.btn_next);
        return cancel;
    }

    @Test
    public void cancelIsRefusedWhileOthersAreInTheCompany() {
        State.User owner = signedIn("li@juhan.test", "secret12");
        // One other member is enough for the server to refuse, so step 2 stays hidden and the
        // owner still exists.
        joined(owner, "wang@juhan.test", state.addRole(owner.ownCompanyId, "成员", 0).id);
        SettingsCancelAccountActivity cancel = verify("secret12");

        waitForToast("单位中还有其他成员，请先删除成员");
        assertEquals(View.GONE, cancel.findViewById(R.id.ll_step_cancel).getVisibility());
        assertEquals(owner, state.userByLogin("li@juhan.test"));
    }

    @Test
    public void cancelledAccountIsGoneAndCanNoLongerLogIn() {
        signedIn("li@juhan.test", "secret12");
        SettingsCancelAccountActivity cancel = verify("secret12");
        waitUntil("step 2", () -> cancel.findViewById(R.id.ll_step_cancel).getVisibility() == View.VISIBLE);

        click(cancel, R.id.btn_cancel_account);
        // The server's reply is shown in a dialog; only after OK does the app leave for the login
        // screen.
        waitUntil("the server's message", () -> ShadowDialog.getLatestDialog() != null);
        confirm();
        assertStarted(LoginActivity.class, cancel);
        assertNull(App.getLoginToken());
        assertNull(state.userByLogin("li@juhan.test"));
        // A login attempt for the removed account gets what = -1.
        assertEquals(-1, login("li@juhan.test", "secret12").what);
    }
}
