// Stand-in for the app's backend (not available here): work orders (sheets), their lists and tracks.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obtanor.juhan.model.BaseResponse;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.model.SheetRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The apiTypes of the work orders: the sheet types (base.data.sheet*, base.data.user), the template
 * (biz.sheet.template), the lists (biz.sheets.todo|doing|done, biz.sheet.socket.todo), the life
 * cycle (biz.sheet.create[.multi], open, receive, batch.receive, save, commit, recall, flow,
 * preview), the ids the UDP notices need (biz.sheet.maxid, owner, receivers) and positions
 * (gps.location.update, gps.track.sheet; PaperApi answers the media uploads, files.upload). A sheet keeps its XML,
 * its sender, one arrival per receiver and its status: 1001 created, 1002 received, 1003
 * committed, 1006 archived, 0 deleted.
 */
public class SheetApi {

    public static final int PAGE_SIZE = 10;

    private static final Map<State, SheetApi> INSTANCES = Collections.synchronizedMap(new WeakHashMap<State, SheetApi>());

    /** One receiver's copy of a sheet: pending until received, then owned. */
    public static class Arrival {
        public long id;
        public long userId;
        public long fromUserId;
        public String receivedTime = "";
        /** Passed on to others by a flow. */
        public boolean flowed;
    }

    public static class Sheet {
        public long id;
        public long companyId;
        public long typeId;
        public long bizTypeId;
        public long creatorId;
        public long deptId;
        /** The sheets created by one request share it. */
        public long batch;
        public String code;
        public String xml;
        public long planEnd;
        public int status;
        public boolean track;
        public long created = System.currentTimeMillis();
        public long committed;
        /** The receiver who received it last, 0 while nobody holds it. */
        public long ownerId;
        public final List<Arrival> arrivals = new ArrayList<>();

        public Arrival arrival(long userId) {
            for (int i = arrivals.size() - 1; i >= 0; i--) {
                if (arrivals.get(i).userId == userId) {
                    return arrivals.get(i);
                }
            }
            return null;
        }

        /** Still waiting for this user to receive it. */
        public boolean pendingFor(long userId) {
            Arrival arrival = arrival(userId);
            return arrival != null && !arrival.flowed && arrival.receivedTime.isEmpty()
                    && ownerId == 0 && (status == 1001 || status == 1002);
        }

        public boolean involves(long userId) {
            if (creatorId == userId || ownerId == userId) {
                return true;
            }
            for (Arrival arrival : arrivals) {
                if (arrival.userId == userId && !arrival.receivedTime.isEmpty()) {
                    return true;
                }
            }
            return false;
        }
    }

    /** A position a device uploaded. */
    public static class Position {
        public long userId;
        public double lat;
        public double lng;
        public long time;
    }

    /** The sheets of one server, by id. */
    public final Map<Long, Sheet> sheets = new LinkedHashMap<>();
    public final List<Position> positions = new ArrayList<>();
    private final State state;

    public SheetApi(State state) {
        this.state = state;
    }

    public static void register(StandInServer server) {
        SheetApi api = new SheetApi(server.getState());
        INSTANCES.put(server.getState(), api);
        server.on("base.data.sheet", call -> api.typesAndBizTypes(call));
        server.on("base.data.sheet.types", call -> call.ok(call.state.data.list("sheet_types")));
        server.on("base.data.sheet.biztypes", call -> call.ok(call.state.data.list("sheet_biztypes")));
        server.on("base.data.user", AccountApi::baseData);
        server.on("biz.sheet.template", api::template);
        server.on("biz.sheets.todo", call -> api.list(call, 0));
        server.on("biz.sheets.doing", call -> api.list(call, 1));
        server.on("biz.sheets.done", call -> api.list(call, 2));
        server.on("biz.sheet.socket.todo", api::socketTodo);
        server.on("biz.sheet.create", call -> api.create(call, false));
        server.on("biz.sheet.create.multi", call -> api.create(call, true));
        server.on("biz.sheet.maxid", api::maxId);
        server.on("biz.sheet.open", api::open);
        server.on("biz.sheet.preview", api::preview);
        server.on("biz.sheet.receive", api::receive);
        server.on("biz.sheet.batch.receive", api::batchReceive);
        server.on("biz.sheet.owner", api::owner);
        server.on("biz.sheet.save", api::save);
        server.on("biz.sheet.commit", api::commit);
        server.on("biz.sheet.receivers", api::receivers);
        server.on("biz.sheet.recall", api::recall);
        server.on("biz.sheet.flow", api::flow);
        server.on("gps.location.update", api::updateLocation);
        server.on("gps.track.sheet", api::sheetTrack);
    }

