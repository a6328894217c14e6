// Stand-in for the app's backend (not available here): papers (records made from a template) and uploaded media files.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONAware;
import com.alibaba.fastjson.JSONObject;
import com.obtanor.juhan.model.BaseResponse;
import com.obtanor.juhan.paper.PaperRequest;
import com.obtanor.juhan.paper.PaperStatisticsRequest;
import com.obtanor.juhan.util.CryptoUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The apiTypes of papers: the paper types (base.data.paper, base.data.paper.types,
 * base.data.paper.biztypes), the list (biz.papers.all), one paper (biz.paper.detail), the
 * template (biz.paper.template), create / save / archive (biz.paper.create, biz.paper.save,
 * biz.paper.archive) and the user's statistics (biz.paper.statistics.my); plus the media upload
 * (files.upload) whose files are served back under /files/. A business type's rights in the data
 * file are bits counted from 1: 1 view, 2 edit, 4 (value 8) archive.
 */
public class PaperApi {

    public static final int SAVED = 1001;
    public static final int ARCHIVED = 1006;
    static final int PAGE_SIZE = 10;

    public static class Paper {
        public long id;
        public long companyId;
        public long deptId;
        public long userId;
        public long typeId;
        public long bizTypeId;
        /** 1001 saved, 1006 archived, 0 deleted. */
        public int status = SAVED;
        public String code;
        public String xml;
        public Date created = new Date();
    }

    /** The papers of each server's state, by id. */
    private static final Map<State, Map<Long, Paper>> PAPERS = Collections.synchronizedMap(new WeakHashMap<>());

    public static Map<Long, Paper> papers(State state) {
        return PAPERS.computeIfAbsent(state, s -> new LinkedHashMap<>());
    }

    public static void register(StandInServer server) {
        server.on("base.data.paper", PaperApi::paperData);
        server.on("base.data.paper.types", call -> call.ok(call.state.data.list("paper_types")));
        server.on("base.data.paper.biztypes", call -> call.ok(call.state.data.list("paper_biztypes")));
        server.on("biz.papers.all", PaperApi::list);
        server.on("biz.paper.detail", PaperApi::detail);
        server.on("biz.paper.template", PaperApi::template);
        server.on("biz.paper.create", PaperApi::create);
        server.on("biz.paper.save", PaperApi::save);
        server.on("biz.paper.archive", PaperApi::archive);
        server.on("biz.paper.statistics.my", PaperApi::statistics);
        server.on("files.upload", PaperApi::upload);
        server.onPath("/files/", exchange -> {
            String id = exchange.getRequestURI().getPath().substring(1);
            for (State.StoredFile file : server.getState().files) {
                if (id.equals(file.id)) {
                    StandInServer.send(exchange, 200, "application/octet-stream", file.data);
                    return;
                }
            }
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
        });
    }

    static BaseResponse paperData(Call call) {
        JSONObject result = new JSONObject();
        result.put("paper_types", call.state.data.list("paper_types"));
        result.put("paper_biztypes", call.state.data.list("paper_biztypes"));
        return call.ok(result);
    }

