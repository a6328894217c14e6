/*
 * Follows one sheet from creation to done across two users and a UDP socket standing in for bob's
 * phone. The socket first sends an online packet to the server's UDP port, so that creating a
 * sheet for bob pushes a notice to it. The notice is decoded and matched to the new sheet's id and
 * status. Bob then receives and commits the sheet, and the status moves 1001, 1002, 1003. Finally
 * alice's tab 2 must list that one sheet.
 */
package com.obtanor.juhan.sheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.CommonSheetActivity;
import com.obtanor.juhan.activity.MainActivity;
import com.obtanor.juhan.socket.udp.UdpPacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import server.SheetApi;

/** Alice sends Bob a sheet (his phone gets the UDP notice); he finds it in to-do, receives and commits it; Alice sees it done. */
@RunWith(RobolectricTestRunner.class)
public class SheetFlowTest extends SheetTestBase {

    @Test
    public void createReceiveCommitDone() throws Exception {
        colleagues();
        // A plain loopback socket on a free port acts as bob's phone.
        DatagramSocket bobsPhone = new DatagramSocket();
        // A 20 ms timeout makes each receive return or throw quickly, so the waitUntil below can
        // poll it.
        bobsPhone.setSoTimeout(20);
        byte[] online = new UdpPacket(1, "bobs-phone", bob.companyId, bob.id, 0, null).encode();
        // The online packet must reach the server before the sheet is created, or the notice has
        // no address to go to.
        bobsPhone.send(new DatagramPacket(online, online.length, InetAddress.getLoopbackAddress(), server.getUdpPort()));
        mainAs("alice@juhan.test");
        CommonSheetActivity created = newSheet(101, "设备维修");
        send(created, R.id.btn_create, "bob (bob@juhan.test)");
        waitForToast("发起成功");
        // The store holds only this sheet, so the first value is it.
        SheetApi.Sheet sheet = sheets().sheets.values().iterator().next();
        assertEquals(1001, sheet.status);
        assertEquals(bob.id, sheet.arrivals.get(0).userId);
        DatagramPacket notice = new DatagramPacket(new byte[2048], 2048);
        waitUntil("the notice on Bob's phone", () -> {
            try {
                // A timeout throws an IOException, which counts as "not yet" and the wait tries
                // again.
                bobsPhone.receive(notice);
                return true;
            } catch (IOException e) {
                return false;
            }
        });
        UdpPacket packet = UdpPacket.decode(notice.getData(), notice.getLength());
        // The notice is expected to be type 3 and to carry the new status, 1001.
        assertEquals(3, packet.getType());
        assertEquals(1001, packet.getStatus());
        assertEquals(sheet.id, packet.getSheetId());
        bobsPhone.close();

        MainActivity main = mainAs("bob@juhan.test");
        // Tab 0 holds the sheet just sent to bob; after he receives it, it is opened again from
        // tab 1.
        CommonSheetActivity opened = openFromTab(main, 0, "设备维修");
        click(opened, R.id.btn_receive);
        confirm();
        waitForToast("接收成功");
        assertEquals(1002, sheet.status);

        opened = openFromTab(main, 1, "设备维修");
        fill(opened, "处理结果", "换了轴承");
        click(opened, R.id.btn_commit);
        confirm();
        waitForToast("提交完成");
        assertEquals(1003, sheet.status);
        assertTrue(sheet.xml.contains("换了轴承"));

        mainAs("alice@juhan.test");
        MainActivity.selectNavTab(2);
        // doneFragment is static and fills in asynchronously, so the wait checks that it exists
        // before counting its items.
        waitUntil("the sheet done", () -> MainActivity.doneFragment != null && MainActivity.doneFragment.items.size() == 1);
        assertEquals(sheet.id, MainActivity.doneFragment.items.get(0).getSheetId());
    }
}