    /** The instance serving the given server's state. */
    public static SheetApi of(State state) {
        return INSTANCES.get(state);
    }

    BaseResponse typesAndBizTypes(Call call) {
        JSONObject result = new JSONObject();
        result.put("sheet_types", call.state.data.list("sheet_types"));
        result.put("sheet_biztypes", call.state.data.list("sheet_biztypes"));
        return call.ok(result);
    }

    BaseResponse template(Call call) {
        SheetRequest request = call.body(SheetRequest.class);
        String template = call.state.data.template("sheet_biztypes", request.getBizTypeId());
        return template == null ? call.fail("未找到工单模板") : call.ok(template);
    }

    /** 0 to do, 1 doing, 2 done; newest first, page pindex of psize (0: PAGE_SIZE). */
    BaseResponse list(Call call, int kind) {
        SheetRequest request = call.body(SheetRequest.class);
        long userId = request.getUserId();
        Predicate<Sheet> test;
        if (kind == 0) {
            test = s -> s.pendingFor(userId);
        } else if (kind == 1) {
            test = s -> (s.status == 1001 || s.status == 1002) && s.involves(userId) && !s.pendingFor(userId);
        } else {
            test = s -> s.status >= 1003 && s.involves(userId);
        }
        List<Sheet> found = new ArrayList<>();
        for (Sheet sheet : sheets.values()) {
            if (sheet.companyId == request.getCompanyId() && test.test(sheet)) {
                found.add(0, sheet);
            }
        }
        int size = request.getPageSize() > 0 ? request.getPageSize() : PAGE_SIZE;
        int from = Math.max(0, request.getPageIndex() - 1) * size;
        JSONArray rows = new JSONArray();
        for (int i = from; i < found.size() && i < from + size; i++) {
            rows.add(item(found.get(i), userId));
        }
        return call.ok(rows);
    }

    /** The one to-do row a UDP notice names (for a multi sheet: this user's sheet of its batch). */
    BaseResponse socketTodo(Call call) {
        SheetRequest request = call.body(SheetRequest.class);
        JSONArray rows = new JSONArray();
        Sheet named = sheets.get(request.getSheetId());
        if (named != null) {
            for (Sheet sheet : sheets.values()) {
                if (sheet.batch == named.batch && sheet.pendingFor(request.getUserId())) {
                    rows.add(item(sheet, request.getUserId()));
                }
            }
        }
        return call.ok(rows);
    }

    private JSONObject item(Sheet sheet, long userId) {
        State.User creator = state.users.get(sheet.creatorId);
        Arrival arrival = sheet.arrival(userId);
        JSONObject item = new JSONObject();
        item.put("sid", sheet.id);
        item.put("tid", sheet.typeId);
        item.put("bid", sheet.bizTypeId);
        item.put("aid", arrival == null ? 0 : arrival.id);
        item.put("tname", typeName(sheet.typeId));
        String bizTypeName = bizTypeName(sheet.bizTypeId);
        item.put("bname", bizTypeName == null ? "" : bizTypeName);
        item.put("cuser", creator == null ? "" : creator.name);
        item.put("cavatar", creator == null ? "" : creator.avatar);
        item.put("ctime", time(sheet.created));
        item.put("status", sheet.status);
        item.put("upcoming", sheet.status < 1003 && sheet.planEnd > 0
                && sheet.planEnd - System.currentTimeMillis() < 24L * 3600 * 1000);
        return item;
    }

    /** One sheet for all receivers, or with multi one sheet each. */
    BaseResponse create(Call call, boolean multi) {
        SheetRequest request = call.body(SheetRequest.class);
        State.User user = call.user;
        if (user == null || user.id != request.getUserId()) {
            return call.fail("请重新登录");
        }
        Map<Long, String> receivers = request.getReceivers();
        if (receivers == null || receivers.isEmpty()) {
            return call.fail("未选择接收人");
        }
        long typeId = typeOf(request.getBizTypeId());
        if (typeId < 0) {
            return call.fail("业务类型不存在");
        }
        for (Long receiver : receivers.keySet()) {
            if (state.membership(request.getCompanyId(), receiver) == null) {
                return call.fail("接收人不在本公司");
            }
        }
        long batch = state.nextId();
        List<List<Long>> groups = new ArrayList<>();
        if (multi) {
            for (Long receiver : receivers.keySet()) {
                List<Long> one = new ArrayList<>();
                one.add(receiver);
                groups.add(one);
            }
        } else {
            groups.add(new ArrayList<>(receivers.keySet()));
        }
        CommonResponse reply = call.ok(null, "发起成功");
        for (List<Long> group : groups) {
            Sheet sheet = add(request.getCompanyId(), user.id, request.getDepartmentId(), request.getBizTypeId(),
                    request.getSheetXml(), batch, group);
            sheet.planEnd = request.getPlanEnd();
            sheet.track = request.isTrackSheet();
        }
        reply.setAffected(groups.size());
        return reply;
    }

