/*
 * Tests InviteActivity against the test server's `state`, after signedIn has registered alice and
 * bob and signed alice in. Each test types an account, clicks invite or pulls the log, then checks
 * one or more of these: the dialog or toast, a UDP packet on a second socket, the server's stored
 * records, or the log list. The first test registers bob's socket with device() before anything is
 * sent, so the server already knows where to deliver his notice.
 */
package com.obtanor.juhan.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.mine.InviteActivity;
import com.obtanor.juhan.socket.udp.UdpPacket;
import com.obtanor.sdk.xrecyclerview.XRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramSocket;
import java.util.Arrays;

import server.MineApi;
import server.State;

/** Inviting a user, the UDP notice and the invite log. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest extends MineTestBase {

    @Before
    public void signedIn() {
        twoUsers();
        signIn("alice@juhan.test", "secret12");
    }

    @Test
    public void theInviteeIsToldAndGetsAMessageAndTheLogShowsThem() throws Exception {
        // device() also keeps the socket so closeDevices shuts it after the test, even if an
        // assertion fails.
        DatagramSocket bobsPhone = device(bob);
        startMain();
        // The invite is only made once the server lists a device for alice in her company, which
        // startMain brings about.
        waitUntil("alice online", () -> state.device(alice.companyId, alice.id) != null);
        InviteActivity invite = start(InviteActivity.class);
        type(invite, R.id.et_account, "bob@juhan.test");
        click(invite, R.id.btn_invite);

        assertEquals("邀请已发送", message(dialog()));
        // receive reads with 100 ms timeouts and drops packets of other types until a type 13
        // packet arrives, so an earlier packet on bob's socket is not mistaken for the notice.
        UdpPacket notice = receive(bobsPhone, 13);
        assertEquals(7, notice.getCommand());
        assertEquals("用户「alice」邀请你加入其单位", notice.getContent());
        // get(0) relies on this being the only message bob has; its param must name alice's
        // company under "pcid".
        MineApi.Message message = MineApi.of(state).messagesOf(bob.id).get(0);
        assertEquals("UserApply", message.type);
        assertEquals(alice.companyId, message.param.getLongValue("pcid"));

        // A second InviteActivity loads the log from the server again, so bob appears only if the
        // server recorded the invitation.
        InviteActivity again = start(InviteActivity.class);
        waitUntil("bob in the invite log", () -> find(again.findViewById(R.id.rv_logs), "bob") != null);
    }

    @Test
    public void aRecycledLogRowDropsTheAvatarOfItsLastRecord() {
        State.User carol = register("carol@juhan.test", "secret12");
        // Only bob gets an avatar URL on the test server, so his row starts an image request that
        // carol's row has no use for.
        bob.avatar = "http://localhost:" + server.getHttpPort() + "/avatar/1";
        // Two invitations by alice are placed straight into the server state, giving the log one
        // row with an avatar and one without.
        for (State.User invitee : Arrays.asList(bob, carol)) {
            MineApi.Invitation invitation = new MineApi.Invitation();
            invitation.inviterId = alice.id;
            invitation.inviteeId = invitee.id;
            MineApi.of(state).invitations.add(invitation);
        }
        InviteActivity invite = start(InviteActivity.class);

        // recycle binds bob's row holder to carol's position, as scrolling would.
        View row = recycle(invite.findViewById(R.id.rv_logs), "bob", "carol");
        // No avatar request of bob's is left to fill carol's row.
        assertNull(row.findViewById(R.id.iv_avatar).getTag());
    }

    @Test
    public void aRefreshThatFailsEnds() {
        InviteActivity invite = start(InviteActivity.class);
        XRecyclerView logs = invite.findViewById(R.id.rv_logs);
        waitUntil("the log shown", () -> logs.getAdapter() != null);
        // The server stops after the first load, so the pull-down's request fails.
        server.stop();

        pullDown(logs);
        TextView status = logs.findViewById(R.id.xrv_header_status);
        String refreshing = invite.getString(R.string.xrv_refreshing);
        // Right after the pull the header reads the refreshing text; the wait then passes only if
        // the failed request ends the refresh, so a refresh stuck on failure times out.
        assertEquals(refreshing, status.getText().toString());
        waitUntil("the refresh ended", () -> !refreshing.equals(status.getText().toString()));
    }

    @Test
    public void invitingOneselfIsRefused() {
        InviteActivity invite = start(InviteActivity.class);
        type(invite, R.id.et_account, "alice@juhan.test");
        click(invite, R.id.btn_invite);

        waitForToast("不能邀请自己");
        // A count of zero shows the refusal happens on the client, before any request.
        assertEquals(0, server.count("user.invite"));
    }
}
