package com.obtanor.juhan.sheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.obtanor.juhan.App;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.MainActivity;
import com.obtanor.juhan.fragment.SheetFragment;
import com.obtanor.juhan.socket.udp.UdpPacket;
import com.obtanor.sdk.xnotify.NotificationEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Collections;

import server.SheetApi;

/** The main tabs, the lists, batch receive and live updates. */
@RunWith(RobolectricTestRunner.class)
public class SheetListTest extends SheetTestBase {

    @Before
    public void setUp() {
        colleagues();
    }

    @Test
    public void tabsShowTheirTitlesAndBackOnceOnlyToasts() {
        MainActivity main = mainAs("alice@juhan.test");
        String[] titles = {"待办", "在办", "已办", "记录", "我的"};
        for (int tab = 0; tab < titles.length; tab++) {
            MainActivity.selectNavTab(tab);
            idle();
            assertEquals(titles[tab], ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        }
        // A single back press on the first tab must only show the exit toast and leave the screen
        // running.
        MainActivity.selectNavTab(0);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitForToast("再按一次退出巨函");
        assertFalse(main.isFinishing());
    }

    @Test
    public void moreMenuNeedsRoleBit11() {
        // Clearing bit 10 (1 << 10) of Bob's role, the eleventh bit the test name counts, must
        // hide the more menu on the doing tab.
        state.roles.get(state.membership(bob.companyId, bob.id).roleId).permission &= ~(1 << 10);
        MainActivity main = mainAs("bob@juhan.test");
        MainActivity.selectNavTab(1);
        idle();
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.menu_action_more).isVisible());
    }

    @Test
    public void todoPagesEndAndDriveNotificationAndBadge() {
        // PAGE_SIZE + 2 sheets make one full page and a second page of two rows.
        for (int i = 0; i < SheetApi.PAGE_SIZE + 2; i++) {
            sheetFor(bob);
        }
        MainActivity main = mainAs("bob@juhan.test");
        waitUntil("the first page", () -> MainActivity.todoFragment.items.size() == SheetApi.PAGE_SIZE);
        SheetFragment todo = MainActivity.todoFragment;
        // After the second page loads, the first visible row must not be row 0, so the list keeps
        // its scroll place.
        scrollToEnd(todo);
        waitUntil("the second page", () -> todo.items.size() == SheetApi.PAGE_SIZE + 2);
        idle();
        assertTrue(((LinearLayoutManager) todo.recyclerView.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        // A third scroll makes a third request, which finds no more sheets, and the list keeps its
        // PAGE_SIZE + 2 rows.
        scrollToEnd(todo);
        waitUntil("the end of the list", () -> server.count("biz.sheets.todo") == 3);
        idle();
        assertEquals(SheetApi.PAGE_SIZE + 2, todo.items.size());
        assertTrue("the list shows the adapter the fragment changes", todo.adapter.hasObservers());
        // The 12 is the PAGE_SIZE + 2 sheets made above, so these asserts on the badge and the
        // notification text hold only while PAGE_SIZE is 10.
        assertTrue(find(main.getWindow().getDecorView(), "12") != null);
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertEquals("[12]个待办工单", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString());
    }

    @Test
    public void toDoNotificationWithSoundButNoVibrationSounds() {
        sheetFor(bob);
        // With vibration off and sound on, the notification channel must have the default
        // importance.
        App.getPrefs().putBoolean("msg_vibrate", false);
        mainAs("bob@juhan.test");
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        waitUntil("the to-do notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, notifications.getNotificationChannel("com.obtanor.juhan").getImportance());
    }

    @Test
    public void aNotificationWithItsIntentSerializes() throws Exception {
        NotificationEntity notification = new NotificationEntity();
        notification.setContentIntent(PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 1,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), PendingIntent.FLAG_IMMUTABLE));
        // writeObject throws if the entity or its content intent cannot be serialized, so the test
        // passes by not throwing.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(notification);
    }

    @Test
    public void emptyListThenBatchReceiveAll() {
        MainActivity main = mainAs("bob@juhan.test");
        // The list is empty at sign-in; the two sheets added after are loaded only when the empty
        // text is tapped.
        waitUntil("the empty to-do list", () -> find(main.getWindow().getDecorView(), "暂无数据") != null);
        sheetFor(bob);
        sheetFor(bob);
        clickText(main, "暂无数据");
        waitUntil("two rows", () -> MainActivity.todoFragment.items.size() == 2);
        Menu menu = shadowOf(main).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menu_action_batch_receive).isVisible());
        shadowOf(main).clickMenuItem(R.id.menu_action_batch_receive);
        // confirm presses OK on the batch dialog; every sheet must then have status 1002, the same
        // value receivedByBob sets on a received sheet.
        confirm();
        waitForToast("接收成功");
        for (SheetApi.Sheet sheet : sheets().sheets.values()) {
            assertEquals(1002, sheet.status);
        }
        waitUntil("the to-do list emptied", () -> find(main.getWindow().getDecorView(), "暂无数据") != null);
    }

    @Test
    public void udpNoticesAddAndRemoveToDoRows() throws Exception {
        MainActivity main = mainAs("bob@juhan.test");
        // Bob's device must be known to the server before a packet can be passed on to him.
        waitUntil("bob online", () -> state.device(bob.companyId, bob.id) != null);
        waitUntil("the empty to-do list", () -> find(main.getWindow().getDecorView(), "暂无数据") != null);
        SheetApi.Sheet sheet = sheetFor(bob);
        // A 1001 notice adds the row; the row is opened, and a 1003 notice, sent after the stored
        // status is changed to match, removes it.
        notice(sheet, 1001);
        waitUntil("the new row", () -> MainActivity.todoFragment.items.size() == 1);
        clickText(main, "设备维修");
        sheet.status = 1003;
        notice(sheet, 1003);
        waitUntil("the row removed", () -> MainActivity.todoFragment.items.isEmpty());
    }

    @Test
    public void openingACommittedToDoRowRemovesIt() {
        SheetApi.Sheet sheet = sheetFor(bob);
        MainActivity main = mainAs("bob@juhan.test");
        waitUntil("the row", () -> MainActivity.todoFragment.items.size() == 1);
        // The status changes on the server after the list has loaded, so the row is stale; opening
        // it must show a toast and drop the row.
        sheet.status = 1003;
        clickText(main, "设备维修");
        waitForToast("工单已被其他人员提交");
        assertTrue(MainActivity.todoFragment.items.isEmpty());
    }

    /**
     * Scrolls one past the last row, then reports the idle scroll state (0) to the view, which the
     * paging tests rely on to ask for the next page.
     */
    private static void scrollToEnd(SheetFragment list) {
        list.recyclerView.scrollToPosition(list.items.size() + 1);
        idle();
        list.recyclerView.onScrollStateChanged(0);
    }

    /** Alice's device tells Bob's of the sheet through the server's relay. */
    private void notice(SheetApi.Sheet sheet, int status) throws Exception {
        try (DatagramSocket socket = new DatagramSocket()) {
            // The packet carries 3 as its first field, Alice as sender, the sheet id and the
            // status, two zeros, and Bob as the only target.
            byte[] data = new UdpPacket(3, alice.companyId, alice.id, sheet.id, status, 0, 0,
                    Collections.singletonList(bob.id)).encode();
            // The packet goes to the loopback address at the server's UDP port; try-with-resources
            // closes the socket after this one send.
            socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), server.getUdpPort()));
        }
    }
}
