/*
 * Checks which Mine tab entries are shown for the signed-in user's role. The owner of their own
 * company sees every entry. Bob, joined into alice's company, sees the invite, company and paper
 * entries only according to his role's permission bits. Each test sets up the server state before
 * signIn and mineTab, because MainActivity reads it when it starts.
 */
package com.obtanor.juhan.mine;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.MainActivity;
import com.obtanor.sdk.xutil.MaskUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.State;

/** The Mine tab shows the profile and the entries the user's role allows. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest extends MineTestBase {

    @Test
    public void theOwnerSeesTheProfileAndEveryEntry() {
        twoUsers();
        // The phone is set on the server record before sign-in so the tab loads it.
        alice.phone = "13812345678";
        signIn("alice@juhan.test", "secret12");
        MainActivity main = mineTab();

        assertEquals("alice", text(main, R.id.tvUserName));
        // The expected text comes from MaskUtil itself, so the test holds whatever masking format
        // it uses.
        assertEquals(MaskUtil.maskPhone("13812345678"), text(main, R.id.tvUserMobile));
        for (int entry : new int[]{R.id.mine_invite, R.id.mine_company, R.id.mine_paper, R.id.mine_sheet, R.id.mine_message}) {
            assertEquals(View.VISIBLE, main.findViewById(entry).getVisibility());
        }
    }

    @Test
    public void aMemberWithoutRightsInAnotherCompanySeesNoInviteCompanyOrPapers() {
        // A permission of 0 sets no bits at all.
        MainActivity main = mineTabOfInvitedBob("member", 0);

        for (int entry : new int[]{R.id.mine_invite, R.id.mine_company, R.id.mine_paper}) {
            assertEquals(View.GONE, main.findViewById(entry).getVisibility());
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_message).getVisibility());
    }

    @Test
    public void aMemberWithTheOrganisationAndPaperRightsSeesInviteCompanyAndPapers() {
        // Bits 2 and 6 give 4 + 64 = 68.
        MainActivity main = mineTabOfInvitedBob("manager", (1 << 2) | (1 << 6));

        for (int entry : new int[]{R.id.mine_invite, R.id.mine_company, R.id.mine_paper}) {
            assertEquals(View.VISIBLE, main.findViewById(entry).getVisibility());
        }
    }

    /** Bob joined alice's company (not his own) with a role of these rights, on the Mine tab. */
    private MainActivity mineTabOfInvitedBob(String role, int permission) {
        twoUsers();
        // Bob is put in alice's own department with a newly added role of the given name and
        // permission.
        State.Membership own = state.membership(alice.companyId, alice.id);
        state.join(alice.companyId, bob.id, own.deptId, state.addRole(alice.companyId, role, permission).id);
        // The user record's company is changed as well as the membership, so both point at alice's
        // company.
        bob.companyId = alice.companyId;
        signIn("bob@juhan.test", "secret12");
        return mineTab();
    }
}
