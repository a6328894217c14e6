// Stand-in for the app's backend (not available here): its in-memory state.
package server;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * What the backend knows, in memory: users, companies (a user's own company is their original
 * company), departments, roles, memberships, verify codes, push tokens, online devices, crash
 * reports and uploaded files, plus the administrator's data file. The HTTP calls run one at a
 * time under this object's lock; the UDP relay takes the same lock.
 */
public class State {

    public static class User {
        public long id;
        public String loginName;
        public String email;
        /** PasswordHasher.hash of the password, as the app sends it. */
        public String pwd;
        public String name;
        public String phone = "";
        public String avatar = "";
        public String job = "";
        /** The company the user works in now. */
        public long companyId;
        /** The company the user registered, which they own. */
        public long ownCompanyId;
        public int status;
        public int receiveInvitation = 1;
    }

    public static class Company {
        public long id;
        public String name;
        public long ownerId;
        public double lat;
        public double lng;
    }

    public static class Department {
        public long id;
        public long companyId;
        public String name;
    }

    public static class Role {
        public long id;
        public long companyId;
        public String name;
        /** Bit n-1 is permission code n. */
        public int permission;
    }

    public static class Membership {
        public long companyId;
        public long userId;
        public long deptId;
        public long roleId;
        public boolean locked;
    }

    public static class Device {
        public long companyId;
        public long userId;
        public String deviceId;
        public InetSocketAddress address;
    }

    public static class CrashReport {
        public String app;
        public long companyId;
        public long userId;
        public String log;
    }

    public static class StoredFile {
        public String id;
        public String apiType;
        public long userId;
        public String name;
        public byte[] data;
    }

    private final AtomicLong ids = new AtomicLong(1000);

    public final Data data;
    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<Long, Company> companies = new LinkedHashMap<>();
    public final Map<Long, Department> departments = new LinkedHashMap<>();
    public final Map<Long, Role> roles = new LinkedHashMap<>();
    public final List<Membership> memberships = new ArrayList<>();
    /** The last code sent, by verify type and e-mail ("1:a@b.cn"). */
    public final Map<String, String> verifyCodes = new LinkedHashMap<>();
    /** E-mails whose password-reset code was verified and whose password may now be reset. */
    public final Set<String> verifiedEmails = new HashSet<>();
    public final Map<Long, String> pushTokens = new LinkedHashMap<>();
    /** Online devices by "companyId:userId". */
    public final Map<String, Device> devices = new ConcurrentHashMap<>();
    /** Time of each user's last login.prepare. */
    public final Map<Long, Long> prepared = new LinkedHashMap<>();
    public final List<CrashReport> crashReports = new ArrayList<>();
    public final List<StoredFile> files = new ArrayList<>();

    public State(Data data) {
        this.data = data;
    }

    public long nextId() {
        return ids.incrementAndGet();
    }

    public synchronized User userByLogin(String login) {
        for (User user : users.values()) {
            if (login != null && (login.equalsIgnoreCase(user.loginName) || login.equalsIgnoreCase(user.email))) {
                return user;
            }
        }
        return null;
    }

    public synchronized User userByEmail(String email) {
        for (User user : users.values()) {
            if (email != null && email.equalsIgnoreCase(user.email)) {
                return user;
            }
        }
        return null;
    }

    /**
     * A new user with a new company of their own, its first department and a role holding every
     * permission, named as the data file's "company" defaults say.
     */
    public synchronized User register(String email, String loginName, String pwd) {
        User user = new User();
        user.id = nextId();
        user.email = email;
        user.loginName = loginName;
        user.pwd = pwd;
        user.name = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;

        Company company = new Company();
        company.id = nextId();
        company.name = user.name;
        company.ownerId = user.id;
        companies.put(company.id, company);

        Department dept = addDepartment(company.id, data.companyDefault("department"));
        Role role = addRole(company.id, data.companyDefault("role"), data.companyPermission());

        user.companyId = company.id;
        user.ownCompanyId = company.id;
        users.put(user.id, user);
        join(company.id, user.id, dept.id, role.id);
        return user;
    }

    public synchronized Department addDepartment(long companyId, String name) {
        Department dept = new Department();
        dept.id = nextId();
        dept.companyId = companyId;
        dept.name = name;
        departments.put(dept.id, dept);
        return dept;
    }

    public synchronized Role addRole(long companyId, String name, int permission) {
        Role role = new Role();
        role.id = nextId();
        role.companyId = companyId;
        role.name = name;
        role.permission = permission;
        roles.put(role.id, role);
        return role;
    }

    public synchronized Membership join(long companyId, long userId, long deptId, long roleId) {
        Membership membership = new Membership();
        membership.companyId = companyId;
        membership.userId = userId;
        membership.deptId = deptId;
        membership.roleId = roleId;
        memberships.add(membership);
        return membership;
    }

    public synchronized Membership membership(long companyId, long userId) {
        for (Membership membership : memberships) {
            if (membership.companyId == companyId && membership.userId == userId) {
                return membership;
            }
        }
        return null;
    }

    public synchronized List<Membership> members(long companyId) {
        List<Membership> list = new ArrayList<>();
        for (Membership membership : memberships) {
            if (membership.companyId == companyId) {
                list.add(membership);
            }
        }
        return list;
    }

    public static String deviceKey(long companyId, long userId) {
        return companyId + ":" + userId;
    }

    public Device device(long companyId, long userId) {
        return devices.get(deviceKey(companyId, userId));
    }
}
