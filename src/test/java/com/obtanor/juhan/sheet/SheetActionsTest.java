/*
 * Runs sheet-screen actions as bob on a sheet he has already received, and checks the server's
 * copy afterwards. Each test opens the sheet from a main-screen tab by its title, acts on it, and
 * waits for the toast. Several tests change sheet.status on the server between opening and acting.
 * This shows the server rejecting the action, rather than the screen deciding from what it showed.
 */
package com.obtanor.juhan.sheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.CommonSheetActivity;
import com.obtanor.juhan.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.SheetApi;

/** Save, commit, recall, flow and a linked sheet's preview on the sheet screen (and a number field's range), and the statuses the server refuses. */
@RunWith(RobolectricTestRunner.class)
public class SheetActionsTest extends SheetTestBase {

    private SheetApi.Sheet sheet;
    private MainActivity main;

    @Before
    public void setUp() {
        // Every test starts from a sheet bob has received, with the main screen signed in as him;
        // the received sheet is opened from tab 1.
        colleagues();
        sheet = receivedByBob(sheetFor(bob));
        main = mainAs("bob@juhan.test");
    }

    @Test
    public void saveKeepsTheEdits() {
        CommonSheetActivity screen = openFromTab(main, 1, "设备维修");
        fill(screen, "处理结果", "等配件");
        fill(screen, "工时", "30");
        // 30 is out of the range 0 to 24, and the toast and the saved "<hours>24</hours>" show it
        // is clamped to 24.
        waitForToast("数值范围: 0 - 24");
        click(screen, R.id.btn_save);
        waitForToast("保存成功");
        assertTrue(sheet.xml.contains("等配件"));
        assertTrue(sheet.xml.contains("<hours>24</hours>"));
        // Saving keeps the status as 1002, the value it had after receiving.
        assertEquals(1002, sheet.status);
    }

    @Test
    public void commitOfASheetCommittedMeanwhileIsRefused() {
        CommonSheetActivity screen = openFromTab(main, 1, "设备维修");
        // The status is changed after the screen opened, so the screen still offers commit and
        // only the server can refuse it.
        sheet.status = 1003;
        fill(screen, "处理结果", "好了");
        click(screen, R.id.btn_commit);
        confirm();
        waitForToast("工单已经被提交");
        // The refused commit must leave the stored XML without the new text.
        assertTrue(!sheet.xml.contains("好了"));
    }

    @Test
    public void recallTakesBackACommittedSheetButNotAnArchivedOne() {
        sheet.status = 1003;
        CommonSheetActivity screen = openFromTab(main, 2, "设备维修");
        click(screen, R.id.btn_recall);
        confirm();
        waitForToast("撤回成功");
        assertEquals(1002, sheet.status);

        // At 1006 the screen disables recall as soon as it opens.
        sheet.status = 1006;
        screen = openFromTab(main, 2, "设备维修");
        assertTrue(!screen.findViewById(R.id.btn_recall).isEnabled());
        sheet.status = 1003;
        screen = openFromTab(main, 2, "设备维修");
        click(screen, R.id.btn_recall);
        // Changed between the click and the confirmation, so the request reaches the server and is
        // refused with the archive toast.
        sheet.status = 1006;
        confirm();
        waitForToast("工单已经归档，撤回失败");
    }

    @Test
    public void flowPassesTheSheetOn() {
        CommonSheetActivity screen = openFromTab(main, 1, "设备维修");
        fill(screen, "处理结果", "转交");
        send(screen, R.id.btn_flow, "alice (alice@juhan.test)");
        waitForToast("流转成功");
        assertTrue(sheet.xml.contains("转交"));
        // Passing the sheet on leaves it pending for alice, with no owner (ownerId 0).
        assertTrue(sheet.pendingFor(alice.id));
        assertEquals(0, sheet.ownerId);
    }

    @Test
    public void linkedSheetOpensReadOnlyAndADeletedOneToasts() {
        // A second sheet is created after set-up, so the main screen is reopened to load it; this
        // is the one opened from tab 0.
        SheetApi.Sheet second = sheetFor(bob);
        main = mainAs("bob@juhan.test");
        CommonSheetActivity screen = openFromTab(main, 0, "设备维修");
        // The linked sheet's code appears as text on the form, and clicking it starts a preview
        // screen.
        clickText(screen, sheet.code);
        CommonSheetActivity preview = formShown(start(CommonSheetActivity.class, nextStarted(screen)));
        assertEquals(View.GONE, preview.findViewById(R.id.btn_receive).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.btn_save).getVisibility());
        // The link is stored in the second sheet's XML as "id,code" of the first sheet.
        assertTrue(second.xml.contains(sheet.id + "," + sheet.code));

        // Status 0 makes the next click on the link show the deleted-sheet toast instead of a
        // preview.
        sheet.status = 0;
        clickText(screen, sheet.code);
        waitForToast("工单 " + sheet.code + " 已经被删除");
    }
}
