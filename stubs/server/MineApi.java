// Stand-in for the app's backend (not available here): the Mine pages (profile, invitations, messages, my sheets, positions).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obtanor.juhan.model.BaseResponse;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.model.ConfigRequest;
import com.obtanor.juhan.model.GpsLocationRequest;
import com.obtanor.juhan.model.GpsTrackRequest;
import com.obtanor.juhan.model.InviteUserRequest;
import com.obtanor.juhan.model.JoinOrgRequest;
import com.obtanor.juhan.model.MsgSetRequest;
import com.obtanor.juhan.model.MySheetOverviewResponse;
import com.obtanor.juhan.model.MySheetStatisticsRequest;
import com.obtanor.juhan.model.UserInfoRequest;
import com.obtanor.juhan.util.CryptoUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

/**
 * The apiTypes of the Mine tab: the name and avatar (user.name, user.avatar, and the avatars
 * under /avatar/), invitations (user.invite, user.invite.log, user.org.join), the message centre
 * (msg.list.get, msg.status.set), my sheets (biz.mysheet.overview, biz.mysheet.count.type) and
 * the position map (gps.track.user, gps.location.get).
 */
public class MineApi {

    static final int MESSAGE_PAGE_SIZE = 10;

    /** An invitation to join the company the inviter works in. */
    public static class Invitation {
        public long id;
        public long inviterId;
        public long companyId;
        public long inviteeId;
        public long time;
        public String status = "待确认";
    }

    /** A message for one user; type is MsgCenterActivity's type code (UserApply, Text, Html, Url, Notice). */
    public static class Message {
        public long id;
        public long userId;
        public String type;
        public String title;
        public String subtitle = "";
        public String content;
        public String icon = "";
        public long time;
        /** 0 unread, 1 read, 2 rejected, 3 agreed. */
        public int status;
        public JSONObject param;
        public Invitation invitation;
    }

    /** What the Mine pages keep on one server. */
    public static class Mine {
        public final List<Invitation> invitations = new ArrayList<>();
        public final List<Message> messages = new ArrayList<>();

        public Message addMessage(State state, long userId, String type, String title, String content) {
            Message message = new Message();
            message.id = state.nextId();
            message.userId = userId;
            message.type = type;
            message.title = title;
            message.content = content;
            message.time = System.currentTimeMillis();
            messages.add(message);
            return message;
        }

        public List<Message> messagesOf(long userId) {
            List<Message> list = new ArrayList<>();
            for (Message message : messages) {
                if (message.userId == userId) {
                    list.add(message);
                }
            }
            return list;
        }
    }

    private static final Map<State, Mine> MINE = new WeakHashMap<>();

    public static synchronized Mine of(State state) {
        Mine mine = MINE.get(state);
        if (mine == null) {
            mine = new Mine();
            MINE.put(state, mine);
        }
        return mine;
    }

    public static void register(StandInServer server) {
        server.on("user.name", MineApi::name);
        server.on("user.avatar", MineApi::avatar);
        server.on("user.invite", MineApi::invite);
        server.on("user.invite.log", MineApi::inviteLog);
        server.on("user.org.join", MineApi::join);
        server.on("msg.list.get", MineApi::messages);
        server.on("msg.status.set", MineApi::messageStatus);
        server.on("biz.mysheet.overview", MineApi::overview);
        server.on("biz.mysheet.count.type", MineApi::countByType);
        server.on("gps.track.user", MineApi::track);
        server.on("gps.location.get", MineApi::positions);
        server.onPath("/avatar/", exchange -> {
            String id = exchange.getRequestURI().getPath().substring("/avatar/".length());
            byte[] data = new byte[0];
            synchronized (server.getState()) {
                for (State.StoredFile file : server.getState().files) {
                    if (file.id.equals(id) && "user.avatar".equals(file.apiType)) {
                        data = file.data;
                    }
                }
            }
            StandInServer.send(exchange, data.length > 0 ? 200 : 404, "image/jpeg", data);
        });
    }