    /** A new sheet (1001) sent by the creator to the receivers. */
    public Sheet add(long companyId, long creatorId, long deptId, long bizTypeId, String xml, long batch, List<Long> receivers) {
        Sheet sheet = new Sheet();
        sheet.id = state.nextId();
        sheet.companyId = companyId;
        sheet.typeId = typeOf(bizTypeId);
        sheet.bizTypeId = bizTypeId;
        sheet.creatorId = creatorId;
        sheet.deptId = deptId;
        sheet.batch = batch;
        sheet.code = "GD" + sheet.id;
        sheet.status = 1001;
        sheet.xml = linkLast(xml, sheet);
        for (Long receiver : receivers) {
            Arrival arrival = new Arrival();
            arrival.id = state.nextId();
            arrival.userId = receiver;
            arrival.fromUserId = creatorId;
            sheet.arrivals.add(arrival);
        }
        sheets.put(sheet.id, sheet);
        StandInServer.log("sheet " + sheet.id + " created by " + creatorId + " for " + receivers);
        return sheet;
    }

    /** A start.lastcode field gets "id,code" of the company's previous sheet of the business type. */
    private String linkLast(String xml, Sheet sheet) {
        if (xml == null) {
            return null;
        }
        Sheet last = null;
        for (Sheet other : sheets.values()) {
            if (other.companyId == sheet.companyId && other.bizTypeId == sheet.bizTypeId && other.status != 0) {
                last = other;
            }
        }
        if (last == null) {
            return xml;
        }
        Matcher matcher = Pattern.compile("<lastcode\\s*/>|<lastcode>[^<]*</lastcode>").matcher(xml);
        return matcher.find() ? xml.substring(0, matcher.start()) + "<lastcode>" + last.id + "," + last.code
                + "</lastcode>" + xml.substring(matcher.end()) : xml;
    }

    BaseResponse maxId(Call call) {
        SheetRequest request = call.body(SheetRequest.class);
        long max = 0;
        for (Sheet sheet : sheets.values()) {
            if (sheet.companyId == request.getCompanyId() && sheet.bizTypeId == request.getBizTypeId()
                    && sheet.creatorId == request.getUserId()) {
                max = Math.max(max, sheet.id);
            }
        }
        return call.ok(rows(max));
    }

    BaseResponse open(Call call) {
        SheetRequest request = call.body(SheetRequest.class);
        Sheet sheet = sheet(request);
        if (sheet == null) {
            JSONObject gone = new JSONObject();
            gone.put("status", 0);
            return call.ok(gone);
        }
        return call.ok(detail(sheet, request.getUserId()));
    }

    private JSONObject detail(Sheet sheet, long userId) {
        Arrival arrival = sheet.arrival(userId);
        JSONObject detail = new JSONObject();
        detail.put("xml", sheet.xml);
        detail.put("planend", sheet.planEnd);
        detail.put("received", arrival == null || arrival.flowed ? "" : arrival.receivedTime);
        detail.put("status", sheet.status);
        detail.put("code", sheet.code);
        detail.put("track", sheet.track);
        return detail;
    }

    /** Read-only view of a linked sheet; a deleted one answers status 0. */
    BaseResponse preview(Call call) {
        SheetRequest request = call.body(SheetRequest.class);
        Sheet sheet = sheet(request);
        JSONObject preview = new JSONObject();
        if (sheet == null) {
            preview.put("sid", request.getSheetId());
            preview.put("status", 0);
            return call.ok(preview);
        }
        preview.putAll(detail(sheet, request.getUserId()));
        Arrival arrival = sheet.arrival(request.getUserId());
        preview.put("sid", sheet.id);
        preview.put("tid", sheet.typeId);
        preview.put("bid", sheet.bizTypeId);
        preview.put("aid", arrival == null ? 0 : arrival.id);
        preview.put("bname", bizTypeName(sheet.bizTypeId));
        return call.ok(preview);
    }

