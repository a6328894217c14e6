// Stand-in for the app's backend (not available here): accounts, start-up data, crash reports, versions, push tokens.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obtanor.juhan.model.AppUpgradeResponse;
import com.obtanor.juhan.model.BaseResponse;
import com.obtanor.juhan.model.ConfigRequest;
import com.obtanor.juhan.model.CrashReportRequest;
import com.obtanor.juhan.model.PushTokenRequest;
import com.obtanor.juhan.model.PwdFindRequest;
import com.obtanor.juhan.model.RegisterRequest;
import com.obtanor.juhan.model.UserInfoRequest;
import com.obtanor.juhan.model.VerifyCodeRequest;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * The apiTypes of logging in (user.login, login.prepare, base.data), registering
 * (app.verify.obtain, app.user.register), finding the password (pwd.find.verify,
 * pwd.find.reset), crash reports (app.crashreport, app.files.upload), the upgrade check
 * (app.version, and the package under /download/) and push tokens (push.token).
 */
public class AccountApi {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static void register(StandInServer server) {
        server.on("user.login", AccountApi::login);
        server.on("login.prepare", AccountApi::prepare);
        server.on("base.data", AccountApi::baseData);
        server.on("app.verify.obtain", AccountApi::obtainVerifyCode);
        server.on("app.user.register", AccountApi::registerUser);
        server.on("pwd.find.verify", AccountApi::verifyPasswordCode);
        server.on("pwd.find.reset", AccountApi::resetPassword);
        server.on("app.crashreport", AccountApi::crashReport);
        server.on("app.files.upload", AccountApi::uploadFiles);
        server.on("app.version", AccountApi::version);
        server.on("push.token", AccountApi::pushToken);
        server.onPath("/download/", exchange -> StandInServer.send(exchange, 200,
                "application/vnd.android.package-archive", new byte[server.getState().data.app().getIntValue("size")]));
    }

    /** The Basic header names the account; the reply is the profile LoginResult describes. */
    static BaseResponse login(Call call) {
        if (call.user == null) {
            return call.fail("账号或密码错误");
        }
        State state = call.state;
        State.User user = call.user;
        State.Membership membership = state.membership(user.companyId, user.id);
        if (membership.locked) {
            return call.fail("账号已被锁定");
        }
        State.Company company = state.companies.get(user.companyId);
        State.Department dept = state.departments.get(membership.deptId);
        State.Role role = state.roles.get(membership.roleId);
        JSONObject result = new JSONObject();
        result.put("uid", user.id);
        result.put("uname", user.name);
        result.put("ustatus", user.status);
        result.put("phone", user.phone);
        result.put("email", user.email);
        result.put("avatar", user.avatar);
        result.put("job", user.job);
        result.put("invitation", user.receiveInvitation);
        result.put("cid", company.id);
        result.put("cname", company.name);
        result.put("ocid", user.ownCompanyId);
        result.put("did", dept.id);
        result.put("dname", dept.name);
        result.put("rid", role.id);
        result.put("permission", role.permission);
        result.put("period", 0);
        result.put("upurl", uploadUrl(call, company.id));
        return call.ok(result);
    }

    static BaseResponse prepare(Call call) {
        UserInfoRequest request = call.body(UserInfoRequest.class);
        call.state.prepared.put(request.getUserId(), System.currentTimeMillis());
        return call.ok(null);
    }

    /** The user's profile, the administrator's types and the users of the company. */
    static BaseResponse baseData(Call call) {
        ConfigRequest request = call.body(ConfigRequest.class);
        State state = call.state;
        State.User user = call.user != null ? call.user : state.users.get(request.getUserId());
        if (user == null) {
            return call.fail("请重新登录");
        }
        JSONObject config = new JSONObject();
        config.put("upurl", uploadUrl(call, request.getCompanyId()));
        config.put("uname", user.name);
        config.put("phone", user.phone);
        config.put("email", user.email);
        config.put("avatar", user.avatar);

        JSONArray deptUsers = new JSONArray();
        for (State.Membership membership : state.members(request.getCompanyId())) {
            State.User member = state.users.get(membership.userId);
            JSONObject item = new JSONObject();
            item.put("did", membership.deptId);
            item.put("dname", state.departments.get(membership.deptId).name);
            item.put("uid", member.id);
            item.put("uname", member.name);
            item.put("account", member.loginName);
            item.put("job", member.job);
            item.put("right", state.roles.get(membership.roleId).permission);
            item.put("platform", state.pushTokens.containsKey(member.id) ? 1 : 0);
            item.put("token", state.pushTokens.get(member.id));
            deptUsers.add(item);
        }

        JSONObject result = new JSONObject();
        result.put("config", config);
        for (String key : Arrays.asList("sheet_types", "sheet_biztypes", "paper_types", "paper_biztypes")) {
            result.put(key, state.data.list(key));
        }
        result.put("dept_users", deptUsers);
        return call.ok(result);
    }

