/*
 * Drives the department tab as the super admin. A new department is added through
 * ConfigDepartmentActivity, with both required fields checked. It is then renamed and deleted,
 * each time opening the row's screen and waiting for the list to reflect the change. A second test
 * checks that the admin's own department refuses deletion without sending any request.
 */
package com.obtanor.juhan.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.config.ConfigDepartmentActivity;
import com.obtanor.juhan.fragment.config.DepartmentFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The department tab; adding, renaming and deleting a department. */
@RunWith(RobolectricTestRunner.class)
public class DepartmentTest extends OrgTestBase {

    @Test
    public void addRenameAndDeleteADepartment() {
        openCompany(1);
        View tab = tab(DepartmentFragment.class);
        RecyclerView list = tab.findViewById(R.id.rv_list);
        // The company starts with one department, the admin's own, which sits at row 0.
        waitUntil("the list", () -> rows(list) == 1);

        tab.findViewById(R.id.fab_new).performClick();
        ConfigDepartmentActivity add = follow(company, ConfigDepartmentActivity.class);
        // An empty save shows the name prompt; with only the name filled, the short-name prompt
        // follows, so both fields are required and are checked in that order.
        click(add, R.id.btn_save);
        assertEquals("请填写部门名称", ShadowToast.getTextOfLatestToast());
        type(add, R.id.dept_name, "工程部");
        click(add, R.id.btn_save);
        assertEquals("请填写部门简称", ShadowToast.getTextOfLatestToast());
        type(add, R.id.dept_nick, "工程");
        click(add, R.id.btn_save);
        waitToast("操作成功");
        // The add screen finishes itself after a successful save.
        assertTrue(add.isFinishing());
        waitUntil("the new row", () -> rows(list) == 2);
        assertEquals("工程部", rowText(list, 1));

        ConfigDepartmentActivity edit = openRow(list, 1);
        // The wait lets the record load before its name is overwritten.
        waitUntil("the record", () -> text(edit, R.id.dept_nick).equals("工程"));
        type(edit, R.id.dept_name, "工程一部");
        click(edit, R.id.btn_save);
        waitUntil("the renamed row", () -> "工程一部".equals(rowText(list, 1)));

        ConfigDepartmentActivity delete = openRow(list, 1);
        waitUntil("the record", () -> text(delete, R.id.dept_name).equals("工程一部"));
        menu(delete, R.id.menu_action_delete);
        confirm();
        waitToast("删除成功");
        waitUntil("the row removed", () -> rows(list) == 1);
        // Only this company's departments are counted, so records of other companies in the shared
        // state do not affect the result.
        assertEquals(1, state.departments.values().stream().filter(d -> d.companyId == admin.companyId).count());
    }

    @Test
    public void ownDepartmentIsNotDeleted() {
        openCompany(1);
        RecyclerView list = tab(DepartmentFragment.class).findViewById(R.id.rv_list);
        waitUntil("the list", () -> rows(list) == 1);
        ConfigDepartmentActivity own = openRow(list, 0);
        menu(own, R.id.menu_action_delete);
        confirm();
        assertEquals("禁止删除当前用户的部门", ShadowToast.getTextOfLatestToast());
        // A zero count for biz.config.dept shows the refusal happened before any request.
        assertEquals(0, server.count("biz.config.dept"));
    }

    private ConfigDepartmentActivity openRow(RecyclerView list, int position) {
        // The row is laid out first so that its view holder exists to click; follow is given
        // company because the hosting activity starts the screen.
        row(list, position).performClick();
        return follow(company, ConfigDepartmentActivity.class);
    }
}
