/*
 * Drives the user tab as the super admin or as a member. The tests add a user who can then log in
 * with their own account, lock that user so login fails, and edit a member's details without
 * touching the stored password. They also delete that member and check the password rules for new
 * users. Further tests sign in a member whose role has one of two permission masks and check which
 * actions on their own record are refused before any request. Helpers build the admin and a role,
 * wait for the first department to reach a user count, open a row's ConfigUserActivity, and fill
 * or pick form fields through the selector dialog.
 */
package com.obtanor.juhan.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obtanor.juhan.App;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.config.ConfigUserActivity;
import com.obtanor.juhan.fragment.config.ConfigUserFragment;
import com.obtanor.juhan.sheet.widget.selector.SelectorAdapter;
import com.obtanor.sdk.crypto.PasswordHasher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.State;

/** The user tab; adding a user who then logs in, locking, editing and deleting users. */
@RunWith(RobolectricTestRunner.class)
public class UserTest extends OrgTestBase {

    @Test
    public void anAddedUserLogsInUntilLocked() {
        // boss must run before openCompany, so openCompany finds admin already set and does not
        // register again.
        boss();
        openCompany(3);
        ExpandableListView users = users(1);
        tab(ConfigUserFragment.class).findViewById(R.id.fab_new).performClick();
        ConfigUserActivity add = follow(company, ConfigUserActivity.class);
        fill(add, "wang", "Juhan2024x");
        click(add, R.id.btn_save);
        waitToast("操作成功");
        // The account field is cleared after a successful add, so the form is ready for another
        // user.
        assertEquals("", text(add, R.id.user_account));
        waitUntil("the new user listed", () -> users.getExpandableListAdapter().getChildrenCount(0) == 2);

        // Logging in with the new account is expected to give what 1, and the token's role id is
        // the patrol role picked in the form.
        assertEquals(1, login("wang", "Juhan2024x").what);
        assertEquals(patrol.id, App.getLoginToken().getRoleId());

        // Signing back in as the admin reopens the tab, and the list now waits for two users.
        signIn("boss@juhan.test", "secret12");
        openTab(3);
        ConfigUserActivity edit = openUser(users(2), 1);
        // The job typed in fill tells that the added user's record has loaded.
        waitUntil("the record", () -> text(edit, R.id.user_job).equals("巡查员"));
        click(edit, R.id.btn_lock);
        confirm();
        waitToast("锁定成功");
        // After locking, the same credentials return the locked-account message in obj.
        assertEquals("账号已被锁定", String.valueOf(login("wang", "Juhan2024x").obj));
    }

    @Test
    public void editingKeepsThePasswordAndDeletingRemovesTheUser() {
        boss();
        State.User li = member("li@juhan.test", patrol);
        openCompany(3);
        ConfigUserActivity edit = openUser(users(2), 1);
        waitUntil("the record", () -> text(edit, R.id.user_role).equals("巡查"));
        type(edit, R.id.user_username, "李工");
        type(edit, R.id.user_job, "巡查员");
        type(edit, R.id.user_mobile, "13900139000");
        click(edit, R.id.btn_save);
        waitToast("操作成功");
        assertEquals("李工", li.name);
        // The stored pwd still equals the hash of the registration password, so saving an edit
        // with no new password leaves it unchanged.
        assertEquals(PasswordHasher.hash("secret12"), li.pwd);

        click(edit, R.id.btn_delete);
        confirm();
        waitToast("删除成功");
        assertNull(state.membership(admin.companyId, li.id));
        // Deletion removes the membership and returns the user's companyId to their own company.
        assertEquals(li.ownCompanyId, li.companyId);
    }

    @Test
    public void passwordChecks() {
        boss();
        openCompany(3);
        users(1);
        tab(ConfigUserFragment.class).findViewById(R.id.fab_new).performClick();
        ConfigUserActivity add = follow(company, ConfigUserActivity.class);
        // Each save tests one rule in turn: 7 characters fails the 8-16 length, a letters-only
        // password fails the strength check, and one containing the account fails the account
        // check; no config.user.add request is sent for any.
        fill(add, "wang", "Ju2024x");
        click(add, R.id.btn_save);
        assertEquals("密码必须8-16位", ShadowToast.getTextOfLatestToast());
        type(add, R.id.user_password, "juhanpassword");
        click(add, R.id.btn_save);
        assertEquals("密码强度不够，" + add.getString(R.string.tip_settings_pwd), ShadowToast.getTextOfLatestToast());
        type(add, R.id.user_password, "wang2024x");
        click(add, R.id.btn_save);
        assertEquals("密码不能包含登录帐号信息", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.count("config.user.add"));
    }

