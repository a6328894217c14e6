// Stand-in for the app's backend (not available here): a company's settings, departments, roles, users and super admin.
package server;

import com.obtanor.juhan.model.BaseResponse;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.model.ConfigRequest;
import com.obtanor.juhan.model.TransferSuperAdminRequest;
import com.obtanor.juhan.model.bean.ViewCompany;
import com.obtanor.juhan.model.bean.ViewDepartment;
import com.obtanor.juhan.model.bean.ViewRole;
import com.obtanor.juhan.model.bean.ViewUser;
import com.obtanor.juhan.model.bean.ViewUserUnlock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The apiTypes of the organisation screens: base.data.company / biz.config.company (full name
 * and centre point), base.data.dept / biz.config.dept, base.data.role / biz.config.role,
 * base.data.manager and config.user.add / update / unlock / delete (users and their
 * memberships, kept in State), and user.superadmin.transfer. Changes need a member of the
 * company whose role holds permission 3; the role holding permission 4 is the super admin's
 * and moves only by transfer. What State has no field for (full names, department short names,
 * users' exclusive flag) is kept here, per server.
 */
public class OrgApi {

    private static final int MANAGE = 3;
    private static final int SUPER_ADMIN = 4;

    private final Map<Long, String> fullNames = new HashMap<>();
    private final Map<Long, String> nicks = new HashMap<>();
    private final Map<Long, Integer> excluded = new HashMap<>();

    public static void register(StandInServer server) {
        OrgApi api = new OrgApi();
        server.on("base.data.company", api::company);
        server.on("biz.config.company", api::saveCompany);
        server.on("base.data.dept", api::departments);
        server.on("biz.config.dept", api::saveDepartment);
        server.on("base.data.role", api::roles);
        server.on("biz.config.role", api::saveRole);
        server.on("base.data.manager", api::users);
        server.on("config.user.add", call -> api.saveUser(call, false));
        server.on("config.user.update", call -> api.saveUser(call, true));
        server.on("config.user.unlock", api::unlock);
        server.on("config.user.delete", api::deleteUser);
        server.on("user.superadmin.transfer", OrgApi::transfer);
    }

    BaseResponse company(Call call) {
        long cid = call.body(ConfigRequest.class).getCompanyId();
        String refusal = refuse(call, cid, 0);
        if (refusal != null) {
            return call.fail(refusal);
        }
        State.Company company = call.state.companies.get(cid);
        ViewCompany view = new ViewCompany(cid, fullNames.getOrDefault(cid, company.name), company.lat, company.lng);
        view.setName(company.name);
        return call.ok(view);
    }

    BaseResponse saveCompany(Call call) {
        ViewCompany request = call.body(ViewCompany.class);
        String refusal = refuse(call, request.getCompanyId(), MANAGE);
        if (refusal != null) {
            return call.fail(refusal);
        }
        if (blank(request.getFullName())) {
            return call.fail("请输入单位全称");
        }
        State.Company company = call.state.companies.get(request.getCompanyId());
        fullNames.put(company.id, request.getFullName().trim());
        company.lat = request.getLatitude();
        company.lng = request.getLongitude();
        return call.ok(null, "保存成功");
    }

    /** With a did, that department alone; otherwise all of the company's. */
    BaseResponse departments(Call call) {
        ConfigRequest request = call.body(ConfigRequest.class);
        String refusal = refuse(call, request.getCompanyId(), 0);
        if (refusal != null) {
            return call.fail(refusal);
        }
        List<ViewDepartment> list = new ArrayList<>();
        for (State.Department dept : call.state.departments.values()) {
            if (dept.companyId == request.getCompanyId()
                    && (request.getDepartmentId() == 0 || dept.id == request.getDepartmentId())) {
                ViewDepartment view = new ViewDepartment();
                view.setCompanyId(dept.companyId);
                view.setId(dept.id);
                view.setName(dept.name);
                view.setNick(nicks.getOrDefault(dept.id, dept.name));
                list.add(view);
            }
        }
        return list(call, list);
    }

    /** Id 0 adds, another id renames, delete_mode deletes a department nobody is in. */
    BaseResponse saveDepartment(Call call) {
        ViewDepartment request = call.body(ViewDepartment.class);
        long cid = request.getCompanyId();
        String refusal = refuse(call, cid, MANAGE);
        if (refusal != null) {
            return call.fail(refusal);
        }
        State state = call.state;
        State.Department dept = state.departments.get(request.getId());
        if (request.getId() != 0 && (dept == null || dept.companyId != cid)) {
            return call.fail("部门不存在");
        }
        if (request.isDeleteMode()) {
            if (dept == null) {
                return call.fail("部门不存在");
            }
            for (State.Membership membership : state.members(cid)) {
                if (membership.deptId == dept.id) {
                    return call.fail("该部门下还有用户，不能删除");
                }
            }
            state.departments.remove(dept.id);
            nicks.remove(dept.id);
            return call.ok(null, "删除成功");
        }
        if (blank(request.getName()) || blank(request.getNick())) {
            return call.fail("请填写部门名称和简称");
        }
        for (State.Department other : state.departments.values()) {
            if (other.companyId == cid && other.name.equals(request.getName().trim()) && other != dept) {
                return call.fail("部门名称已存在");
            }
        }
        if (dept == null) {
            dept = state.addDepartment(cid, request.getName().trim());
        } else {
            dept.name = request.getName().trim();
        }
        nicks.put(dept.id, request.getNick().trim());
        return call.ok(null, "操作成功");
    }

    BaseResponse roles(Call call) {
        long cid = call.body(ConfigRequest.class).getCompanyId();
        String refusal = refuse(call, cid, 0);
        if (refusal != null) {
            return call.fail(refusal);
        }
        List<ViewRole> list = new ArrayList<>();
        for (State.Role role : call.state.roles.values()) {
            if (role.companyId == cid) {
                list.add(viewRole(role));
            }
        }
        return list(call, list);
    }

    /**
     * Id 0 adds, another id edits, delete_mode deletes a role nobody holds. The super admin's
     * role is neither edited nor given to another role.
     */
    BaseResponse saveRole(Call call) {
        ViewRole request = call.body(ViewRole.class);
        long cid = request.getCompanyId();
        String refusal = refuse(call, cid, MANAGE);
        if (refusal != null) {
            return call.fail(refusal);
        }
        State state = call.state;
        State.Role role = state.roles.get(request.getId());
        if (request.getId() != 0 && (role == null || role.companyId != cid)) {
            return call.fail("角色不存在");
        }
        if (role != null && has(role.permission, SUPER_ADMIN)) {
            return call.fail("超级管理员角色不能修改");
        }
        State.Membership own = state.membership(cid, call.user.id);
        if (request.isDeleteMode()) {
            if (role == null) {
                return call.fail("角色不存在");
            }
            if (role.id == own.roleId) {
                return call.fail("禁止删除当前用户的角色");
            }
            for (State.Membership membership : state.members(cid)) {
                if (membership.roleId == role.id) {
                    return call.fail("该角色下还有用户，不能删除");
                }
            }
            state.roles.remove(role.id);
            return call.ok(null, "删除成功");
        }
        if (blank(request.getName())) {
            return call.fail("请填写角色名称");
        }
        if (request.getRight() == 0 || has(request.getRight(), SUPER_ADMIN)) {
            return call.fail("请选择权限");
        }
        if (role == null) {
            state.addRole(cid, request.getName().trim(), request.getRight());
        } else {
            if (role.id == own.roleId && role.permission != request.getRight()) {
                return call.fail("系统管理员用户不允许改变自己的角色");
            }
            role.name = request.getName().trim();
            role.permission = request.getRight();
        }
        return call.ok(null, "操作成功");
    }

    /** With a uid, that user's full record; otherwise the company's users, of one did if given. */
    BaseResponse users(Call call) {
        ConfigRequest request = call.body(ConfigRequest.class);
        String refusal = refuse(call, request.getCompanyId(), 0);
        if (refusal != null) {
            return call.fail(refusal);
        }
        List<ViewUser> list = new ArrayList<>();
        for (State.Membership membership : call.state.members(request.getCompanyId())) {
            if ((request.getUserId() == 0 || membership.userId == request.getUserId())
                    && (request.getUserId() != 0 || request.getDepartmentId() == 0
                    || membership.deptId == request.getDepartmentId())) {
                list.add(viewUser(call.state, membership));
            }
        }
        if (request.getUserId() != 0 && list.isEmpty()) {
            return notFound(call);
        }
        return list(call, list);
    }

    /**
     * Adds a user of the company (whose own company it is, as for a registered user) or updates
     * one; a null password keeps the old one. Nobody changes their own role, and the super
     * admin's role moves only by transfer.
     */
    BaseResponse saveUser(Call call, boolean update) {
        ViewUser request = call.body(ViewUser.class);
        long cid = request.getCompanyId();
        String refusal = refuse(call, cid, MANAGE);
        if (refusal != null) {
            return call.fail(refusal);
        }
        State state = call.state;
        State.User user = update ? state.users.get(request.getUserId()) : null;
        State.Membership membership = user == null ? null : state.membership(cid, user.id);
        if (update && membership == null) {
            return notFound(call);
        }
        if (blank(request.getLoginName()) || blank(request.getUserName()) || blank(request.getJob())
                || blank(request.getEmail()) || blank(request.getMobile()) || (!update && blank(request.getUserPwd()))) {
            return call.fail("请填写完整的用户信息");
        }
        State.Department dept = state.departments.get(request.getDeptId());
        State.Role role = state.roles.get(request.getRoleId());
        if (dept == null || dept.companyId != cid) {
            return call.fail("请选择部门");
        }
        if (role == null || role.companyId != cid) {
            return call.fail("请选择角色");
        }
        if (membership != null && membership.roleId != role.id) {
            if (user.id == call.user.id) {
                return call.fail("当前管理员用户不允许改变自己的角色");
            }
            if (has(state.roles.get(membership.roleId).permission, SUPER_ADMIN)) {
                return call.fail("超级管理员只能转让");
            }
        }
        if (has(role.permission, SUPER_ADMIN) && (membership == null || membership.roleId != role.id)) {
            return call.fail("超级管理员只能转让");
        }
        State.User sameLogin = state.userByLogin(request.getLoginName().trim());
        if (sameLogin != null && sameLogin != user) {
            return call.fail("该帐号已存在");
        }
        State.User sameEmail = state.userByLogin(request.getEmail().trim());
        if (sameEmail != null && sameEmail != user) {
            return call.fail("该邮箱已被使用");
        }
        if (user == null) {
            user = new State.User();
            user.id = state.nextId();
            user.loginName = request.getLoginName().trim();
            user.companyId = cid;
            user.ownCompanyId = cid;
            state.users.put(user.id, user);
            membership = state.join(cid, user.id, dept.id, role.id);
        }
        user.name = request.getUserName().trim();
        user.job = request.getJob().trim();
        user.email = request.getEmail().trim().toLowerCase();
        user.phone = request.getMobile().trim();
        if (!blank(request.getUserPwd())) {
            user.pwd = request.getUserPwd();
        }
        membership.deptId = dept.id;
        membership.roleId = role.id;
        excluded.put(user.id, request.getExcluded());
        return call.ok(null, "操作成功");
    }

    BaseResponse unlock(Call call) {
        ViewUserUnlock request = call.body(ViewUserUnlock.class);
        String refusal = refuse(call, request.getCompanyId(), MANAGE);
        if (refusal != null) {
            return call.fail(refusal);
        }
        State.Membership membership = call.state.membership(request.getCompanyId(), request.getUserId());
        if (membership == null) {
            return notFound(call);
        }
        if (membership.userId == call.user.id) {
            return call.fail("不允许锁定当前用户");
        }
        if (!request.isUnlock() && has(call.state.roles.get(membership.roleId).permission, SUPER_ADMIN)) {
            return call.fail("不允许锁定超级管理员");
        }
        membership.locked = !request.isUnlock();
        return call.ok(null, request.isUnlock() ? "解锁成功" : "锁定成功");
    }

    /**
     * A user who joined from their own company goes back to it; a user the company made is
     * removed.
     */
    BaseResponse deleteUser(Call call) {
        ViewUserUnlock request = call.body(ViewUserUnlock.class);
        String refusal = refuse(call, request.getCompanyId(), MANAGE);
        if (refusal != null) {
            return call.fail(refusal);
        }
        State state = call.state;
        State.Membership membership = state.membership(request.getCompanyId(), request.getUserId());
        if (membership == null) {
            return notFound(call);
        }
        if (membership.userId == call.user.id) {
            return call.fail("不允许删除当前用户");
        }
        if (has(state.roles.get(membership.roleId).permission, SUPER_ADMIN)) {
            return call.fail("不允许删除超级管理员");
        }
        state.memberships.remove(membership);
        State.User user = state.users.get(membership.userId);
        if (user.ownCompanyId == membership.companyId) {
            state.users.remove(user.id);
            excluded.remove(user.id);
        } else if (user.companyId == membership.companyId) {
            user.companyId = user.ownCompanyId;
        }
        return call.ok(null, "删除成功");
    }

    /** The caller's super admin role and the other user's role change places. */
    static BaseResponse transfer(Call call) {
        TransferSuperAdminRequest request = call.body(TransferSuperAdminRequest.class);
        long cid = request.getCompanyId();
        String refusal = refuse(call, cid, SUPER_ADMIN);
        if (refusal != null) {
            return call.fail(refusal);
        }
        State.Membership own = call.state.membership(cid, call.user.id);
        State.Membership dest = call.state.membership(cid, request.getDestUserId());
        if (dest == null || dest == own || own.roleId != request.getRoleId()) {
            return call.fail("无法转让超级管理员");
        }
        own.roleId = dest.roleId;
        dest.roleId = request.getRoleId();
        dest.locked = false;
        return call.ok(null, "超级管理员已转让");
    }

    /** Null when the caller is a member of the company (holding the permission, unless 0). */
    private static String refuse(Call call, long companyId, int permission) {
        if (call.user == null) {
            return "请重新登录";
        }
        State.Membership membership = call.state.membership(companyId, call.user.id);
        if (membership == null || membership.locked) {
            return "无权访问该单位";
        }
        if (permission != 0 && !has(call.state.roles.get(membership.roleId).permission, permission)) {
            return "没有操作权限";
        }
        return null;
    }

    private ViewUser viewUser(State state, State.Membership membership) {
        State.User user = state.users.get(membership.userId);
        ViewUser view = new ViewUser();
        view.setCompanyId(membership.companyId);
        view.setUserId(user.id);
        view.setLoginName(user.loginName);
        view.setUserName(user.name);
        view.setDeptId(membership.deptId);
        view.setDeptName(state.departments.get(membership.deptId).name);
        view.setRoleId(membership.roleId);
        view.setRoleName(state.roles.get(membership.roleId).name);
        view.setJob(user.job);
        view.setEmail(user.email);
        view.setMobile(user.phone);
        view.setAvatar(user.avatar);
        view.setExcluded(excluded.getOrDefault(user.id, 0));
        view.setStatus(membership.locked ? 2 : 1);
        return view;
    }

    private static ViewRole viewRole(State.Role role) {
        ViewRole view = new ViewRole();
        view.setCompanyId(role.companyId);
        view.setId(role.id);
        view.setName(role.name);
        view.setRight(role.permission);
        return view;
    }

    /** A list result: affected is its size, so 0 tells the app it is empty. */
    private static BaseResponse list(Call call, List<?> list) {
        CommonResponse response = call.ok(list);
        response.setAffected(list.size());
        return response;
    }

    private static BaseResponse notFound(Call call) {
        CommonResponse response = call.fail("用户不存在");
        response.setCode("404");
        return response;
    }

    private static boolean has(int permission, int code) {
        return (permission & (1 << (code - 1))) != 0;
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
