/*
 * Helpers shared by the Mine tests, built on StandInTestBase's server, state and wait helpers.
 * twoUsers fills alice and bob, which stay null until it is called. device opens extra UDP sockets
 * that closeDevices shuts after every test. The remaining helpers drive or read screens and
 * dialogs. Nearly every helper first waits with waitUntil for the UI or server to reach a state,
 * because loading runs asynchronously. The list helpers assume XRecyclerView's extra header and
 * footer rows.
 */
package com.obtanor.juhan.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.obtanor.juhan.R;
import com.obtanor.juhan.StandInTestBase;
import com.obtanor.juhan.activity.MainActivity;
import com.obtanor.juhan.socket.udp.UdpPacket;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import server.State;

/** Helpers of the Mine tests: two users with their own companies, another device, screens. */
public abstract class MineTestBase extends StandInTestBase {

    protected State.User alice;
    protected State.User bob;
    /**
     * Every socket device() opens, so closeDevices can close them all after each test.
     */
    private final List<DatagramSocket> devices = new ArrayList<>();

    protected void twoUsers() {
        alice = register("alice@juhan.test", "secret12");
        bob = register("bob@juhan.test", "secret12");
    }

    @After
    public void closeDevices() {
        for (DatagramSocket socket : devices) {
            socket.close();
        }
    }

    /** Another device of the user, online at the relay as UdpUtil puts one online. */
    protected DatagramSocket device(State.User user) throws Exception {
        // The socket is bound to any free local port. The 100 ms timeout makes each receive
        // attempt return to waitUntil, so a missing packet ends in waitUntil's failure rather than
        // a blocked test.
        DatagramSocket socket = new DatagramSocket();
        socket.setSoTimeout(100);
        devices.add(socket);
        // A type 1 packet carrying a device name made from the user id, plus the user's company
        // and id.
        send(socket, new UdpPacket(1, "device-" + user.id, user.companyId, user.id, 0, null));
        // device() returns only once the server records a device for that company and user.
        waitUntil("the other device online", () -> state.device(user.companyId, user.id) != null);
        return socket;
    }

    protected void send(DatagramSocket socket, UdpPacket packet) throws Exception {
        byte[] data = packet.encode();
        // Packets always go to the loopback address at the server's UDP port.
        socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), server.getUdpPort()));
    }

    /** The next packet of the given type that reaches the device. */
    protected static UdpPacket receive(DatagramSocket socket, int type) {
        // A one-element array, so the lambda can hand its packet out.
        UdpPacket[] got = new UdpPacket[1];
        waitUntil("a type " + type + " packet", () -> {
            try {
                // 65507 bytes is the largest UDP payload over IPv4, so no datagram is cut short.
                DatagramPacket datagram = new DatagramPacket(new byte[65507], 65507);
                socket.receive(datagram);
                UdpPacket packet = UdpPacket.decode(datagram.getData(), datagram.getLength());
                // An undecodable packet or one of another type leaves null, and waitUntil reads
                // again; that packet is consumed and lost.
                got[0] = packet != null && packet.getType() == type ? packet : null;
            } catch (SocketTimeoutException e) {
                // A timeout means nothing has arrived yet, so waitUntil retries. Any other error
                // fails the test at once.
                return false;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return got[0] != null;
        });
        return got[0];
    }

    /** MainActivity on its Mine tab. */
    protected MainActivity mineTab() {
        MainActivity main = startMain();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_nav_bar_container)).selectTab(4);
        // Returns only once the tab's name view exists in the activity.
        waitUntil("the Mine tab", () -> main.findViewById(R.id.tvUserName) != null);
        return main;
    }

    /**
     * Binds the list's row that shows the text from to the item of the row that shows the text to,
     * as the list does with a row that scrolls off; returns that row.
     */
    @SuppressWarnings("unchecked")
    protected static View recycle(RecyclerView list, String from, String to) {
        // The row for `to` is also looked up by text, so both rows must already be laid out.
        View row = row(list, from);
        // The holder of `from` is bound to the adapter position of `to`. Any state from its
        // earlier item remains unless the adapter's bind clears it.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(row), list.getChildAdapterPosition(row(list, to)));
        return row;
    }

    private static View row(RecyclerView list, String text) {
        waitUntil("\"" + text + "\" in the list", () -> find(list, text) != null);
        View view = find(list, text);
        // find returns a view somewhere inside a row; walking up the parents stops at the list's
        // direct child, which is the row.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void waitForToast(String text) {
        waitUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The dialog shown last, once it shows. */
    protected static Dialog dialog() {
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    protected static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The rows of an XRecyclerView's own adapter (its refresh header and footer left out). */
    protected static int rows(RecyclerView list) {
        // Two is taken off for the header and footer, so an adapter count of 14 means 12 rows.
        // With no adapter the count is 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount() - 2;
    }

    /** Scrolls the list to its end, as a person does; there it asks for more. */
    protected static void scrollToEnd(RecyclerView list) {
        // The last adapter position is the footer.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        waitUntil("the list at rest", () -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
    }

    /** Pulls the list down from its top and lets it go, once it is at rest, which refreshes it. */
    protected static void pullDown(View list) {
        // The gesture is sent only once the header shows its resting pull-to-refresh text, not
        // while an earlier refresh is still running.
        waitUntil("the list at rest", () -> {
            TextView status = list.findViewById(R.id.xrv_header_status);
            return status != null && status.getText().toString().equals(list.getContext().getString(R.string.xrv_pull_to_refresh));
        });
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Events are 50 ms apart, with y values 100, 250, 400, 550 and 550. Math.min caps i at
            // 3, so the release lands where the last move ended, 450 px below the press.
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50 * i, actions[i], 100, 100 + 150 * Math.min(i, 3), 0));
        }
        idle();
    }

    protected static void press(Dialog dialog, int which) {
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)).performClick();
        idle();
    }
}