    @Test
    public void noAdministratorDeletesLocksOrReRolesThemselves() {
        // Each refusal here shows a dialog; the role field is disabled for this role, and the save
        // after pick is still refused.
        ConfigUserActivity own = ownRecordAs("管理员", (1 << 2) | 1);
        click(own, R.id.btn_delete);
        assertEquals("不允许删除当前用户", dialogMessage());
        click(own, R.id.btn_lock);
        assertEquals("不允许锁定当前用户", dialogMessage());
        assertFalse(own.findViewById(R.id.user_role).isEnabled());
        pick(own, R.id.user_role, "巡查");
        click(own, R.id.btn_save);
        assertEquals("当前管理员用户不允许改变自己的角色", dialogMessage());
        // The three counts summing to zero shows that none of the refused actions reached the
        // server.
        assertEquals(0, server.count("config.user.update") + server.count("config.user.delete")
                + server.count("config.user.unlock"));
    }

    @Test
    public void aManagerMayPickTheirOwnRole() {
        // With the other permission mask the role field stays enabled, so the mask held decides
        // it.
        ConfigUserActivity own = ownRecordAs("经理", (1 << 3) | 1);
        assertTrue(own.findViewById(R.id.user_role).isEnabled());
    }

    /** Li, a member with a role of the given name and rights, opens their own record. */
    private ConfigUserActivity ownRecordAs(String role, int permission) {
        // The admin is registered first, then the member joins with a freshly added role and signs
        // in, so row 1 of the two users is the member's own record.
        boss();
        member("li@juhan.test", state.addRole(admin.companyId, role, permission));
        signIn("li@juhan.test", "secret12");
        openTab(3);
        ConfigUserActivity own = openUser(users(2), 1);
        waitUntil("the record", () -> text(own, R.id.user_role).equals(role));
        return own;
    }

    /**
     * Set by boss; the tests read its id and pick it by its name 巡查 in forms.
     */
    private State.Role patrol;

    /** The company's super admin, and a role to give users. */
    private void boss() {
        admin = register("boss@juhan.test", "secret12");
        patrol = state.addRole(admin.companyId, "巡查", 1 << 7);
    }

    /** The user list, waiting for its first department to hold that many users. */
    private ExpandableListView users(int count) {
        ExpandableListView users = tab(ConfigUserFragment.class).findViewById(R.id.elvUsers);
        // Group 0 is the first department; the adapter may be null until the list loads.
        waitUntil("the users", () -> users.getExpandableListAdapter() != null
                && users.getExpandableListAdapter().getChildrenCount(0) == count);
        return users;
    }

    private ConfigUserActivity openUser(ExpandableListView users, int child) {
        users.expandGroup(0);
        // child + 1 skips the expanded group's header row.
        users.performItemClick(null, child + 1, 0);
        return follow(company, ConfigUserActivity.class);
    }

    private static void fill(ConfigUserActivity form, String account, String password) {
        type(form, R.id.user_account, account);
        type(form, R.id.user_username, "王工");
        // Department and role are chosen through selectors; the other fields are typed.
        pick(form, R.id.user_dept, "综合部");
        pick(form, R.id.user_role, "巡查");
        type(form, R.id.user_job, "巡查员");
        type(form, R.id.user_email, account + "@juhan.test");
        type(form, R.id.user_mobile, "13800138000");
        type(form, R.id.user_password, password);
    }

    /** Opens the field's selector, picks the entry and confirms. */
    private static void pick(ConfigUserActivity form, int field, String title) {
        click(form, field);
        DialogFragment[] dialog = new DialogFragment[1];
        // The assignment inside the lambda keeps the found fragment in the array; the wait needs
        // both the fragment under the activity's simple-name tag and its view, since the rows are
        // read from that view.
        waitUntil("the selector", () -> (dialog[0] = (DialogFragment) form.getSupportFragmentManager()
                .findFragmentByTag(ConfigUserActivity.class.getSimpleName())) != null && dialog[0].getView() != null);
        RecyclerView list = dialog[0].getView().findViewById(R.id.recycler_view);
        SelectorAdapter adapter = (SelectorAdapter) list.getAdapter();
        // Every entry whose title matches is clicked; row lays the list out first so the holder
        // exists.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItems().get(i).getTitle().equals(title)) {
                row(list, i).performClick();
            }
        }
        // The positive button confirms the choice, and idle lets the form take it up.
        dialog[0].getView().findViewById(R.id.btn_positive).performClick();
        idle();
    }
}