    static BaseResponse name(Call call) {
        UserInfoRequest request = call.body(UserInfoRequest.class);
        State.User user = call.state.users.get(request.getUserId());
        if (user == null || call.user != user) {
            return call.fail("请重新登录");
        }
        user.name = request.getUserName();
        return call.ok(null, "保存成功");
    }

    /** The "media" part holds encrypt(Base64 of the image); the reply is the image's address. */
    static BaseResponse avatar(Call call) {
        if (call.user == null) {
            return call.fail("请重新登录");
        }
        for (Call.Part part : call.parts()) {
            if ("media".equals(part.name)) {
                State.StoredFile file = new State.StoredFile();
                file.id = String.valueOf(call.state.nextId());
                file.apiType = call.apiType;
                file.userId = call.user.id;
                file.name = part.fileName;
                file.data = Base64.getDecoder().decode(CryptoUtil.decrypt(part.text()).trim());
                call.state.files.add(file);
                call.user.avatar = call.base + "/avatar/" + file.id;
                return call.ok(call.user.avatar);
            }
        }
        return call.fail("未收到头像");
    }

    /** The account is a login name, e-mail or mobile; the invitee gets a UserApply message. */
    static BaseResponse invite(Call call) {
        InviteUserRequest request = call.body(InviteUserRequest.class);
        State state = call.state;
        State.User inviter = state.users.get(request.getUserId());
        if (inviter == null || call.user != inviter) {
            return call.fail("请重新登录");
        }
        String account = request.getBeInvitedLoginName() == null ? "" : request.getBeInvitedLoginName().trim();
        State.User invitee = state.userByLogin(account);
        for (State.User user : state.users.values()) {
            if (invitee == null && account.equals(user.phone)) {
                invitee = user;
            }
        }
        if (invitee == null) {
            return call.fail("该用户不存在");
        }
        if (invitee == inviter) {
            return call.fail("不能邀请自己");
        }
        long companyId = request.getCompanyId();
        State.Company company = state.companies.get(companyId);
        State.Membership membership = state.membership(companyId, inviter.id);
        if (company == null || membership == null) {
            return call.fail("请重新登录");
        }
        if (state.membership(companyId, invitee.id) != null) {
            return call.fail("该用户已是本单位成员");
        }
        Mine mine = of(state);
        Invitation invitation = new Invitation();
        invitation.id = state.nextId();
        invitation.inviterId = inviter.id;
        invitation.companyId = companyId;
        invitation.inviteeId = invitee.id;
        invitation.time = System.currentTimeMillis();
        mine.invitations.add(invitation);

        Message message = mine.addMessage(state, invitee.id, "UserApply", "单位邀请",
                "用户「" + inviter.name + "」邀请你加入单位「" + company.name + "」");
        message.invitation = invitation;
        JSONObject param = new JSONObject();
        param.put("pocid", inviter.ownCompanyId);
        param.put("pcid", companyId);
        param.put("puid", inviter.id);
        param.put("pdid", membership.deptId);
        param.put("plname", inviter.loginName);
        param.put("puname", inviter.name);
        param.put("prid", 0);
        param.put("pext", "");
        message.param = param;
        StandInServer.log("invitation " + invitation.id + ": user " + inviter.id + " invites user " + invitee.id + " to company " + companyId);
        JSONArray result = new JSONArray();
        result.add(companyId);
        result.add(invitee.id);
        return call.ok(result, "邀请已发送");
    }

    static BaseResponse inviteLog(Call call) {
        UserInfoRequest request = call.body(UserInfoRequest.class);
        List<Invitation> invitations = new ArrayList<>(of(call.state).invitations);
        Collections.reverse(invitations);
        JSONArray result = new JSONArray();
        for (Invitation invitation : invitations) {
            if (invitation.inviterId == request.getUserId()) {
                State.User invitee = call.state.users.get(invitation.inviteeId);
                JSONObject item = new JSONObject();
                item.put("avatar", invitee.avatar);
                item.put("uname", invitee.name);
                item.put("ctime", time(invitation.time));
                item.put("status", invitation.status);
                result.add(item);
            }
        }
        return call.ok(result);
    }

