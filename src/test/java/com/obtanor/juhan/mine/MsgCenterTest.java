/*
 * Tests MsgCenterActivity over bob's messages: accepting and rejecting an invitation, paging, row
 * recycling and opening a text message. Most tests put messages and invitations straight into
 * MineApi's state before signIn and starting the activity, which loads them. The first test
 * instead has alice create the invitation through InviteActivity, logs her out and signs bob in.
 * Assertions read the server's state and its request counts.
 */
package com.obtanor.juhan.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSONObject;
import com.obtanor.juhan.App;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.mine.InviteActivity;
import com.obtanor.juhan.activity.mine.MsgCenterActivity;
import com.obtanor.juhan.activity.mine.MsgViewActivity;
import com.obtanor.juhan.socket.udp.UdpPacket;
import com.obtanor.sdk.xrecyclerview.XRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramSocket;
import java.util.Collections;

import server.MineApi;
import server.State;

/** The message centre; accepting an invitation. */
@RunWith(RobolectricTestRunner.class)
public class MsgCenterTest extends MineTestBase {

    @Before
    public void users() {
        twoUsers();
    }

    @Test
    public void anInviteeAcceptsAndJoinsTheInvitersCompany() throws Exception {
        signIn("alice@juhan.test", "secret12");
        InviteActivity invite = start(InviteActivity.class);
        type(invite, R.id.et_account, "bob@juhan.test");
        click(invite, R.id.btn_invite);
        // Waiting for the confirmation dialog ensures the invite went through before alice logs
        // out.
        dialog();
        App.logout();
        // Alice's second device is online before bob acts, so the packet sent when he accepts has
        // somewhere to arrive.
        DatagramSocket alicesPhone = device(alice);
        signIn("bob@juhan.test", "secret12");
        startMain();
        waitUntil("bob online", () -> state.device(bob.companyId, bob.id) != null);
        MsgCenterActivity center = start(MsgCenterActivity.class);

        // Sent from alice's device with bob's id as the only recipient; its text must reach bob's
        // screen as the alert banner.
        send(alicesPhone, new UdpPacket(13, 7, alice.companyId, alice.id, alice.companyId, Collections.singletonList(bob.id), "用户「alice」邀请你加入其单位"));
        waitUntil("the invitation alert", () -> center.findViewById(com.obtanor.sdk.R.id.alert_banner_content) != null);
        assertEquals("用户「alice」邀请你加入其单位", ((TextView) center.findViewById(com.obtanor.sdk.R.id.alert_banner_content)).getText().toString());

        clickText(center, "单位邀请");
        // The positive button accepts the invitation.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);

        // The login token switching to alice's company shows the client took up the joined
        // company.
        waitUntil("bob in alice's company", () -> App.getLoginToken().getCompanyId() == alice.companyId);
        State.Membership joined = state.membership(alice.companyId, bob.id);
        // Bob joins alice's own department.
        assertEquals(state.membership(alice.companyId, alice.id).deptId, joined.deptId);
        assertEquals(alice.companyId, bob.companyId);
        // receive waits for a type 13 packet on alice's device, which must carry command 8.
        assertEquals(8, receive(alicesPhone, 13).getCommand());
        waitUntil("bob online in alice's company", () -> state.device(alice.companyId, bob.id) != null);
        // The server sets bob's first message to status 3.
        waitUntil("the message agreed", () -> MineApi.of(state).messagesOf(bob.id).get(0).status == 3);
        assertEquals("已同意", MineApi.of(state).invitations.get(0).status);
    }

    @Test
    public void anInvitationToTheCompanyAlreadyJoinedIsNotSent() {
        // Bob is already a member of alice's company and is then given an invitation naming it in
        // "pcid" and "puid". Accepting must be refused on the client, so no "user.org.join"
        // request is counted.
        State.Membership own = state.membership(alice.companyId, alice.id);
        state.join(alice.companyId, bob.id, own.deptId, own.roleId);
        bob.companyId = alice.companyId;
        MineApi.Message message = MineApi.of(state).addMessage(state, bob.id, "UserApply", "单位邀请", "邀请");
        message.param = new JSONObject();
        message.param.put("pcid", alice.companyId);
        message.param.put("puid", alice.id);
        signIn("bob@juhan.test", "secret12");
        MsgCenterActivity center = start(MsgCenterActivity.class);

        clickText(center, "单位邀请");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);

