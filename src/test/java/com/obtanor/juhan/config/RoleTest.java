/*
 * Drives the role tab. The super admin's own role row opens nothing, while a new role is added
 * with its name and permission checks, edited and deleted through ConfigRoleActivity. Permissions
 * are ticked in an expandable list, and the role's stored permission is compared as a bit mask. A
 * second test signs in a member holding a role built with the test's own name and mask. It checks
 * that changing or deleting that role is refused without any request.
 */
package com.obtanor.juhan.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ExpandableListView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.config.ConfigRoleActivity;
import com.obtanor.juhan.fragment.config.ConfigRoleFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.State;

/** The role tab; adding, editing and deleting a role with its permissions. */
@RunWith(RobolectricTestRunner.class)
public class RoleTest extends OrgTestBase {

    /** Child rows of the permission list: code 8 (positions) and code 9 (tracks). */
    private static final int POSITIONS = 6, TRACKS = 7;

    @Test
    public void addEditAndDeleteARole() {
        openCompany(2);
        RecyclerView list = tab(ConfigRoleFragment.class).findViewById(R.id.rv_list);
        waitUntil("the list", () -> rows(list) == 1);
        row(list, 0).performClick();
        // nextScreen returning null shows that clicking the row started nothing.
        assertNull("the super admin's role is not edited", nextScreen(company));

        tab(ConfigRoleFragment.class).findViewById(R.id.fab_new).performClick();
        ConfigRoleActivity add = follow(company, ConfigRoleActivity.class);
        // Committing with no name gives the name prompt; with a name but no ticks, the permission
        // prompt follows.
        menu(add, R.id.menu_action_commit);
        assertEquals("请填写角色名称", ShadowToast.getTextOfLatestToast());
        type(add, R.id.etRoleName, "巡查");
        menu(add, R.id.menu_action_commit);
        assertEquals("请选择权限", ShadowToast.getTextOfLatestToast());
        tick(add, POSITIONS);
        tick(add, TRACKS);
        menu(add, R.id.menu_action_commit);
        waitToast("操作成功");
        waitUntil("the new row", () -> rows(list) == 2);
        assertEquals("巡查", rowText(list, 1));
        // The role is found by name in the server state, and this same object is read again after
        // the edit.
        State.Role role = state.roles.values().stream().filter(r -> r.name.equals("巡查")).findFirst().get();
        // Ticking child rows 6 and 7 gives 128 | 256 = 384; after row 7 is ticked again only 128
        // remains, so row 6 maps to 1 << 7 and row 7 to 1 << 8.
        assertEquals((1 << 7) | (1 << 8), role.permission);

        row(list, 1).performClick();
        ConfigRoleActivity edit = follow(company, ConfigRoleActivity.class);
        type(edit, R.id.etRoleName, "巡查员");
        // Ticking TRACKS a second time clears it.
        tick(edit, TRACKS);
        menu(edit, R.id.menu_action_commit);
        waitUntil("the renamed row", () -> "巡查员".equals(rowText(list, 1)));
        assertEquals(1 << 7, role.permission);

        row(list, 1).performClick();
        ConfigRoleActivity delete = follow(company, ConfigRoleActivity.class);
        menu(delete, R.id.menu_action_delete);
        confirm();
        waitToast("删除成功");
        waitUntil("the row removed", () -> rows(list) == 1);
        assertNull(state.roles.get(role.id));
    }

    @Test
    public void anAdministratorsOwnRoleIsNeitherChangedNorDeleted() {
        admin = register("boss@juhan.test", "secret12");
        // The admin's company gains a second role, and the new member joins with it, so the list
        // shows two rows.
        member("li@juhan.test", state.addRole(admin.companyId, "管理员", (1 << 2) | 1));
        signIn("li@juhan.test", "secret12");
        openTab(2);
        RecyclerView list = tab(ConfigRoleFragment.class).findViewById(R.id.rv_list);
        waitUntil("the list", () -> rows(list) == 2);

        row(list, 1).performClick();
        ConfigRoleActivity own = follow(company, ConfigRoleActivity.class);
        menu(own, R.id.menu_action_commit);
        // Committing their own role is refused with a dialog, while deleting it passes the confirm
        // and is refused with a toast.
        assertEquals("系统管理员用户不允许改变自己的角色", dialogMessage());
        menu(own, R.id.menu_action_delete);
        confirm();
        assertEquals("禁止删除当前用户的角色", ShadowToast.getTextOfLatestToast());
        // Zero biz.config.role calls shows that both refusals happen before any request.
        assertEquals(0, server.count("biz.config.role"));
    }

    private static void tick(ConfigRoleActivity screen, int child) {
        ExpandableListView permissions = screen.findViewById(R.id.elvPermission);
        // Expanding group 0 puts its children at flat positions 1 onwards, so child + 1 skips the
        // group header; for example, POSITIONS 6 is clicked at position 7.
        permissions.expandGroup(0);
        permissions.performItemClick(null, child + 1, 0);
        idle();
    }
}