    /** The invitee (be*) joins the inviter's company (cid) and works in it from now on. */
    static BaseResponse join(Call call) {
        JoinOrgRequest request = call.body(JoinOrgRequest.class);
        State state = call.state;
        State.User invitee = state.users.get(request.getBeInvitedUserId());
        State.Company company = state.companies.get(request.getCompanyId());
        if (invitee == null || call.user != invitee) {
            return call.fail("请重新登录");
        }
        Invitation invitation = null;
        for (Invitation each : of(state).invitations) {
            if (each.inviteeId == invitee.id && each.companyId == request.getCompanyId() && each.inviterId == request.getUserId()) {
                invitation = each;
            }
        }
        State.Membership inviter = company == null ? null : state.membership(company.id, request.getUserId());
        if (invitation == null || inviter == null) {
            return call.fail("邀请已失效");
        }
        if (state.membership(company.id, invitee.id) == null) {
            state.join(company.id, invitee.id, inviter.deptId, memberRole(state, company.id).id);
        }
        invitee.companyId = company.id;
        invitation.status = "已同意";
        for (Message message : of(state).messages) {
            if (message.invitation == invitation) {
                message.status = 3;
            }
        }
        StandInServer.log("user " + invitee.id + " joined company " + company.id);
        return call.ok(company.id, "已加入单位「" + company.name + "」");
    }

    /** The company's role without permissions, which new members get until an administrator changes it. */
    private static State.Role memberRole(State state, long companyId) {
        for (State.Role role : state.roles.values()) {
            if (role.companyId == companyId && role.permission == 0) {
                return role;
            }
        }
        return state.addRole(companyId, "成员", 0);
    }

    /** The user's messages, newest first, MESSAGE_PAGE_SIZE a page. */
    static BaseResponse messages(Call call) {
        ConfigRequest request = call.body(ConfigRequest.class);
        List<Message> messages = of(call.state).messagesOf(request.getUserId());
        Collections.reverse(messages);
        JSONArray result = new JSONArray();
        int from = (Math.max(request.getPageIndex(), 1) - 1) * MESSAGE_PAGE_SIZE;
        for (Message message : messages.subList(Math.min(from, messages.size()), Math.min(from + MESSAGE_PAGE_SIZE, messages.size()))) {
            JSONObject item = new JSONObject();
            item.put("mid", message.id);
            item.put("type", message.type);
            item.put("title", message.title);
            item.put("subtitle", message.subtitle);
            item.put("content", message.content);
            item.put("icon", message.icon);
            item.put("ptime", time(message.time));
            item.put("status", message.status);
            item.put("param", message.param);
            result.add(item);
        }
        CommonResponse response = call.ok(result);
        response.setAffected(result.size());
        return response;
    }

    static BaseResponse messageStatus(Call call) {
        MsgSetRequest request = call.body(MsgSetRequest.class);
        for (Message message : of(call.state).messages) {
            if (message.id == request.getId() && message.userId == request.getUserId()) {
                message.status = request.getStatus();
                if (message.invitation != null && request.getStatus() == 2) {
                    message.invitation.status = "已拒绝";
                }
                return call.ok(null);
            }
        }
        return call.fail("消息不存在");
    }

    /**
     * The day's counts of the user's sheets: to be received, created, received and committed
     * (in the given status) that day, and per sheet type those of the user touched that day.
     */
    static BaseResponse overview(Call call) {
        MySheetStatisticsRequest request = call.body(MySheetStatisticsRequest.class);
        long userId = request.getUserId();
        String day = request.getDateValue();
        MySheetOverviewResponse response = new MySheetOverviewResponse();
        response.setFlag(true);
        response.setCode("200");
        Map<Long, Integer> byType = new TreeMap<>();
        for (SheetApi.Sheet sheet : sheets(call.state, request.getCompanyId())) {
            SheetApi.Arrival arrival = sheet.arrival(userId);
            boolean created = sheet.creatorId == userId && day.equals(day(sheet.created, request.getDateFormat()));
            boolean received = arrival != null && !arrival.receivedTime.isEmpty()
                    && day.equals(arrival.receivedTime.replaceAll("[^0-9]", "").substring(0, day.length()));
            boolean committed = sheet.status == request.getStatus() && sheet.involves(userId)
                    && day.equals(day(sheet.committed, request.getDateFormat()));
            response.setToBeReceived(response.getToBeReceived() + (sheet.pendingFor(userId) ? 1 : 0));
            response.setCreated(response.getCreated() + (created ? 1 : 0));
            response.setReceived(response.getReceived() + (received ? 1 : 0));
            response.setCommitted(response.getCommitted() + (committed ? 1 : 0));
            if (created || received || committed) {
                byType.merge(sheet.typeId, 1, Integer::sum);
            }
        }
        response.setResult(rows(byType));
        return response;
    }

