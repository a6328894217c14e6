/*
 * Checks the UDP presence link between the app and the StandInServer. Each test starts logged in
 * on MainActivity and waits until the server records this device as online. In one test, an online
 * packet from another device, sent over a separate socket, must force this device offline; in the
 * other, logging out must remove the device record.
 */
package com.obtanor.juhan.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;

import com.obtanor.juhan.App;
import com.obtanor.juhan.StandInTestBase;
import com.obtanor.juhan.activity.MainActivity;
import com.obtanor.juhan.activity.SplashActivity;
import com.obtanor.juhan.socket.udp.OfflineDialogHelper;
import com.obtanor.juhan.socket.udp.UdpPacket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import server.State;

/** Online presence over UDP. */
@RunWith(RobolectricTestRunner.class)
public class OnlinePresenceTest extends StandInTestBase {

    private State.User user;
    private MainActivity main;

    @Before
    public void online() {
        user = register("li@juhan.test", "secret12");
        signIn("li@juhan.test", "secret12");
        main = startMain();
        waitUntil("the online packet", () -> state.device(user.companyId, user.id) != null);
    }

    @Test
    public void sameAccountOnlineElsewhereForcesThisDeviceOffline() throws Exception {
        assertEquals(App.getLoginToken().getDeviceId(), state.device(user.companyId, user.id).deviceId);
        try (DatagramSocket elsewhere = new DatagramSocket()) {
            // A packet built with the app's own encoder, for the same company and user but a
            // different device id.
            byte[] online = new UdpPacket(1, "another-device", user.companyId, user.id, 0, null).encode();
            elsewhere.send(new DatagramPacket(online, online.length, InetAddress.getLoopbackAddress(), server.getUdpPort()));

            waitUntil("the offline dialog", () -> OfflineDialogHelper.dialog != null && OfflineDialogHelper.dialog.isShowing());
            // After this confirmation, the test expects the login to be cleared and SplashActivity
            // to be started.
            OfflineDialogHelper.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        assertNull(App.getLoginToken());
        assertStarted(SplashActivity.class, main);
        // Gives the server time to handle anything the logout sends before checking that the other
        // device is still the recorded one.
        Thread.sleep(200);
        assertEquals("another-device", state.device(user.companyId, user.id).deviceId);
    }

    @Test
    public void loggingOutSendsOffline() {
        App.logout();

        // The offline packet is sent asynchronously after logout, so the removal is polled.
        waitUntil("the offline packet", () -> state.device(user.companyId, user.id) == null);
    }
}