    BaseResponse receive(Call call) {
        SheetRequest request = call.body(SheetRequest.class);
        String refused = receive(call.user, sheet(request));
        return refused == null ? call.ok(null, "接收成功") : call.fail(refused);
    }

    /** Receives each sheet of sid_aid that the user may receive. */
    BaseResponse batchReceive(Call call) {
        JSONObject body = call.json();
        JSONObject pairs = body.getJSONObject("sid_aid");
        if (pairs == null || pairs.isEmpty()) {
            return call.fail("没有待接收的工单");
        }
        int received = 0;
        for (String sid : pairs.keySet()) {
            Sheet sheet = sheets.get(Long.parseLong(sid));
            if (sheet != null && sheet.companyId == body.getLongValue("cid") && receive(call.user, sheet) == null) {
                received++;
            }
        }
        CommonResponse reply = call.ok(null, "接收成功");
        reply.setAffected(received);
        return reply;
    }

    private String receive(State.User user, Sheet sheet) {
        if (user == null) {
            return "请重新登录";
        }
        String refused = refusal(sheet);
        if (refused != null) {
            return refused;
        }
        if (sheet.ownerId != 0 && sheet.ownerId != user.id) {
            return "工单已被其他人员接收";
        }
        Arrival arrival = sheet.arrival(user.id);
        if (arrival == null || arrival.flowed) {
            return "您不是该工单的接收人";
        }
        if (arrival.receivedTime.isEmpty()) {
            arrival.receivedTime = time(System.currentTimeMillis());
        }
        sheet.ownerId = user.id;
        sheet.status = 1002;
        return null;
    }

    /** The sender, who is told of the receipt. */
    BaseResponse owner(Call call) {
        Sheet sheet = sheet(call.body(SheetRequest.class));
        return sheet == null ? call.fail("工单不存在") : call.ok(rows(sheet.creatorId));
    }

    BaseResponse save(Call call) {
        SheetRequest request = call.body(SheetRequest.class);
        Sheet sheet = sheet(request);
        String refused = refusal(sheet);
        if (refused == null && (sheet.status != 1002 || call.user == null || sheet.ownerId != call.user.id)) {
            refused = "工单未接收，不能保存";
        }
        if (refused != null) {
            return call.fail(refused);
        }
        sheet.xml = request.getSheetXml();
        if (request.getPlanEnd() > 0) {
            sheet.planEnd = request.getPlanEnd();
        }
        return call.ok(null, "保存成功");
    }

    /** Only the receiver holding a received sheet commits it. */
    BaseResponse commit(Call call) {
        SheetRequest request = call.body(SheetRequest.class);
        Sheet sheet = sheet(request);
        String refused = refusal(sheet);
        if (refused == null && (sheet.status != 1002 || call.user == null || sheet.ownerId != call.user.id)) {
            refused = "工单尚未接收，不能提交";
        }
        if (refused != null) {
            return call.fail(refused);
        }
        sheet.xml = request.getSheetXml();
        if (request.getPlanEnd() > 0) {
            sheet.planEnd = request.getPlanEnd();
        }
        sheet.status = 1003;
        sheet.committed = System.currentTimeMillis();
        return call.ok(null, "提交完成");
    }

    /** Everyone the sheet reached, told that it is committed. */
    BaseResponse receivers(Call call) {
        Sheet sheet = sheet(call.body(SheetRequest.class));
        if (sheet == null) {
            return call.fail("工单不存在");
        }
        Set<Long> ids = new LinkedHashSet<>();
        for (Arrival arrival : sheet.arrivals) {
            ids.add(arrival.userId);
        }
        JSONArray rows = new JSONArray();
        for (Long id : ids) {
            rows.addAll(rows(id));
        }
        return call.ok(rows);
    }

    /** A committed sheet goes back to its holder as received. */
    BaseResponse recall(Call call) {
        Sheet sheet = sheet(call.body(SheetRequest.class));
        if (sheet == null || sheet.status == 0) {
            return call.fail("工单已被删除，撤回失败");
        }
        if (sheet.status == 1006) {
            return call.fail("工单已经归档，撤回失败");
        }
        if (sheet.status < 1003) {
            return call.fail("工单已经被撤回");
        }
        if (call.user == null || (call.user.id != sheet.ownerId && call.user.id != sheet.creatorId)) {
            return call.fail("没有权限撤回该工单");
        }
        sheet.status = 1002;
        sheet.committed = 0;
        return call.ok(null, "撤回成功");
    }