    /** Type 1 registers an e-mail not yet taken, type 2 finds the password of a registered one. */
    static BaseResponse obtainVerifyCode(Call call) {
        VerifyCodeRequest request = call.body(VerifyCodeRequest.class);
        String email = request.getEmail() == null ? "" : request.getEmail().trim().toLowerCase();
        boolean registered = call.state.userByEmail(email) != null;
        if (request.getType() == 1 && registered) {
            return call.fail("该邮箱已注册");
        }
        if (request.getType() == 2 && !registered) {
            return call.fail("该邮箱未注册");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        call.state.verifyCodes.put(request.getType() + ":" + email, code);
        StandInServer.log("mail to " + email + ": verify code " + code + " (type " + request.getType() + ")");
        return call.ok(null, "验证码已发送");
    }

    /** The new user owns a new company. */
    static BaseResponse registerUser(Call call) {
        RegisterRequest request = call.body(RegisterRequest.class);
        String email = request.getEmail() == null ? "" : request.getEmail().trim().toLowerCase();
        if (call.state.userByEmail(email) != null || call.state.userByLogin(request.getLoginName()) != null) {
            return call.fail("该邮箱已注册");
        }
        if (!takeCode(call.state, 1, email, request.getVerifyCode())) {
            return call.fail("验证码错误");
        }
        State.User user = call.state.register(email, request.getLoginName(), request.getPassword());
        StandInServer.log("registered user " + user.id + " (" + user.loginName + "), company " + user.ownCompanyId);
        return call.ok(null, "注册成功");
    }

    static BaseResponse verifyPasswordCode(Call call) {
        PwdFindRequest request = call.body(PwdFindRequest.class);
        String email = request.getEmail() == null ? "" : request.getEmail().trim().toLowerCase();
        if (!takeCode(call.state, 2, email, request.getCode())) {
            return call.fail("验证码错误");
        }
        call.state.verifiedEmails.add(email);
        return call.ok(null, "验证成功");
    }

    /** Only for an e-mail whose code was verified just before. */
    static BaseResponse resetPassword(Call call) {
        PwdFindRequest request = call.body(PwdFindRequest.class);
        String email = request.getEmail() == null ? "" : request.getEmail().trim().toLowerCase();
        State.User user = call.state.userByEmail(email);
        if (user == null || !call.state.verifiedEmails.remove(email)) {
            return call.fail("请先验证邮箱");
        }
        user.pwd = request.getPwd();
        return call.ok(null, "密码已重置");
    }

    static BaseResponse crashReport(Call call) {
        CrashReportRequest request = call.body(CrashReportRequest.class);
        State.CrashReport report = new State.CrashReport();
        report.app = request.getApp();
        report.companyId = request.getCompanyId();
        report.userId = request.getUserId();
        report.log = request.getLog();
        call.state.crashReports.add(report);
        return call.ok(null, "已收到");
    }

    /** A multipart body keeps each part, another body is kept as one file. */
    static BaseResponse uploadFiles(Call call) {
        JSONArray ids = new JSONArray();
        if (call.isMultipart()) {
            for (Call.Part part : call.parts()) {
                ids.add(store(call, part.fileName, part.data));
            }
        } else {
            ids.add(store(call, null, call.body));
        }
        return call.ok(ids);
    }

    static JSONObject store(Call call, String name, byte[] data) {
        State.StoredFile file = new State.StoredFile();
        file.id = String.valueOf(call.state.nextId());
        file.apiType = call.apiType;
        file.userId = call.user == null ? 0 : call.user.id;
        file.name = name;
        file.data = data;
        call.state.files.add(file);
        JSONObject id = new JSONObject();
        id.put("fid", file.id);
        return id;
    }

    /** The latest version the data file offers; the body is the literal "juhan". */
    static BaseResponse version(Call call) {
        JSONObject app = call.state.data.app();
        AppUpgradeResponse response = new AppUpgradeResponse();
        response.setFlag(true);
        response.setCode("200");
        response.setVersion(app.getString("version"));
        response.setAppName(app.getString("name"));
        response.setAppSize(app.getLongValue("size"));
        response.setChangeLog(app.getString("log"));
        response.setForced(app.getBooleanValue("forced"));
        response.setDownloadUrl(call.base + "/download/" + call.text() + "_" + app.getString("version") + ".apk");
        return response;
    }

    static BaseResponse pushToken(Call call) {
        PushTokenRequest request = call.body(PushTokenRequest.class);
        call.state.pushTokens.put(request.getUserId(), request.getToken());
        return call.ok(null);
    }

    private static boolean takeCode(State state, int type, String email, String code) {
        String key = type + ":" + email;
        if (code == null || !code.trim().equals(state.verifyCodes.get(key))) {
            return false;
        }
        state.verifyCodes.remove(key);
        return true;
    }

    private static String uploadUrl(Call call, long companyId) {
        return call.base + "/upload/" + companyId + "/";
    }
}
