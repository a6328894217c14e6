/*
 * Keeps the signed-in user's reference data in static fields: departments and their users, sheet
 * and paper types with their business subtypes, permission roles, status labels and office types.
 * initCaches fills the local tables. loadCaches then looks at which server-backed caches are still
 * null and either requests everything through fetchBaseData or asks SheetActions or PaperHelper
 * for the first missing piece. fetchBaseData empties the caches before the request and refills
 * them from the decrypted response. It reports 1 or -1 to a Handler. clearSession(true) nulls
 * every cache again, so the next loadCaches call starts over with a full fetch.
 */
package com.obtanor.juhan.config;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.obtanor.juhan.App;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.WebViewActivity;
import com.obtanor.juhan.activity.receivers.DepartmentItem;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.model.ConfigRequest;
import com.obtanor.juhan.model.PushTokenRequest;
import com.obtanor.juhan.model.bean.BaseConfig;
import com.obtanor.juhan.model.bean.BaseData;
import com.obtanor.juhan.model.bean.LoginToken;
import com.obtanor.juhan.model.bean.PermissionRole;
import com.obtanor.juhan.model.bean.SheetType;
import com.obtanor.juhan.model.bean.ViewBizType;
import com.obtanor.juhan.model.bean.ViewDeptUser;
import com.obtanor.juhan.model.bean.ViewType;
import com.obtanor.juhan.paper.PaperHelper;
import com.obtanor.juhan.paper.PaperType;
import com.obtanor.juhan.sheet.SheetActions;
import com.obtanor.juhan.util.CryptoUtil;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.sdk.base.AppConfig;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.net.http.callback.JsonCallback;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xhttp.okgo.request.PostRequest;
import com.obtanor.sdk.xutil.ApiUrlBuilder;
import com.obtanor.sdk.xutil.AppUtil;
import com.obtanor.sdk.xutil.CipherUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppSession {

    /**
     * Rebuilt from scratch on each buildPermissionRoles call and handed out by reference through
     * the getter.
     */
    private static List<PermissionRole> permissionRoles;
    private static List<DepartmentItem> departments;
    /**
     * Keyed by department id; each value is that department's users, taken from the same response
     * that fills departments.
     */
    private static Map<Long, List<ViewDeptUser>> deptUsersByDept;
    /**
     * The four maps below stay null until fetched or set. loadCaches uses which of them are null
     * to decide what to request next.
     */
    private static Map<Long, ViewType> sheetTypesById;
    private static Map<Long, List<SheetType>> sheetBizTypesByType;
    private static Map<Long, ViewType> paperTypesById;
    private static Map<Long, List<PaperType>> paperBizTypesByType;
    private static Map<Integer, String> statusLabels;
    /**
     * Only stored and returned here through its setter and getter; nothing in this class sets it
     * on its own.
     */
    private static boolean initialized;
    /**
     * Neither pending map is filled here; clearSession(true) is the only place that touches them.
     */
    private static Map<Long, Long> pendingIds;
    private static Map<Long, Long> pendingCounts;
    /**
     * Filled once from the office_type string array resource and never cleared by clearSession.
     */
    public static List<String> officeTypes;

    /**
     * Lists 17 roles with ids 1 to 18 and no id 4. The result is both stored in permissionRoles
     * and returned.
     */
    private static List<PermissionRole> buildPermissionRoles() {
        List<PermissionRole> list = new ArrayList<PermissionRole>();
        list.add(new PermissionRole(1, "", "访问所有部门"));
        list.add(new PermissionRole(2, "", ""));
        list.add(new PermissionRole(3, "", "管理单位、部门、角色和用户"));
        list.add(new PermissionRole(5, "", "维护个人资料"));
        list.add(new PermissionRole(6, "", ""));
        list.add(new PermissionRole(7, "", ""));
        list.add(new PermissionRole(8, "", "查看用户位置"));
        list.add(new PermissionRole(9, "", "查看用户轨迹"));

        list.add(new PermissionRole(10, "", ""));
        list.add(new PermissionRole(11, "", ""));
        list.add(new PermissionRole(12, "", ""));
        list.add(new PermissionRole(13, "", ""));
        list.add(new PermissionRole(14, "", ""));
        list.add(new PermissionRole(15, "", "归档及再发起工单"));
        list.add(new PermissionRole(16, "", "撤回已提交的工单"));
        list.add(new PermissionRole(17, "", ""));
        list.add(new PermissionRole(18, "", ""));
        permissionRoles = list;
        return list;
    }

    /**
     * Reuses the existing map if there is one, so a repeat call only overwrites keys 0, 1 and 2
     * and keeps any other entries.
     */
    private static Map<Integer, String> buildStatusLabels() {
        if (statusLabels == null) {
            statusLabels = new HashMap<Integer, String>();
        }
        statusLabels.put(1, "");
        statusLabels.put(0, "");
        statusLabels.put(2, "");
        return statusLabels;
    }

    /**
     * Each getter returns the live static reference, which is null before loading and again after
     * clearSession(true).
     */
    public static List<DepartmentItem> getDepartments() {
        return departments;
    }

    public static Map<Long, List<ViewDeptUser>> getDeptUsersByDept() {
        return deptUsersByDept;
    }

    public static Map<Long, List<PaperType>> getPaperBizTypesByType() {
        return paperBizTypesByType;
    }

    public static Map<Long, ViewType> getPaperTypesById() {
        return paperTypesById;
    }

    public static List<PermissionRole> getPermissionRoles() {
        return permissionRoles;
    }

    public static Map<Long, List<SheetType>> getSheetBizTypesByType() {
        return sheetBizTypesByType;
    }

    public static Map<Long, ViewType> getSheetTypesById() {
        return sheetTypesById;
    }

    public static Map<Integer, String> getStatusLabels() {
        return statusLabels;
    }

    /**
     * Existing collections are emptied in place rather than replaced, so any caller still holding
     * one also sees it empty. Missing ones are created, so the non-null checks in fetchBaseData's
     * success path pass.
     */
    private static void clearCaches() {
        if (departments == null) {
            departments = new ArrayList<DepartmentItem>();
        } else {
            departments.clear();
        }
        if (deptUsersByDept == null) {
            deptUsersByDept = new HashMap<Long, List<ViewDeptUser>>();
        } else {
            deptUsersByDept.clear();
        }
        if (sheetTypesById == null) {
            sheetTypesById = new HashMap<Long, ViewType>();
        } else {
            sheetTypesById.clear();
        }
        if (sheetBizTypesByType == null) {
            sheetBizTypesByType = new HashMap<Long, List<SheetType>>();
        } else {
            sheetBizTypesByType.clear();
        }
        if (paperTypesById == null) {
            paperTypesById = new HashMap<Long, ViewType>();
        } else {
            paperTypesById.clear();
        }
        if (paperBizTypesByType == null) {
            paperBizTypesByType = new HashMap<Long, List<PaperType>>();
        } else {
            paperBizTypesByType.clear();
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * The setters replace the static references outright, which changes what loadCaches sees as
     * missing on its next call.
     */
    public static void setDeptUsersByDept(Map<Long, List<ViewDeptUser>> deptUsersByDept) {
        AppSession.deptUsersByDept = deptUsersByDept;
    }

    public static void setInitialized(boolean initialized) {
        AppSession.initialized = initialized;
    }

    public static void setPaperTypesById(Map<Long, ViewType> paperTypesById) {
        AppSession.paperTypesById = paperTypesById;
    }

    public static void setSheetBizTypesByType(Map<Long, List<SheetType>> sheetBizTypesByType) {
        AppSession.sheetBizTypesByType = sheetBizTypesByType;
    }

    public static void setSheetTypesById(Map<Long, ViewType> sheetTypesById) {
        AppSession.sheetTypesById = sheetTypesById;
    }

    public static void setDepartments(List<DepartmentItem> departments) {
        AppSession.departments = departments;
    }

    public static void setPaperBizTypesByType(Map<Long, List<PaperType>> paperBizTypesByType) {
        AppSession.paperBizTypesByType = paperBizTypesByType;
    }

    /**
     * Builds the local tables first. applyCompanyId runs last and needs AppConfig.uploadUrl and
     * moduleUrl to be set already.
     */
    public static void initCaches() {
        buildPermissionRoles();
        buildStatusLabels();
        loadOfficeTypes();
        ServerUrls.applyCompanyId();
    }

    private static void loadOfficeTypes() {
        // The null check makes this a one-time load per process; later initCaches calls keep the
        // existing list.
        if (officeTypes == null) {
            officeTypes = new ArrayList<>();
            String[] types = App.getContext().getResources().getStringArray(R.array.office_type);
            if (types != null && types.length > 0) {
                for (String item : types) {
                    officeTypes.add(item);
                }
            }
        }
    }

    /**
     * Loads at most one piece per call. Paper caches are only looked at once both sheet caches
     * exist, so a caller that wants everything has to call again after each handler message.
     */
    public static void loadCaches(Handler handler) {
        // All four null means nothing is cached yet, so one base.data request fills everything;
        // fetchBaseData reports failures through the handler.
        if (sheetTypesById == null && sheetBizTypesByType == null && departments == null && deptUsersByDept == null) {
            try {
                fetchBaseData(handler);
            } catch (Exception e) {
                NetworkErrors.logException(e);
            }
        } else if (departments != null && deptUsersByDept != null) {
            if (sheetTypesById == null && sheetBizTypesByType == null) {
                SheetActions.loadSheetTypesAndBizTypes(handler);
            } else if (sheetTypesById == null) {
                SheetActions.loadSheetTypes(handler);
            } else if (sheetBizTypesByType == null) {
                SheetActions.loadBizTypes(handler);
            } else if (paperTypesById == null) {
                PaperHelper.loadPaperTypes(handler);
            } else if (paperBizTypesByType == null) {
                PaperHelper.loadPaperBizTypes(handler);
            }
        } else {
            // Reached when only one of departments and deptUsersByDept exists, or when both are
            // null while some sheet map is not.
            SheetActions.loadDeptUsers(handler);
        }
    }

    // Sends 1 to the handler on success and -1 on any failure.
    public static void fetchBaseData(final Handler handler) {
        // Runs before the token check, so a missing token still leaves the caches empty and sends
        // -1.
        clearCaches();
        LoginToken token = App.getLoginToken();
        if (token != null) {
            // The request body is the encrypted JSON of company and user ids. The same encrypted
            // string also goes to buildUrl.
            String body = CryptoUtil
                    .encrypt(JSON.toJSONString(new ConfigRequest(token.getCompanyId(), token.getUserId())));
            ((PostRequest) HttpClient.post(ApiUrlBuilder.buildUrl("base.data", body)).upJson(body))
                    .execute(new JsonCallback() {
                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            if (handler != null) {
                                handler.sendEmptyMessage(-1);
                            }
                        }

                        @Override
                        public void onSuccess(Response<String> response) {
                            String error = null;
                            // Success needs each step in turn: HTTP 200 with a body, a non-empty
                            // decrypt, a CommonResponse with code "200" and a result, and that
                            // result parsed as BaseData. The first step that fails sends -1.
                            boolean ok = String.valueOf(response.code()).equals("200")
                                    && !TextUtils.isEmpty(response.body());
                            if (ok) {
                                String data = CryptoUtil.decrypt(response.body());
                                ok = !TextUtils.isEmpty(data);
                                if (ok) {
                                    CommonResponse obj = (CommonResponse) JSON.parseObject(data, CommonResponse.class);
                                    ok = obj != null && obj.getCode().equals("200") && obj.getResult() != null;
                                    if (ok) {
                                        // The result arrives as a generic object, so it is
                                        // serialised back to JSON to bind it to BaseData.
                                        BaseData base = (BaseData) JSON.parseObject(JSON.toJSONString(obj.getResult()),
                                                BaseData.class);
                                        ok = base != null;
                                        if (ok) {
                                            // Updates AppConfig.uploadUrl and the stored profile;
                                            // its return value is not used here.
                                            AppSession.applyBaseConfig(base.getBaseConfig());
                                            if (sheetTypesById != null && sheetBizTypesByType != null) {
                                                List<ViewType> list = base.getSheetTypes();
                                                List<ViewBizType> subList = base.getSheetBizTypes();
                                                if (list != null && list.size() > 0) {
                                                    for (ViewType type : list) {
                                                        // The first entry for a type id wins and later
                                                        // duplicates are skipped. Only id and name are
                                                        // copied into a new ViewType.
                                                        if (!sheetTypesById.containsKey(type.getId())) {
                                                            sheetTypesById.put(type.getId(),
                                                                    new ViewType(type.getId(), type.getName()));
                                                            if (!sheetBizTypesByType.containsKey(type.getId())) {
                                                                // Subtypes are filtered from the full list once per
                                                                // new type id.
                                                                sheetBizTypesByType.put(type.getId(), SheetActions.filterBizTypes(type.getId(), subList));
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            if (paperTypesById != null && paperBizTypesByType != null) {
                                                List<ViewType> list = base.getPaperTypes();
                                                List<ViewBizType> subList = base.getPaperBizTypes();
                                                if (list != null && list.size() > 0) {
                                                    for (ViewType type : list) {
                                                        if (!paperTypesById.containsKey(type.getId())) {
                                                            paperTypesById.put(type.getId(),
                                                                    new ViewType(type.getId(), type.getName()));
                                                            if (!paperBizTypesByType.containsKey(type.getId())) {
                                                                paperBizTypesByType.put(type.getId(), PaperHelper.filterPaperTypes(type.getId(), subList));
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            if (departments != null) {
                                                List<ViewDeptUser> users = base.getDeptUsers();
                                                if (users != null && users.size() > 0) {
                                                    long departmentId;
                                                    // Example: users in departments 5, 5 and 7 give two
                                                    // department entries, 5 and 7, plus two map entries.
                                                    // filterDeptUsers runs once per department because
                                                    // of the containsKey check. Removing duplicates from
                                                    // the list depends on DepartmentItem's equals.
                                                    for (ViewDeptUser user : users) {
                                                        departmentId = user.getDepartmentId();
                                                        String deptName = user.getDepartmentName();
                                                        DepartmentItem dept = new DepartmentItem(departmentId, deptName);
                                                        int index = departments.indexOf(dept);
                                                        if (index < 0) {
                                                            departments.add(dept);
                                                        }
                                                        if (!deptUsersByDept.containsKey(departmentId)) {
                                                            deptUsersByDept.put(departmentId,
                                                                    SheetActions.filterDeptUsers(departmentId, users));
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Every failure path ends up here with ok false. The error text itself
                            // only selects the -1 message.
                            if (!ok) {
                                error = "got error";
                            }
                            if (handler != null) {
                                if (TextUtils.isEmpty(error)) {
                                    handler.sendEmptyMessage(1);
                                } else {
                                    handler.sendEmptyMessage(-1);
                                }
                            }
                        }
                    });
        } else if (handler != null) {
            handler.sendEmptyMessage(-1);
        }
    }

    // position is 1-based
    public static boolean isBitSet(int mode, int position) {
        return (mode & (1 << (position - 1))) > 0;
    }

    /**
     * Returns "" when the cache is null or the id is unknown, so callers never get null.
     */
    public static String getSheetTypeName(long typeId) {
        return sheetTypesById != null && sheetTypesById.get(typeId) != null ? sheetTypesById.get(typeId).getName()
                : "";
    }

    public static String getPaperTypeName(long typeId) {
        return paperTypesById != null && paperTypesById.get(typeId) != null ? paperTypesById.get(typeId).getName()
                : "";
    }

    /**
     * Null input returns null. Any other object is turned into a string with toString and parsed
     * as a JSON array of targetClass.
     */
    public static <T> List<T> parseList(Object jsonArray, Class<T> targetClass) {
        if (jsonArray == null) {
            return null;
        } else {
            return JSON.parseArray(jsonArray.toString(), targetClass);
        }
    }

    public static String getDeviceId(Context context) {
        // Falls back to the installation id when the device id is null or empty.
        String deviceId = AppUtil.getDeviceId();
        return TextUtils.isEmpty(deviceId) ? AppUtil.getInstallationId(context) : deviceId;
    }

    public static void openWebView(Context context, int dataType, String data, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // REORDER_TO_FRONT brings an existing WebViewActivity forward instead of stacking a new
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("wv_title", title);
        intent.putExtra("wv_data_type", dataType);
        // dataType 0 passes data as a URL and 1 as inline HTML. Any other value sends only the
        // title and type.
        if (dataType == 0) {
            intent.putExtra("wv_url", data);
        } else if (dataType == 1) {
            intent.putExtra("wv_html", data);
        }
        context.startActivity(intent);
    }

    /**
     * Fire and forget: no callback is given, so server failures go unnoticed. Only exceptions
     * thrown while building or sending the request are logged.
     */
    public static void uploadPushToken(long companyId, long userId, String pushToken) {
        try {
            String body = CryptoUtil
                    .encrypt(JSON.toJSONString(new PushTokenRequest(companyId, userId, pushToken)));
            ((PostRequest) HttpClient.post(ApiUrlBuilder.buildUrl("push.token", body)).upJson(body)).execute();
        } catch (Exception e) {
            NetworkErrors.logException(e);
        }
    }

    // Returns null once the user's profile has been synced, "" otherwise.
    public static String applyBaseConfig(BaseConfig config) {
        String error = "";
        // A null config changes nothing and returns "". The profile is synced only when the config
        // carries an email.
        if (config != null) {
            AppConfig.uploadUrl = config.getUploadUrl();
            if (config.getUserEmail() != null) {
                LoginToken token = App.getLoginToken();
                boolean dirty = false;
                // Each changed field is copied into the in-memory token. The token is saved only
                // if at least one field changed.
                if (!TextUtils.equals(config.getUserName(), token.getUserName())) {
                    dirty = true;
                    token.setUserName(config.getUserName());
                }
                if (!TextUtils.equals(config.getUserMobile(), token.getMobile())) {
                    dirty = true;
                    token.setMobile(config.getUserMobile());
                }
                if (!config.getUserEmail().equals(token.getEmail())) {
                    dirty = true;
                    token.setEmail(config.getUserEmail());
                }
                if (!TextUtils.equals(config.getUserAvatar(), token.getAvatar())) {
                    dirty = true;
                    token.setAvatar(config.getUserAvatar());
                }
                if (dirty) {
                    saveLoginToken(token);
                }
                error = null;
            }
        }
        return error;
    }

    public static String decryptText(String text) {
        return CryptoUtil.decryptWithKeyType(text, 1);
    }

    /**
     * The in-memory token is replaced before persisting, so if a later step throws, the app still
     * holds the new token but the method returns false.
     */
    public static boolean saveLoginToken(LoginToken user) {
        boolean ok = false;
        try {
            App.setLoginToken(user);
            String raw = CipherUtil.decrypt(JSON.toJSONString(user).getBytes());
            byte[] enc = CryptoUtil.encrypt(raw).getBytes();
            String src = CipherUtil.decrypt(enc);
            // The serialised, re-encoded token is stored under the "login_token" preference key.
            App.getPrefs().putString("login_token", src);
            ok = true;
        } catch (Exception e) {
            NetworkErrors.logException(e);
        }
        return ok;
    }

    /**
     * With all false, only the cached address and Glide's memory cache are cleared. Any exception
     * is swallowed.
     */
    public static void clearSession(boolean all) {
        try {
            if (all) {
                if (departments != null) {
                    departments.clear();
                    departments = null;
                }
                if (deptUsersByDept != null) {
                    deptUsersByDept.clear();
                    deptUsersByDept = null;
                }
                if (sheetTypesById != null) {
                    sheetTypesById.clear();
                    sheetTypesById = null;
                }
                if (sheetBizTypesByType != null) {
                    sheetBizTypesByType.clear();
                    sheetBizTypesByType = null;
                }
                if (paperTypesById != null) {
                    paperTypesById.clear();
                    paperTypesById = null;
                }
                if (paperBizTypesByType != null) {
                    paperBizTypesByType.clear();
                    paperBizTypesByType = null;
                }
                if (pendingIds != null) {
                    pendingIds.clear();
                    pendingIds = null;
                }
                if (pendingCounts != null) {
                    pendingCounts.clear();
                    pendingCounts = null;
                }
            }
            // Runs for both values of all.
            AppGlobals.address = null;
            Glide.get(App.getContext()).clearMemory();
        } catch (Exception e) {
        }
    }

    public static void cancelNotification(String tag, int... ids) {
        NotificationManager manager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // A null or empty ids array cancels every notification. Otherwise only ids[0] is
        // cancelled, with the tag when one is given.
        if (ids == null || ids.length <= 0) {
            manager.cancelAll();
        } else if (TextUtils.isEmpty(tag)) {
            manager.cancel(ids[0]);
        } else {
            manager.cancel(tag, ids[0]);
        }
    }
}