    /** The holder passes the received sheet on; the new receivers find it in their to-do lists. */
    BaseResponse flow(Call call) {
        SheetRequest request = call.body(SheetRequest.class);
        Sheet sheet = sheet(request);
        String refused = refusal(sheet);
        if (refused == null && (sheet.status != 1002 || call.user == null || sheet.ownerId != call.user.id)) {
            refused = "工单未接收，不能流转";
        }
        Map<Long, String> receivers = request.getReceivers();
        if (refused == null && (receivers == null || receivers.isEmpty())) {
            refused = "未选择接收人";
        }
        if (refused != null) {
            return call.fail(refused);
        }
        Arrival mine = sheet.arrival(call.user.id);
        if (mine != null) {
            mine.flowed = true;
        }
        for (Long receiver : receivers.keySet()) {
            Arrival arrival = new Arrival();
            arrival.id = state.nextId();
            arrival.userId = receiver;
            arrival.fromUserId = call.user.id;
            sheet.arrivals.add(arrival);
        }
        sheet.ownerId = 0;
        sheet.track = request.isTrackSheet();
        return call.ok(null, "流转成功");
    }

    BaseResponse updateLocation(Call call) {
        if (call.user == null) {
            return call.fail("请重新登录");
        }
        JSONObject body = call.json();
        Position position = new Position();
        position.userId = call.user.id;
        position.lat = body.getDoubleValue("lat");
        position.lng = body.getDoubleValue("lng");
        position.time = System.currentTimeMillis();
        positions.add(position);
        return call.ok(null);
    }

    /** param [cid, uid, sid]: where the sheet's receivers were while it was open. */
    BaseResponse sheetTrack(Call call) {
        JSONArray param = call.json().getJSONArray("param");
        Sheet sheet = param == null || param.size() < 3 ? null : sheets.get(param.getLong(2));
        if (sheet == null || sheet.companyId != param.getLongValue(0)) {
            return call.fail("未获取到轨迹数据");
        }
        Set<Long> users = new LinkedHashSet<>();
        for (Arrival arrival : sheet.arrivals) {
            users.add(arrival.userId);
        }
        long end = sheet.committed > 0 ? sheet.committed : Long.MAX_VALUE;
        JSONArray points = new JSONArray();
        for (Position position : positions) {
            if (users.contains(position.userId) && position.time >= sheet.created && position.time <= end) {
                JSONObject point = new JSONObject();
                point.put("lat", position.lat);
                point.put("lng", position.lng);
                points.add(point);
            }
        }
        return call.ok(points);
    }

    private Sheet sheet(SheetRequest request) {
        Sheet sheet = sheets.get(request.getSheetId());
        return sheet != null && sheet.companyId == request.getCompanyId() ? sheet : null;
    }

    /** The refusal of a deleted, committed or archived sheet, else null. */
    private static String refusal(Sheet sheet) {
        if (sheet == null || sheet.status == 0) {
            return "工单已经被删除";
        }
        if (sheet.status == 1006) {
            return "工单已经被归档";
        }
        if (sheet.status == 1003) {
            return "工单已经被提交";
        }
        return null;
    }

    /** [{list:[value]}], a one-column query result. */
    private static JSONArray rows(Object value) {
        JSONObject row = new JSONObject();
        JSONArray list = new JSONArray();
        list.add(value);
        row.put("list", list);
        JSONArray rows = new JSONArray();
        rows.add(row);
        return rows;
    }

    private long typeOf(long bizTypeId) {
        JSONArray all = state.data.list("sheet_biztypes");
        for (int i = 0; i < all.size(); i++) {
            if (all.getJSONObject(i).getLongValue("btid") == bizTypeId) {
                return all.getJSONObject(i).getLongValue("id");
            }
        }
        return -1;
    }

    private String bizTypeName(long bizTypeId) {
        JSONArray all = state.data.list("sheet_biztypes");
        for (int i = 0; i < all.size(); i++) {
            if (all.getJSONObject(i).getLongValue("btid") == bizTypeId) {
                return all.getJSONObject(i).getString("btname");
            }
        }
        return null;
    }

    private String typeName(long typeId) {
        JSONArray all = state.data.list("sheet_types");
        for (int i = 0; i < all.size(); i++) {
            if (all.getJSONObject(i).getLongValue("id") == typeId) {
                return all.getJSONObject(i).getString("name");
            }
        }
        return "";
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}