        waitForToast("你已经加入了该单位");
        assertEquals(0, server.count("user.org.join"));
    }

    @Test
    public void rejectingMarksTheInvitationRejected() {
        // The invitation has only its inviter set and is linked to the message, so rejecting can
        // update it.
        MineApi.Invitation invitation = new MineApi.Invitation();
        invitation.inviterId = alice.id;
        MineApi.of(state).invitations.add(invitation);
        MineApi.Message message = MineApi.of(state).addMessage(state, bob.id, "UserApply", "单位邀请", "邀请");
        message.invitation = invitation;
        signIn("bob@juhan.test", "secret12");
        MsgCenterActivity center = start(MsgCenterActivity.class);

        clickText(center, "单位邀请");
        // The negative button rejects the invitation: the message reaches status 2 and the
        // invitation reads 已拒绝, with no join request.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);

        waitUntil("the message rejected", () -> message.status == 2);
        assertEquals("已拒绝", invitation.status);
        assertEquals(0, server.count("user.org.join"));
    }

    /** Bob's message centre over twelve messages, showing its first page of ten. */
    private MsgCenterActivity twelveMessages() {
        // With pages of ten, twelve messages give a full first page and a second page of two.
        for (int i = 1; i <= 12; i++) {
            MineApi.of(state).addMessage(state, bob.id, "Text", "通知" + i, "内容");
        }
        signIn("bob@juhan.test", "secret12");
        MsgCenterActivity center = start(MsgCenterActivity.class);
        waitUntil("the first page", () -> rows(center.findViewById(R.id.msg_list)) == 10);
        return center;
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilThereIsNoMore() {
        MsgCenterActivity center = twelveMessages();
        XRecyclerView list = center.findViewById(R.id.msg_list);

        scrollToEnd(list);
        waitUntil("the second page", () -> rows(list) == 12);
        // A first visible position above 0 shows the list kept its scroll after loading instead of
        // jumping back to the top.
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);

        scrollToEnd(list);
        waitUntil("the end of the list", () -> find(list, center.getString(R.string.xrv_no_more)) != null);
        // Three requests: the first page, the second page, and one more that returns nothing and
        // ends the list.
        assertEquals(3, server.count("msg.list.get"));
        assertEquals(12, rows(list));
    }

    @Test
    public void aFailedLoadMoreKeepsTheList() {
        MsgCenterActivity center = twelveMessages();
        XRecyclerView list = center.findViewById(R.id.msg_list);
        // After the first page loads the server stops, so the load-more request fails.
        server.stop();

        scrollToEnd(list);
        waitUntil("the load-more ended", () -> find(list, center.getString(R.string.xrv_loading_more)) == null);
        assertTrue(list.isShown());
    }

    @Test
    public void aRecycledRowDropsTheSubtitleOfItsLastMessage() {
        MineApi.Message notice = MineApi.of(state).addMessage(state, bob.id, "Text", "停电通知", "明天停电");
        // Only the first message has a subtitle. Recycling its row onto the second message must
        // empty the subtitle, not leave the old one.
        notice.subtitle = "全楼停电";
        MineApi.of(state).addMessage(state, bob.id, "Text", "会议通知", "下午开会");
        signIn("bob@juhan.test", "secret12");
        MsgCenterActivity center = start(MsgCenterActivity.class);

        View row = recycle(center.findViewById(R.id.msg_list), "停电通知", "会议通知");
        assertEquals("会议通知", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.tv_subtitle)).getText().toString());
    }

    @Test
    public void aTextMessageOpensItsViewAndIsMarkedRead() {
        MineApi.Message message = MineApi.of(state).addMessage(state, bob.id, "Text", "系统通知", "明天停电");
        signIn("bob@juhan.test", "secret12");
        MsgCenterActivity center = start(MsgCenterActivity.class);

        clickText(center, "系统通知");

        // nextStarted gives the intent the click started; starting MsgViewActivity with it
        // delivers that message.
        MsgViewActivity view = start(MsgViewActivity.class, nextStarted(center));
        assertEquals("明天停电", text(view, R.id.tv_content));
        // Opening the view makes the server set the message to status 1.
        waitUntil("the message read", () -> message.status == 1);
    }
}