    /** The company's papers of one business type, newest first, PAGE_SIZE a page. */
    static BaseResponse list(Call call) {
        PaperRequest request = call.body(PaperRequest.class);
        if (!allowed(call, request.getCompanyId(), request.getBizTypeId(), 1)) {
            return call.fail("没有操作权限");
        }
        List<Paper> found = new ArrayList<>();
        for (Paper paper : papers(call.state).values()) {
            if (paper.companyId == request.getCompanyId() && paper.bizTypeId == request.getBizTypeId() && paper.status != 0) {
                found.add(0, paper);
            }
        }
        JSONArray rows = new JSONArray();
        int from = (Math.max(request.getPageIndex(), 1) - 1) * PAGE_SIZE;
        for (int i = from; i < found.size() && i < from + PAGE_SIZE; i++) {
            Paper paper = found.get(i);
            State.User user = call.state.users.get(paper.userId);
            JSONObject bizType = bizType(call.state, paper.bizTypeId);
            JSONObject row = new JSONObject();
            row.put("pid", paper.id);
            row.put("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(paper.created));
            row.put("cuser", user == null ? "" : user.name);
            row.put("cavatar", user == null ? "" : user.avatar);
            row.put("status", paper.status);
            row.put("tid", paper.typeId);
            row.put("tname", typeName(call.state, paper.typeId));
            row.put("bid", paper.bizTypeId);
            row.put("bname", bizType == null ? "" : bizType.getString("btname"));
            rows.add(row);
        }
        return call.ok(rows);
    }

    /** A paper unknown in the company reads as deleted (status 0). */
    static BaseResponse detail(Call call) {
        PaperRequest request = call.body(PaperRequest.class);
        Paper paper = papers(call.state).get(request.getPaperId());
        JSONObject result = new JSONObject();
        if (paper == null || paper.companyId != request.getCompanyId()) {
            result.put("status", 0);
            return call.ok(result);
        }
        result.put("status", paper.status);
        result.put("xml", paper.xml);
        result.put("code", paper.code);
        return call.ok(result);
    }

    static BaseResponse template(Call call) {
        PaperRequest request = call.body(PaperRequest.class);
        String template = call.state.data.template("paper_biztypes", request.getBizTypeId());
        return template == null ? call.fail("没有档案模板") : call.ok(template);
    }

    static BaseResponse create(Call call) {
        PaperRequest request = call.body(PaperRequest.class);
        JSONObject bizType = bizType(call.state, request.getBizTypeId());
        if (bizType == null || !allowed(call, request.getCompanyId(), request.getBizTypeId(), 2)) {
            return call.fail("没有编辑档案权限");
        }
        if (request.getPaperXml() == null || request.getPaperXml().isEmpty()) {
            return call.fail("缺少档案数据");
        }
        Paper paper = new Paper();
        paper.id = call.state.nextId();
        paper.companyId = request.getCompanyId();
        paper.deptId = request.getDepartmentId();
        paper.userId = call.user.id;
        paper.typeId = bizType.getLongValue("id");
        paper.bizTypeId = request.getBizTypeId();
        paper.code = new SimpleDateFormat("yyyyMMdd").format(paper.created) + paper.id;
        paper.xml = request.getPaperXml();
        papers(call.state).put(paper.id, paper);
        return call.ok(paper.id);
    }

    static BaseResponse save(Call call) {
        PaperRequest request = call.body(PaperRequest.class);
        Paper paper = papers(call.state).get(request.getPaperId());
        String refused = refusal(call, paper, request, 2);
        if (refused != null) {
            return call.fail(refused);
        }
        paper.xml = request.getPaperXml();
        return call.ok(paper.id);
    }

    static BaseResponse archive(Call call) {
        PaperRequest request = call.body(PaperRequest.class);
        Paper paper = papers(call.state).get(request.getPaperId());
        String refused = refusal(call, paper, request, 4);
        if (refused != null) {
            return call.fail(refused);
        }
        paper.xml = request.getPaperXml();
        paper.status = ARCHIVED;
        return call.ok(paper.id);
    }

    /** Why a saved paper may not be changed with the right bit, or null when it may. */
    private static String refusal(Call call, Paper paper, PaperRequest request, int right) {
        if (paper == null || paper.status == 0 || paper.companyId != request.getCompanyId()) {
            return "档案已经被删除";
        }
        if (paper.status != SAVED) {
            return "档案已经归档";
        }
        if (!allowed(call, paper.companyId, paper.bizTypeId, right)) {
            return "没有操作权限";
        }
        if (request.getPaperXml() == null || request.getPaperXml().isEmpty()) {
            return "缺少档案数据";
        }
        return null;
    }

    /** The user's papers per type made on the day (yyyyMMdd) or in the month (yyyyMM), of one status or all (0). */
    static BaseResponse statistics(Call call) {
        PaperStatisticsRequest request = call.body(PaperStatisticsRequest.class);
        JSONArray rows = new JSONArray();
        if (request.getPageIndex() > 1 || request.getDateFormat() == null) {
            return call.ok(rows);
        }
        SimpleDateFormat format = new SimpleDateFormat(request.getDateFormat());
        Map<Long, Integer> counts = new LinkedHashMap<>();
        for (Paper paper : papers(call.state).values()) {
            if (paper.companyId == request.getCompanyId() && paper.userId == request.getUserId() && paper.status != 0
                    && (request.getStatus() == 0 || paper.status == request.getStatus())
                    && format.format(paper.created).equals(request.getDateValue())) {
                counts.merge(paper.typeId, 1, Integer::sum);
            }
        }
        for (Map.Entry<Long, Integer> entry : counts.entrySet()) {
            JSONObject row = new JSONObject();
            row.put("tid", entry.getKey());
            row.put("tname", typeName(call.state, entry.getKey()));
            row.put("tnum", entry.getValue());
            rows.add(row);
        }
        return call.ok(rows);
    }

    /**
     * Each "MEDIA" part is a file as CryptoUtil.encryptFiles wrote it (its Base64 text, encrypted);
     * the reply is a JSON array with one FileResponse per file, its fid the file's path under the
     * server's base URL.
     */
    static BaseResponse upload(Call call) {
        JSONArray replies = new JSONArray();
        for (Call.Part part : call.parts()) {
            if (part.fileName == null) {
                continue;
            }
            JSONObject reply = new JSONObject();
            reply.put("flag", true);
            reply.put("code", "200");
            try {
                State.StoredFile file = new State.StoredFile();
                String name = part.fileName.substring(part.fileName.indexOf('_') + 1);
                file.data = Base64.getDecoder().decode(CryptoUtil.decrypt(part.text()));
                file.name = name;
                file.apiType = call.apiType;
                file.userId = call.user == null ? 0 : call.user.id;
                file.id = "files/" + (call.user == null ? 0 : call.user.companyId) + "/" + call.state.nextId()
                        + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
                call.state.files.add(file);
                reply.put("fid", file.id);
            } catch (RuntimeException e) {
                reply.put("flag", false);
                reply.put("msg", "文件上传失败");
            }
            replies.add(reply);
        }
        return new ArrayReply(replies);
    }

    /** A reply that goes out as a bare JSON array (the upload's list of FileResponse). */
    static class ArrayReply extends BaseResponse implements JSONAware {
        private final JSONArray items;

        ArrayReply(JSONArray items) {
            this.items = items;
            setFlag(true);
            setCode("200");
        }

        @Override
        public String toJSONString() {
            return JSON.toJSONString(items);
        }
    }

    /** The user must belong to the company, and the business type grant the right bit. */
    private static boolean allowed(Call call, long companyId, long bizTypeId, int right) {
        JSONObject bizType = bizType(call.state, bizTypeId);
        return call.user != null && call.state.membership(companyId, call.user.id) != null
                && bizType != null && (bizType.getIntValue("rights") & (1 << (right - 1))) != 0;
    }

    static JSONObject bizType(State state, long bizTypeId) {
        JSONArray all = state.data.root.getJSONArray("paper_biztypes");
        for (int i = 0; all != null && i < all.size(); i++) {
            if (all.getJSONObject(i).getLongValue("btid") == bizTypeId) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    static String typeName(State state, long typeId) {
        JSONArray all = state.data.root.getJSONArray("paper_types");
        for (int i = 0; all != null && i < all.size(); i++) {
            if (all.getJSONObject(i).getLongValue("id") == typeId) {
                return all.getJSONObject(i).getString("name");
            }
        }
        return "";
    }
}