    /** The user's sheets committed (in the given status) in the month (format yyyyMM), by sheet type. */
    static BaseResponse countByType(Call call) {
        MySheetStatisticsRequest request = call.body(MySheetStatisticsRequest.class);
        Map<Long, Integer> byType = new TreeMap<>();
        for (SheetApi.Sheet sheet : sheets(call.state, request.getCompanyId())) {
            if (sheet.status == request.getStatus() && sheet.involves(request.getUserId())
                    && request.getDateValue().equals(day(sheet.committed, request.getDateFormat()))) {
                byType.merge(sheet.typeId, 1, Integer::sum);
            }
        }
        return call.ok(rows(byType));
    }

    private static JSONArray rows(Map<Long, Integer> counts) {
        JSONArray rows = new JSONArray();
        for (Map.Entry<Long, Integer> entry : counts.entrySet()) {
            JSONObject row = new JSONObject();
            JSONArray list = new JSONArray();
            list.add(entry.getKey());
            list.add(entry.getValue());
            row.put("list", list);
            rows.add(row);
        }
        return rows;
    }

    /** The company's sheets as SheetApi keeps them. */
    static List<SheetApi.Sheet> sheets(State state, long companyId) {
        List<SheetApi.Sheet> list = new ArrayList<>();
        for (SheetApi.Sheet sheet : SheetApi.of(state).sheets.values()) {
            if (sheet.companyId == companyId) {
                list.add(sheet);
            }
        }
        return list;
    }

    /** The user's stored positions, oldest first. */
    static BaseResponse track(Call call) {
        GpsTrackRequest request = call.body(GpsTrackRequest.class);
        JSONArray result = new JSONArray();
        for (double[] point : positions(call.state, request.getCompanyId(), request.getUserId())) {
            result.add(latLng(point));
        }
        return call.ok(result.isEmpty() ? null : result);
    }

    /** The last stored position of each user of the department. */
    static BaseResponse positions(Call call) {
        GpsLocationRequest request = call.body(GpsLocationRequest.class);
        JSONArray result = new JSONArray();
        for (State.Membership membership : call.state.members(request.getCompanyId())) {
            if (membership.deptId == request.getDeptId()
                    && (request.getUserId() == 0 || request.getUserId() == membership.userId)) {
                List<double[]> points = positions(call.state, request.getCompanyId(), membership.userId);
                if (!points.isEmpty()) {
                    result.add(latLng(points.get(points.size() - 1)));
                }
            }
        }
        return call.ok(result.isEmpty() ? null : result);
    }

    /** The positions (latitude, longitude) the user's device uploaded (SheetApi keeps them), oldest first. */
    static List<double[]> positions(State state, long companyId, long userId) {
        List<double[]> points = new ArrayList<>();
        for (SheetApi.Position position : SheetApi.of(state).positions) {
            if (position.userId == userId) {
                points.add(new double[]{position.lat, position.lng});
            }
        }
        return points;
    }

    private static JSONObject latLng(double[] point) {
        JSONObject item = new JSONObject();
        item.put("lat", point[0]);
        item.put("lng", point[1]);
        return item;
    }

    private static String day(long time, String format) {
        return new SimpleDateFormat(format).format(new Date(time));
    }

    private static String time(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }
}
