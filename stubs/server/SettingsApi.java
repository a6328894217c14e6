// Stand-in for the app's backend (not available here): the settings' apiTypes and help pages.
package server;

import com.obtanor.juhan.model.BaseResponse;
import com.obtanor.juhan.model.CancelAccountRequest;
import com.obtanor.juhan.model.ConfigRequest;
import com.obtanor.juhan.model.DisbandOrgRequest;
import com.obtanor.juhan.model.FeedbackRequest;
import com.obtanor.juhan.model.PwdResetRequest;
import com.obtanor.juhan.model.PwdVerifyRequest;
import com.obtanor.juhan.model.ReceiveInvitationRequest;
import com.obtanor.juhan.model.SmsRequest;
import com.obtanor.juhan.model.UserInfoRequest;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The apiTypes of the settings screens: invitation auto-join (user.invitation.receive), e-mail
 * (user.email, with app.verify.obtain type 3), mobile (sms.send.single, user.mobile), password
 * (user.pwd), leaving and disbanding a company (user.org.leave, user.org.disband), cancelling the
 * account (user.pwd.verify, user.cancel.account), feedback (feedback.email, its pictures going up
 * through PaperApi's files.upload); and the plain pages under /Help/ and /Features/.
 */
public class SettingsApi {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<State, SettingsApi> BY_STATE = Collections.synchronizedMap(new WeakHashMap<State, SettingsApi>());

    /** The last SMS code sent to each mobile number. */
    public final Map<String, String> smsCodes = new LinkedHashMap<>();
    /** The feedback received (standing in for the mailbox feedback.email writes to). */
    public final List<FeedbackRequest> feedback = new ArrayList<>();

    /** This part of the server's state. */
    public static SettingsApi of(State state) {
        return BY_STATE.get(state);
    }

    public static void register(StandInServer server) {
        SettingsApi api = new SettingsApi();
        BY_STATE.put(server.getState(), api);
        server.on("user.invitation.receive", SettingsApi::receiveInvitation);
        server.on("user.email", SettingsApi::changeEmail);
        server.on("sms.send.single", api::sendSms);
        server.on("user.mobile", api::changeMobile);
        server.on("user.pwd", SettingsApi::changePassword);
        server.on("user.org.leave", SettingsApi::leaveCompany);
        server.on("user.org.disband", SettingsApi::disbandCompany);
        server.on("user.pwd.verify", SettingsApi::verifyPassword);
        server.on("user.cancel.account", SettingsApi::cancelAccount);
        server.on("feedback.email", api::receiveFeedback);
        server.onPath("/Help/", SettingsApi::page);
        server.onPath("/Features/", SettingsApi::page);
    }

    static BaseResponse receiveInvitation(Call call) {
        ReceiveInvitationRequest request = call.body(ReceiveInvitationRequest.class);
        if (call.user == null || call.user.id != request.getUserId()) {
            return call.fail("请重新登录");
        }
        call.user.receiveInvitation = request.getValue();
        return call.ok(null);
    }

    /** The code is the last one app.verify.obtain sent to the new address with type 3. */
    static BaseResponse changeEmail(Call call) {
        UserInfoRequest request = call.body(UserInfoRequest.class);
        String email = request.getEmail() == null ? "" : request.getEmail().trim().toLowerCase();
        if (call.user == null || call.user.id != request.getUserId()) {
            return call.fail("请重新登录");
        }
        State.User other = call.state.userByEmail(email);
        if (other != null && other != call.user) {
            return call.fail("该邮箱已被使用");
        }
        if (!take(call.state.verifyCodes, "3:" + email, request.getCode())) {
            return call.fail("验证码错误");
        }
        call.user.email = email;
        return call.ok(null, "邮箱已更改");
    }

    BaseResponse sendSms(Call call) {
        SmsRequest request = call.body(SmsRequest.class);
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(request.getPhoneNumber(), code);
        StandInServer.log("sms to +" + request.getNationCode() + " " + request.getPhoneNumber() + ": verify code " + code);
        return call.ok(null, "验证码已发送");
    }

    BaseResponse changeMobile(Call call) {
        UserInfoRequest request = call.body(UserInfoRequest.class);
        if (call.user == null || call.user.id != request.getUserId()) {
            return call.fail("请重新登录");
        }
        if (!take(smsCodes, request.getMobile(), request.getCode())) {
            return call.fail("验证码错误");
        }
        call.user.phone = request.getMobile();
        return call.ok(null, "保存成功");
    }

    /** Both passwords come hashed as the login sends them. */
    static BaseResponse changePassword(Call call) {
        PwdResetRequest request = call.body(PwdResetRequest.class);
        if (call.user == null || call.user.id != request.getUserId()) {
            return call.fail("请重新登录");
        }
        if (!call.user.pwd.equals(request.getOldPwd())) {
            return call.fail("原密码错误");
        }
        call.user.pwd = request.getNewPwd();
        return call.ok(null, "密码已修改");
    }

    /** Back to the user's own company. */
    static BaseResponse leaveCompany(Call call) {
        ConfigRequest request = call.body(ConfigRequest.class);
        State.User user = call.user;
        if (user == null || user.id != request.getUserId()) {
            return call.fail("请重新登录");
        }
        if (request.getCompanyId() == user.ownCompanyId) {
            return call.fail("不能离开自己创建的单位");
        }
        State.Membership membership = call.state.membership(request.getCompanyId(), user.id);
        if (membership == null) {
            return call.fail("你不在该单位中");
        }
        call.state.memberships.remove(membership);
        user.companyId = user.ownCompanyId;
        return call.ok(null, "已离开单位");
    }

    /**
     * Only a holder of the disband right (bit 4) in a company they joined: every member who joined
     * it returns to their own company; its creator keeps it.
     */
    static BaseResponse disbandCompany(Call call) {
        DisbandOrgRequest request = call.body(DisbandOrgRequest.class);
        State state = call.state;
        State.User user = call.user;
        if (user == null || !user.equals(state.userByLogin(request.getLoginName())) || !user.pwd.equals(request.getLoginPwd())) {
            return call.fail("登录密码错误");
        }
        State.Membership own = state.membership(request.getCompanyId(), user.id);
        if (own == null || (state.roles.get(own.roleId).permission & (1 << 3)) == 0) {
            return call.fail("没有解散单位的权限");
        }
        if (request.getCompanyId() == user.ownCompanyId) {
            return call.fail("不能解散自己创建的单位");
        }
        for (State.Membership membership : state.members(request.getCompanyId())) {
            State.User member = state.users.get(membership.userId);
            if (member.ownCompanyId != request.getCompanyId()) {
                state.memberships.remove(membership);
                member.companyId = member.ownCompanyId;
            }
        }
        return call.ok(null, "单位已解散");
    }

    /**
     * Result 1: the account may be cancelled; 2: not yet (still in another company, or others
     * still in the own company), with the reason; 0: the account is locked, so the app logs out.
     */
    static BaseResponse verifyPassword(Call call) {
        PwdVerifyRequest request = call.body(PwdVerifyRequest.class);
        State state = call.state;
        State.User user = state.userByLogin(request.getLoginName());
        if (user == null || !user.pwd.equals(request.getPassword())) {
            return call.fail("密码错误");
        }
        State.Membership membership = state.membership(user.companyId, user.id);
        if (user.status != 0 || membership == null || membership.locked) {
            return call.ok(0, "账号已被锁定，请重新登录");
        }
        if (user.companyId != user.ownCompanyId) {
            return call.ok(2, "请先离开当前单位");
        }
        if (state.members(user.ownCompanyId).size() > 1) {
            return call.ok(2, "单位中还有其他成员，请先删除成员");
        }
        return call.ok(1);
    }

    /** The user, their memberships and their own company (now empty) are gone. */
    static BaseResponse cancelAccount(Call call) {
        CancelAccountRequest request = call.body(CancelAccountRequest.class);
        State state = call.state;
        State.User user = call.user;
        if (user == null || user.id != request.getUserId()) {
            return call.fail("请重新登录");
        }
        for (State.Membership membership : new ArrayList<>(state.memberships)) {
            if (membership.userId == user.id) {
                state.memberships.remove(membership);
            }
        }
        if (state.members(user.ownCompanyId).isEmpty()) {
            state.companies.remove(user.ownCompanyId);
            state.departments.values().removeIf(dept -> dept.companyId == user.ownCompanyId);
            state.roles.values().removeIf(role -> role.companyId == user.ownCompanyId);
        }
        state.users.remove(user.id);
        state.pushTokens.remove(user.id);
        state.devices.remove(State.deviceKey(user.companyId, user.id));
        StandInServer.log("cancelled user " + user.id + " (" + user.loginName + ")");
        return call.ok(null, "账号已注销");
    }

    BaseResponse receiveFeedback(Call call) {
        if (call.user == null) {
            return call.fail("请重新登录");
        }
        FeedbackRequest request = call.body(FeedbackRequest.class);
        feedback.add(request);
        StandInServer.log("mail to feedback: from user " + call.user.id + " (" + call.user.loginName + "), types "
                + request.getTypes() + ", images " + request.getImages() + ": " + request.getDetail());
        return call.ok(null, "反馈已收到");
    }

    /** A plain page naming what was asked for. */
    static void page(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + path + "</title></head><body><h1>"
                + path.substring(path.lastIndexOf('/') + 1) + "</h1></body></html>";
        StandInServer.send(exchange, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static boolean take(Map<String, String> codes, String key, String code) {
        if (code == null || !code.trim().equals(codes.get(key))) {
            return false;
        }
        codes.remove(key);
        return true;
    }
}
