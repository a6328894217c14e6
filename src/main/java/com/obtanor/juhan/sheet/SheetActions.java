/*
 * Most helpers here wrap the app's work-order (sheet) server calls. Each one builds a request,
 * serializes it with fastjson, encrypts it with CryptoUtil, posts it to a URL from ApiUrlBuilder,
 * then decrypts the reply and parses it as a CommonResponse. The load methods fill AppSession
 * caches of departments, users, sheet types and business types, and report through a Handler
 * message code; previewSheet later reads a type name back from that cache. The sheet actions ask
 * for confirmation where needed, show a toast and finish the calling Activity on success, and
 * several then send a UDP notice through UdpUtil.
 */
package com.obtanor.juhan.sheet;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.obtanor.juhan.App;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.CommonSheetActivity;
import com.obtanor.juhan.activity.receivers.DepartmentItem;
import com.obtanor.juhan.activity.receivers.SheetReceiverActivity;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.dialog.LoadingDialogCallback;
import com.obtanor.juhan.model.BatchReceiveRequest;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.model.ConfigRequest;
import com.obtanor.juhan.model.PushMessage;
import com.obtanor.juhan.model.SheetRequest;
import com.obtanor.juhan.model.bean.BaseData;
import com.obtanor.juhan.model.bean.LoginToken;
import com.obtanor.juhan.model.bean.SheetInfo;
import com.obtanor.juhan.model.bean.SheetPreview;
import com.obtanor.juhan.model.bean.SheetType;
import com.obtanor.juhan.model.bean.ViewBizType;
import com.obtanor.juhan.model.bean.ViewDeptUser;
import com.obtanor.juhan.model.bean.ViewType;
import com.obtanor.juhan.socket.udp.UdpUtil;
import com.obtanor.juhan.util.CryptoUtil;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.net.http.callback.JsonCallback;
import com.obtanor.sdk.callback.ConfirmCallback;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xhttp.okgo.request.PostRequest;
import com.obtanor.sdk.xutil.ApiUrlBuilder;
import com.obtanor.sdk.xutil.DialogUtil;
import com.obtanor.sdk.xutil.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工单基本操作类
 */
public class SheetActions {

    /**
     * 启动工单TopActivity
     * @param context
     * @param sheetIntentInfo
     */
    public static void openSheet(Context context, SheetInfo sheetIntentInfo) {
        // Starts CommonSheetActivity for the given sheet. REORDER_TO_FRONT brings an existing
        // instance of that activity forward instead of stacking another. The SheetInfo travels
        // under the "sheet_intent_info" key, the same key previewSheet uses, so the activity reads
        // one extra on both paths. Any failure to start the activity is shown as a toast with the
        // exception text instead of being thrown.
        try {
            Intent intent = new Intent(context, CommonSheetActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("sheet_intent_info", sheetIntentInfo);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.show(context, e.toString());
        }

    }

    /**
     * 获取当前公司的部门和用户
     */
    public static void loadDeptUsers(final Handler handler) {
        // Fetches every department user for the logged-in company and groups them by department
        // into AppSession. The handler receives 1 when at least one user was cached. It receives 0
        // when the reply passed every check but carried no users. It receives -1 when the request
        // failed, when any reply check failed, or when there is no login with a positive company
        // id.
        String apiType = "base.data.user";
        LoginToken loginToken = App.getLoginToken();
        if(loginToken != null && loginToken.getCompanyId() > 0) {
            ConfigRequest request = new ConfigRequest(loginToken.getCompanyId());
            String jsonRequest = JSON.toJSONString(request);
            // The same encrypted string is used both to build the URL and as the JSON body.
            String ed = CryptoUtil.encrypt(jsonRequest);
            String url = ApiUrlBuilder.buildUrl(apiType, ed);

            ((PostRequest) ((PostRequest) HttpClient.post(url)
                    .upJson(ed))).execute(new JsonCallback() {
                @Override
                public void onError(Response<String> response) {
                    // A transport error reports -1 after the base callback has done its own
                    // handling.
                    super.onError(response);
                    if (handler != null) {
                        handler.sendEmptyMessage(-1);
                    }
                }

                @Override
                public void onSuccess(Response<String> response) {

                    // 1：成功；0：没有数据；-1：请求失败
                    int errno = 0;
                    // decryptReply and recvData are assigned inside the condition below, which is
                    // why they are declared here without values.
                    String decryptReply;
                    CommonResponse recvData;
                    // The chained condition short-circuits left to right, so each assignment
                    // inside it happens only once the earlier checks have passed. Any failure,
                    // such as an HTTP code other than 200 or a reply whose flag is false, falls to
                    // the -1 branch.
                    if (String.valueOf(response.code()).equals("200") && !TextUtils.isEmpty(response.body())
                            && !TextUtils.isEmpty(decryptReply = CryptoUtil.decrypt(response.body()))
                            && (recvData = JSON.parseObject(decryptReply, CommonResponse.class)) != null
                            && recvData.isFlag() && recvData.getCode().equals("200") && recvData.getResult() != null) {
                        // The result is re-serialized and parsed again so that whatever object
                        // getResult returns becomes a typed BaseData.
                        BaseData deptUserData = JSON.parseObject(JSON.toJSONString(recvData.getResult()), BaseData.class);
                        if(deptUserData != null) {
                            List<ViewDeptUser> deptUsers = deptUserData.getDeptUsers();
                            if(deptUsers != null && deptUsers.size() > 0) {
                                Map<Long, List<ViewDeptUser>> deptUsersMap = new HashMap<>();
                                List<DepartmentItem> departments = new ArrayList<>();
                                // Example: users A and B in department 5 and user C in department
                                // 7 give departments [5, 7] in first-seen order and the map {5:
                                // [A, B], 7: [C]}. The containsKey check means filterDeptUsers
                                // runs once per distinct department, and each run scans the whole
                                // user list.
                                for (ViewDeptUser deptUser : deptUsers) {
                                    long deptId = deptUser.getDepartmentId();
                                    String deptName = deptUser.getDepartmentName();
                                    DepartmentItem departmentItem = new DepartmentItem(deptId, deptName);
                                    // Duplicates are found with indexOf, so whether two
                                    // DepartmentItem objects count as one department depends on
                                    // DepartmentItem.equals.
                                    int index = departments.indexOf(departmentItem);
                                    if(index < 0){
                                        departments.add(departmentItem);
                                    }
                                    if (!deptUsersMap.containsKey(deptId)) {
                                        List<ViewDeptUser> deptUserItems = SheetActions.filterDeptUsers(deptId, deptUsers);
                                        deptUsersMap.put(deptId, deptUserItems);
                                    }
                                }
                                // Both caches are replaced together, and only when users were
                                // found. A reply without users leaves the previous values in
                                // place.
                                AppSession.setDepartments(departments);
                                AppSession.setDeptUsersByDept(deptUsersMap);
                                errno = 1;
                            }
                        }
                    } else {
                        // Reached for every failed check before the result is read. A valid reply
                        // without users leaves errno at 0 instead.
                        errno = -1;
                    }
                    if (handler != null) {
                        handler.sendEmptyMessage(errno);
                    }
                }
            });
        } else {
            // With no login token, or a company id of 0 or less, no request is sent and the
            // handler is told -1 at once.
            if(handler != null) {
                handler.sendEmptyMessage(-1);
            }
        }
    }

    /**
     * 从服务器上获取所有的工单业务类型
     */
    public static void loadBizTypes(final Handler handler) {
        // Loads business types only while the AppSession cache is null or empty. When the cache
        // already holds entries the method returns at once and the handler receives no message at
        // all, so a caller must not wait for one in that case.
        final Map<Long, List<SheetType>> map = AppSession.getSheetBizTypesByType();
        if (map == null || map.size() == 0) {
            LoginToken loginToken = App.getLoginToken();
            if(loginToken != null && loginToken.getCompanyId() > 0) {
                String apiType = "base.data.sheet.biztypes";
                // Unlike loadDeptUsers, both the URL and the body are built from the fixed text
                // "biztypes" rather than from an encrypted request. The login token only decides
                // whether the call is made.
                String url = ApiUrlBuilder.buildUrl(apiType, "biztypes");
                ((PostRequest) ((PostRequest) HttpClient.post(url)
                        .upJson("biztypes"))).execute(new JsonCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (handler != null) {
                            handler.sendEmptyMessage(-1);
                        }
                    }

                    @Override
                    public void onSuccess(Response<String> response) {

                        // Reports 1 only when at least one business type was grouped, and 0 when
                        // any check in the chain below fails. It reports -1 only from onError or
                        // the missing-login branch. Unlike loadDeptUsers, the HTTP status code is
                        // not checked here.
                        int errno = 0;
                        if (!TextUtils.isEmpty(response.body())) {
                            String decryptReply = CryptoUtil.decrypt(response.body());
                            if (!TextUtils.isEmpty(decryptReply)) {
                                CommonResponse recvData = JSON.parseObject(decryptReply, CommonResponse.class);
                                if (recvData != null && recvData.isFlag() && recvData.getCode().equals("200")) {
                                    // AppSession.parseList turns the raw result into ViewBizType
                                    // objects. A null or empty list leaves errno at 0 and the
                                    // cache untouched.
                                    List<ViewBizType> bizTypes = AppSession.parseList(recvData.getResult(), ViewBizType.class);
                                    if (bizTypes != null && bizTypes.size() > 0) {
                                        Map<Long, List<SheetType>> bizTypesMap = new HashMap<>();
                                        // Groups business types by sheet type id. Entries with
                                        // typeIds 1, 1 and 2 give {1: [two SheetType], 2: [one
                                        // SheetType]}. Each group comes from one full
                                        // filterBizTypes scan, done once per distinct type id.
                                        for (ViewBizType bizType : bizTypes) {
                                            long typeId = bizType.getTypeId();
                                            if (!bizTypesMap.containsKey(typeId)) {
                                                List<SheetType> types = SheetActions.filterBizTypes(typeId, bizTypes);
                                                bizTypesMap.put(typeId, types);
                                            }
                                        }

                                        // The whole business type cache is replaced, so a type the
                                        // server no longer sends is dropped.
                                        AppSession.setSheetBizTypesByType(bizTypesMap);
                                        // bizTypes held at least one entry, so the map has at
                                        // least one key by now and this check always passes once
                                        // reached.
                                        if (bizTypesMap.size() > 0) {
                                            errno = 1;
                                        }
                                    }
                                }
                            }
                        }
                        if (handler != null) {
                            handler.sendEmptyMessage(errno);
                        }
                    }
                });
            } else {
                if(handler != null) {
                    handler.sendEmptyMessage(-1);
                }
            }
        }
    }

    /**
     * 从服务器上获取所有的工单类型
     */
    public static void loadSheetTypes(final Handler handler) {
        // Same cache-first pattern as loadBizTypes, here for sheet types keyed by id. A non-empty
        // cache means no request is sent and no handler message is posted.
        final Map<Long, ViewType> map = AppSession.getSheetTypesById();
        if (map == null || map.size() == 0) {
            LoginToken loginToken = App.getLoginToken();
            if(loginToken != null && loginToken.getCompanyId() > 0) {
                String apiType = "base.data.sheet.types";
                String url = ApiUrlBuilder.buildUrl(apiType, "types");
                ((PostRequest) ((PostRequest) HttpClient.post(url)
                        .upJson("types"))).execute(new JsonCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (handler != null) {
                            handler.sendEmptyMessage(-1);
                        }
                    }

                    @Override
                    public void onSuccess(Response<String> response) {

                        int errno = 0;
                        if (!TextUtils.isEmpty(response.body())) {
                            String decryptReply = CryptoUtil.decrypt(response.body());
                            if (!TextUtils.isEmpty(decryptReply)) {
                                CommonResponse recvData = JSON.parseObject(decryptReply, CommonResponse.class);
                                if (recvData != null && recvData.isFlag() && recvData.getCode().equals("200")) {
                                    List<ViewType> sheetTypes = AppSession.parseList(recvData.getResult(), ViewType.class);
                                    if (sheetTypes != null && sheetTypes.size() > 0) {
                                        Map<Long, ViewType> typeMap = new HashMap<>();
                                        for (ViewType viewType : sheetTypes) {
                                            // A later entry with the same id overwrites an earlier
                                            // one, so the map holds one ViewType per id.
                                            typeMap.put(viewType.getId(), viewType);
                                        }
                                        // The replaced cache is the same one the check at the top
                                        // of this method reads.
                                        AppSession.setSheetTypesById(typeMap);
                                        if (typeMap.size() > 0) {
                                            errno = 1;
                                        }
                                    }
                                }
                            }
                        }
                        if (handler != null) {
                            handler.sendEmptyMessage(errno);
                        }
                    }
                });
            } else {
                if (handler != null) {
                    handler.sendEmptyMessage(-1);
                }
            }
        }
    }

    /**
     * 获取所有的工单类型和业务类型
     * @param handler
     */
    public static void loadSheetTypesAndBizTypes(final Handler handler) {
        // Fetches sheet types and business types in one request and rebuilds both AppSession
        // caches from it. It makes neither the cache check nor the login check of the separate
        // loaders, so it always sends a request. The handler gets 1, 0 or -1 as noted in
        // onSuccess.
        String apiType = "base.data.sheet";
        String url = ApiUrlBuilder.buildUrl(apiType, "types and biztypes");
        ((PostRequest) ((PostRequest) HttpClient.post(url)
                .upJson("types and biztypes"))).execute(new JsonCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (handler != null) {
                    handler.sendEmptyMessage(-1);
                }
            }

            @Override
            public void onSuccess(Response<String> response) {

                // 1：成功；0：没有数据；-1：请求失败
                int errno = 0;
                String decryptReply;
                CommonResponse recvData;
                // Same short-circuit validation as in loadDeptUsers. Any failed check, including a
                // non-200 HTTP code, reports -1.
                if (String.valueOf(response.code()).equals("200") && !TextUtils.isEmpty(response.body())
                        && !TextUtils.isEmpty(decryptReply = CryptoUtil.decrypt(response.body()))
                        && (recvData = JSON.parseObject(decryptReply, CommonResponse.class)) != null
                        && recvData.isFlag() && recvData.getCode().equals("200") && recvData.getResult() != null) {
                    BaseData sheetTypesData = JSON.parseObject(JSON.toJSONString(recvData.getResult()), BaseData.class);
                    if(sheetTypesData != null) {
                        List<ViewType> sheetTypes = sheetTypesData.getSheetTypes();
                        if (sheetTypes != null && sheetTypes.size() > 0) {
                            List<ViewBizType> bizTypes = sheetTypesData.getSheetBizTypes();
                            Map<Long, ViewType> typeMap = new HashMap<>();
                            Map<Long, List<SheetType>> bizTypesMap = new HashMap<>();
                            for (ViewType viewType : sheetTypes) {
                                // Only the first occurrence of each type id is kept. It is copied
                                // into a new ViewType that holds just the id and name, so any
                                // other fields of the server object are dropped.
                                if (!typeMap.containsKey(viewType.getId())) {
                                    typeMap.put(viewType.getId(), new ViewType(viewType.getId(), viewType.getName()));

                                    if (!bizTypesMap.containsKey(viewType.getId())) {
                                        // If the reply has no business type list, filterBizTypes
                                        // returns null and that null is stored for the type. If
                                        // the list exists but nothing matches, the type gets an
                                        // empty list.
                                        List<SheetType> types = SheetActions.filterBizTypes(viewType.getId(), bizTypes);
                                        bizTypesMap.put(viewType.getId(), types);
                                    }
                                }
                            }

                            AppSession.setSheetTypesById(typeMap);
                            AppSession.setSheetBizTypesByType(bizTypesMap);
                            // Success is reported whenever sheet types exist, even if no business
                            // type matched any of them.
                            errno = 1;
                        }
                    }
                } else {
                    errno = -1;
                }

                if (handler != null) {
                    handler.sendEmptyMessage(errno);
                }
            }
        });
    }

    /**
     * 获取当前工单类型下的所有业务类型
     * @param sheetTypeId
     * @param bizTypes
     * @return List<SheetType>
     */
    public static List<SheetType> filterBizTypes(long sheetTypeId, List<ViewBizType> bizTypes) {
        // Returns null only for a null input list. Otherwise it returns a new list, possibly
        // empty, with one SheetType per matching entry, built from that entry's business type id
        // and name in input order. Example: sheetTypeId 3 over entries with typeIds 3, 4 and 3
        // returns two items, from the first and third entries.
        List<SheetType> items = null;
        if (bizTypes != null) {
            items = new ArrayList<>();
            for (ViewBizType bizType : bizTypes) {
                if (bizType.getTypeId() == sheetTypeId) {
                    items.add(new SheetType(bizType.getBizTypeId(), bizType.getBizTypeName()));
                }
            }
        }

        return items;
    }

    /**
     * 获取当前部门下的所有用户
     * @param departmentId
     * @param deptUsers
     * @return List<ViewDeptUser>
     */
    public static List<ViewDeptUser> filterDeptUsers(long departmentId, List<ViewDeptUser> deptUsers) {
        // Returns null only for a null input list. Otherwise it returns a new list of the same
        // ViewDeptUser objects whose department id equals departmentId, in input order. An id with
        // no match gives an empty list.
        List<ViewDeptUser> items = null;
        if(deptUsers != null) {
            items = new ArrayList<>();
            for(ViewDeptUser deptUser : deptUsers) {
                if(deptUser.getDepartmentId() == departmentId) {
                    items.add(deptUser);
                }
            }
        }

        return items;
    }

    /**
     * 建立工单
     * @param activity
     * @param companyId
     * @param departmentId
     * @param userId
     * @param bizTypeId
     * @param sheetTypeName
     * @param sheetBizTypeName
     * @param planEnd
     * @param isTrackSheet 是否跟踪状态
     * @param sheetXml
     * @param receivers 接收人信息
     * @param isMulti 是否是多人工单
     * @return void
     */
    public static void createSheet(final Activity activity, final long companyId, final long departmentId, final long userId, final long bizTypeId, final String sheetTypeName, final String sheetBizTypeName, final long planEnd, final boolean isTrackSheet, final String sheetXml, final Map<Long, String> receivers, final boolean isMulti) {
        // Does nothing, and shows no message, when receivers is null or empty. The receivers map,
        // keyed by user id, is sent whole in the request, and its keys are reused later as the UDP
        // recipients.
        try {
            if (receivers != null && receivers.size() > 0) {
                SheetRequest request = new SheetRequest();
                request.setCompanyId(companyId);
                request.setDepartmentId(departmentId);
                request.setUserId(userId);
                request.setBizTypeId(bizTypeId);
                request.setPlanEnd(planEnd);
                request.setSheetXml(sheetXml);
                request.setReceivers(receivers);
                request.setTrackSheet(isTrackSheet);
                PushMessage message = new PushMessage();
                String title = "您收到一个新的工单";
                // The push body is "type: business type". For example, the names "Repair" and
                // "Electrical" give the content "Repair: Electrical".
                String content = String.format("%s: %s", sheetTypeName, sheetBizTypeName);
                message.setTitle(title);
                message.setContent(content);
                request.setMessage(message);
                String user = JSON.toJSONString(request);
                String encrypt = CryptoUtil.encrypt(user);
                // isMulti only selects the API type; the request body is the same either way.
                String apiType = !isMulti ? "biz.sheet.create" : "biz.sheet.create.multi";
                String url = ApiUrlBuilder.buildUrl(apiType, encrypt);
                ((PostRequest) ((PostRequest) HttpClient.post(url).upJson(encrypt))).execute(
                        new LoadingDialogCallback(activity, 3, "正在发起工单，请稍等...") {
                            @Override
                            public void onSuccess(Response<String> response) {
                                // The body is decrypted and parsed without an emptiness check. A
                                // null parse result shows the generic failure toast.
                                String replyJson = CryptoUtil.decrypt(response.body());
                                CommonResponse reply = JSON.parseObject(replyJson, CommonResponse.class);
                                if(reply != null) {
                                    // Success here needs a true flag and a non-negative affected
                                    // count. The reply code is not compared, unlike in commit,
                                    // recall and save.
                                    if(reply.isFlag() && reply.getAffected() >= 0) {
                                        List<Long> receiverIds = new ArrayList<>();
                                        // This loop's userId shadows the creator's userId only
                                        // inside the loop. The collected ids go to the UDP call
                                        // together with the business type, plan end and tracking
                                        // flag, before the toast and finish.
                                        for (long userId : receivers.keySet()) {
                                            receiverIds.add(userId);
                                        }
                                        //向接收人发送udp
                                        UdpUtil.getInstance().fetchMaxSheetId(bizTypeId, planEnd, isTrackSheet, receiverIds);

                                        ToastUtil.show(activity, "发起成功");
                                        // The creation screen closes only after a successful
                                        // reply. When the flag is false, the server message is
                                        // shown and the screen stays open.
                                        activity.finish();
                                    } else {
                                        ToastUtil.show(activity, reply.getMessage());
                                    }
                                } else {
                                    ToastUtil.show(activity, "发起失败");
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                // Network errors go to NetworkErrors.handleResponse with the
                                // activity, and the screen stays open.
                                NetworkErrors.handleResponse(activity, response, false);
                            }
                        });
            }
        } catch (Exception e) {
            // Shows a generic error toast when building or sending the request throws.
            ToastUtil.show(activity, "哎呀，不小心出错了...");
        }
    }

    /**
     * 提交工单
     * @param activity 有效的activity
     * @param sheetId 工单id
     * @param sheetXml 工单内容
     * @return void
     */
    public static void commitSheet(final Activity activity, final long companyId, final long sheetId,
                                   final long sheetStatus,
                                   final long planEnd, final String sheetXml) {
        // Checks the sheet status before sending anything. Statuses 0, 1003 and 1006 each show
        // their own dialog with type code 2 and finish the activity on confirm. Status 1002 is the
        // only one that sends the commit request. The three early checks test distinct values, so
        // their order makes no difference.
        try {
            if(sheetStatus == 0){
                showMessageAndFinish(activity,"工单已经被删除，操作失败",2);
                return;
            }
            if(sheetStatus == 1003){
                showMessageAndFinish(activity,"工单已经被提交，操作失败",2);
                return;
            }
            if(sheetStatus == 1006){
                showMessageAndFinish(activity,"工单已经被归档，操作失败",2);
                return;
            }
            if (sheetStatus == 1002) {
                SheetRequest request = new SheetRequest();
                request.setCompanyId(companyId);
                request.setSheetId(sheetId);
                // By this point sheetStatus is always 1002, and it is sent with the plan end and
                // the XML.
                request.setSheetStatus(sheetStatus);
                request.setPlanEnd(planEnd);
                request.setSheetXml(sheetXml);
                String user = JSON.toJSONString(request);
                String encrypt = CryptoUtil.encrypt(user);
                String url = ApiUrlBuilder.buildUrl("biz.sheet.commit", encrypt);
                ((PostRequest) ((PostRequest) HttpClient.post(url).upJson(encrypt))).execute(
                        new LoadingDialogCallback(activity, 3, "正在提交工单，请稍等...") {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String replyJson = CryptoUtil.decrypt(response.body());
                                CommonResponse reply = JSON.parseObject(replyJson, CommonResponse.class);
                                if (reply != null) {
                                    if (reply.isFlag() && reply.getCode().equals("200")) {
                                        // A true flag with code "200" asks the UDP helper for the
                                        // sheet's receivers, then toasts and finishes. Any other
                                        // reply shows the server message and keeps the screen
                                        // open.
                                        UdpUtil.getInstance().fetchReceivers(sheetId);
                                        ToastUtil.show(activity, "提交完成");
                                        activity.finish();
                                    } else {
                                        ToastUtil.show(activity, reply.getMessage());
                                    }
                                } else {
                                    ToastUtil.show(activity, "提交失败");
                                }

                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                NetworkErrors.handleResponse(activity, response, false);
                            }
                        });
            } else {
                // Any status other than 0, 1002, 1003 and 1006 ends here, with a combined message
                // and dialog type code 0.
                showMessageAndFinish(activity,"工单已被提交或删除",0);
            }
        } catch (Exception e) {
            ToastUtil.show(activity, "哎呀，不小心出错了...");
        }
    }

    /**
     * 撤回工单
     *
     * @param activity
     * @param sheetId 工单id
     * @param companyId 当前公司id
     * @param sheetStatus
     * @return void
     */
    public static void recallSheet(final Activity activity, final long companyId, final long sheetId,final long sheetStatus) {
        // Returns silently when either id is zero, before any status check or dialog.
        if(companyId == 0 ||sheetId==0){
            return;
        }
        // These checks must stay in this order. Status 0 is also below 1003, so the deleted case
        // has to be tested before the below-1003 case, or a deleted sheet would get the
        // already-recalled message. An archived sheet (1006) only gets a toast and the activity
        // stays open, while the deleted and recalled cases also finish it. Any other status of
        // 1003 or above goes on to the confirmation dialog.
        if(sheetStatus==1006){
            ToastUtil.show(activity, "工单已经归档，撤回失败", 17);
            return;
        }
        if(sheetStatus==0){
            ToastUtil.show(activity, "工单已被删除，撤回失败", 17);
            activity.finish();
            return;
        }
        if(sheetStatus<1003){
            ToastUtil.show(activity, "工单已经被撤回", 17);
            activity.finish();
            return;
        }
        // The dialog title is the app name, or empty when activity is null.
        String title = activity != null ? activity.getResources().getString(R.string.app_name)
                : "";
        // The recall request is built and sent only from the confirm callback, so dismissing the
        // dialog sends nothing.
        DialogUtil.showDualButtonDialog(activity, true, title,
                "确定要撤回该已提交的工单？", null, null, 0xffff0000, 0, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        try {
                            SheetRequest recallRequest = new SheetRequest();
                            recallRequest.setCompanyId(companyId);
                            recallRequest.setSheetId(sheetId);
                            // The status sent is whatever the caller passed; after the checks
                            // above it is 1003 or higher and not 1006.
                            recallRequest.setSheetStatus(sheetStatus);
                            String user = JSON.toJSONString(recallRequest);
                            String encrypt = CryptoUtil.encrypt(user);
                            String url = ApiUrlBuilder.buildUrl("biz.sheet.recall", encrypt);
                            ((PostRequest) ((PostRequest) HttpClient.post(url).upJson((encrypt))))
                                    .execute(new LoadingDialogCallback(activity, 3, "正在撤回工单，请稍等...") {

                                        @Override
                                        public void onError(Response<String> response) {
                                            super.onError(response);
                                            NetworkErrors.handleResponse(activity, response, false);
                                        }

                                        @Override
                                        public void onSuccess(Response<String> response) {
                                            String replyJson = CryptoUtil.decrypt(response.body());
                                            CommonResponse reply = JSON.parseObject(replyJson, CommonResponse.class);
                                            if (reply != null) {
                                                // A false flag or any code other than "200" shows
                                                // the server message. Only a full success toasts and
                                                // finishes the activity.
                                                if (!reply.isFlag() || !reply.getCode().equals("200")) {
                                                    ToastUtil.show(activity, reply.getMessage());
                                                } else {
                                                    ToastUtil.show(activity, "撤回成功");
                                                    activity.finish();
                                                }
                                            } else {
                                                ToastUtil.show(activity, "撤回失败");
                                            }
                                        }
                                    });
                        } catch (Exception e) {
                            // An exception while building or sending the recall is shown with its
                            // message and also logged through NetworkErrors.
                            ToastUtil.show(activity, "哎呀，不小心出错了...\n" + e.getMessage());
                            NetworkErrors.logException(e);
                        }
                    }
                });
    }

    /**
     * 接收工单
     * @param activity 有效的activity
     * @param companyId 当前公司id
     * @param sheetId 工单id
     * @param sheetArriveId 工单到达id
     * @return void
     */
    public static void confirmReceiveSheet(final Activity activity, final long companyId, final long sheetId,
                                           final long sheetArriveId) {
        // Asks the user to confirm before receiving a single sheet. The request, which carries
        // sheetArriveId alongside the sheet id, is sent only from the positive button. The
        // negative button just cancels the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.app_name));
        builder.setMessage("确定接收该工单？");
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SheetRequest request = new SheetRequest();
                request.setCompanyId(companyId);
                request.setSheetId(sheetId);
                request.setSheetArriveId(sheetArriveId);
                String user = JSON.toJSONString(request);
                String encrypt = CryptoUtil.encrypt(user);
                String url = ApiUrlBuilder.buildUrl("biz.sheet.receive", encrypt);
                ((PostRequest) ((PostRequest) HttpClient.post(url).upJson(encrypt))).execute(
                        new JsonCallback() {
                            // Unlike the other actions, this request uses a plain JsonCallback
                            // rather than LoadingDialogCallback.
                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                NetworkErrors.handleResponse(activity, response, false);
                            }

                            @Override
                            public void onSuccess(Response<String> response) {
                                String replyJson = CryptoUtil.decrypt(response.body());
                                CommonResponse reply = JSON.parseObject(replyJson, CommonResponse.class);
                                if(reply != null) {
                                    // The flag alone decides success; the code is not compared
                                    // with "200". On success the sheet owner is fetched over UDP
                                    // before the toast and finish.
                                    if (reply.isFlag()) {
                                        UdpUtil.getInstance().fetchSheetOwner(sheetId);

                                        ToastUtil.show(activity, "接收成功");
                                        activity.finish();
                                    } else {
                                        ToastUtil.show(activity, reply.getMessage());
                                    }
                                } else {
                                    ToastUtil.show(activity, "接收失败");
                                }
                            }
                        });
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Showing the dialog returns at once; the request runs only after the user taps OK.
        builder.show();
    }

    /**
     * 批量接收工单
     * @param context 有效的context
     * @param companyId 公司id
     * @param sheets 批量接收工单
     * @param handler 处理接收结果
     */
    public static void batchReceiveSheets(final Context context, final long companyId, final Map<Long, Long> sheets, final Handler handler) {
        // A null or empty map returns before any dialog, and the handler gets no message in that
        // case.
        if (sheets == null || sheets.size() == 0) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.app_name));
        builder.setMessage("确定接收全部待办工单？");
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The sheets map of Long to Long is passed whole to BatchReceiveRequest.
                BatchReceiveRequest request = new BatchReceiveRequest(companyId, sheets);
                String user = JSON.toJSONString(request);
                String encrypt = CryptoUtil.encrypt(user);
                String url = ApiUrlBuilder.buildUrl("biz.sheet.batch.receive", encrypt);
                ((PostRequest) ((PostRequest) HttpClient.post(url).upJson(encrypt))).execute(
                        new LoadingDialogCallback(context, 2, "正在批量接收，请稍等...") {
                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                NetworkErrors.handleResponse(context, response, false);

                                // On a network error the handler still receives -1, after the
                                // shared error handling has run.
                                if (handler != null) {
                                    handler.sendEmptyMessage(-1);
                                }
                            }

                            @Override
                            public void onSuccess(Response<String> response) {
                                // The reply code is not checked; the flag alone chooses between
                                // the success toast and the server message.
                                String replyJson = CryptoUtil.decrypt(response.body());
                                CommonResponse reply = JSON.parseObject(replyJson, CommonResponse.class);
                                int errno = 0;
                                if(reply != null) {
                                    if (reply.isFlag()) {
                                        ToastUtil.show(context, "接收成功");
                                        errno = 1;
                                    } else {
                                        ToastUtil.show(context, reply.getMessage());
                                    }
                                } else {
                                    ToastUtil.show(context, "接收失败");
                                }

                                if(handler != null) {
                                    // From this callback the handler only ever receives 1 or -1.
                                    // An errno of 0 covers both a false flag and a null reply, and
                                    // it is mapped to -1.
                                    handler.sendEmptyMessage(errno == 0 ? -1 : 1);
                                }
                            }
                        });
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * 工单流转
     * @param activity
     * @param userId 当前用户id
     * @param companyId 当前公司id
     * @param sheetId 工单id
     * @param sheetTypeName 工单类型名称
     * @param sheetBizTypeName 工单业务类型名称
     * @param trackSheet 流转时是否带上该工单的跟踪状态
     * @param receivers 接收人信息
     * @return void
     */
    public static void flowSheet(final Activity activity, final long userId, final long companyId, final long sheetId,
                                 final String sheetTypeName, final String sheetBizTypeName,
                                 final boolean trackSheet, final Map<Long, String> receivers) {
        // Stops with a toast when there are no receivers. Otherwise the request carries the
        // sending user, sheet id, receivers, tracking flag and a push message with "type: business
        // type" content, as in createSheet.
        if (receivers == null || receivers.size() == 0) {
            ToastUtil.show(activity, "未获取到接收人数据");
            return;
        }

        SheetRequest request = new SheetRequest();
        request.setUserId(userId);
        request.setCompanyId(companyId);
        request.setSheetId(sheetId);
        request.setReceivers(receivers);
        request.setTrackSheet(trackSheet);
        PushMessage message = new PushMessage();
        String title = "收到新的工单";
        String content = String.format("%s: %s", sheetTypeName, sheetBizTypeName);
        message.setTitle(title);
        message.setContent(content);
        request.setMessage(message);
        String user = JSON.toJSONString(request);
        String encrypt = CryptoUtil.encrypt(user);
        String url = ApiUrlBuilder.buildUrl("biz.sheet.flow", encrypt);
        // Only sending the request is inside this try; the request and URL above are built before
        // it.
        try {
            ((PostRequest) ((PostRequest) HttpClient.post(url)
                    .upJson(encrypt))).execute(
                    new LoadingDialogCallback(activity, 3, "正在流转...") {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String replyJson = CryptoUtil.decrypt(response.body());
                            CommonResponse reply = JSON.parseObject(replyJson, CommonResponse.class);

                            if(reply != null) {
                                // The flag alone decides success; the reply code is not checked.
                                if (reply.isFlag()) {
                                    List<Long> receiverIds = new ArrayList<>();
                                    // This loop's userId shadows the parameter only inside the
                                    // loop. After the loop, the userId passed to sendSheetStatus
                                    // is again the sending user's id from the method parameters.
                                    for (long userId : receivers.keySet()) {
                                        receiverIds.add(userId);
                                    }
                                    //向接收人发送udp
                                    UdpUtil.getInstance().sendSheetStatus(companyId, userId, sheetId, trackSheet, receiverIds);

                                    ToastUtil.show(activity, "流转成功");
                                    activity.finish();
                                } else {
                                    ToastUtil.show(activity, reply.getMessage());
                                }
                            } else {
                                ToastUtil.show(activity, "流转失败");
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            NetworkErrors.handleResponse(activity, response, false);
                        }
                    });
        } catch (Exception e) {
            ToastUtil.show(activity, "哎呀，不小心出错了...");
        }
    }

    /**
     * 通知后台保存工单内容
     * @param activity
     * @param companyId 当前公司id
     * @param userId 当前用户id
     * @param sheetId 工单id
     * @param planEnd 预计完成日期
     * @param sheetXml 工单内容
     */
    public static void saveSheet(final Activity activity, final long companyId, final long userId,
                                 final long sheetId, final long planEnd, final String sheetXml) {
        // Saves the sheet content and closes the screen when the reply has a true flag and code
        // "200". Any other parsed reply shows the server message. A null parsed reply shows
        // nothing and leaves the screen open.
        try {
            SheetRequest request = new SheetRequest();
            request.setCompanyId(companyId);
            request.setSheetId(sheetId);
            request.setUserId(userId);
            request.setPlanEnd(planEnd);
            request.setSheetXml(sheetXml);
            String cmdMsg = JSON.toJSONString(request);
            String encrypt = CryptoUtil.encrypt(cmdMsg);
            String url = ApiUrlBuilder.buildUrl("biz.sheet.save", encrypt);
            ((PostRequest) ((PostRequest) HttpClient.post(url)
                    .upJson(encrypt))).execute(new LoadingDialogCallback(activity, 3, "正在保存数据...") {
                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    NetworkErrors.handleResponse(activity, response, false);
                }

                @Override
                public void onSuccess(Response<String> response) {
                    String replyJson = CryptoUtil.decrypt(response.body());
                    CommonResponse reply = JSON.parseObject(replyJson, CommonResponse.class);
                    if(reply != null) {
                        if (reply.isFlag() && reply.getCode().equals("200")) {
                            ToastUtil.show(activity, "保存成功");
                            activity.finish();
                        } else {
                            ToastUtil.show(activity, reply.getMessage());
                        }
                    }
                }
            });
        } catch (Exception e) {
            ToastUtil.show(activity, "哎呀，不小心出错了...");
            e.toString();
        }
    }

    /**
     * 保存工单内容
     * @param activity 有效的activity
     * @param companyId 公司id
     * @param userId 用户id
     * @param sheetId 工单id
     * @param planEnd 预计完成日期
     * @param sheetXml 工单内容
     * @param handler 接收保存结果，7表示成功；8表示失败；为null时不显示进度也不回调
     * @return 无返回值
     */
    public static void saveSheetWithCallback(final Activity activity, final long companyId, final long userId, final long sheetId, final long planEnd, final String sheetXml, final Handler handler) {
        // Sends the same save request as saveSheet but reports to the handler instead of closing
        // the screen. It sends 7 for a true flag with code "200". It sends 8 for any other reply,
        // a network error, or an exception while sending. With a null handler, the request goes
        // out through a bare execute() with no callback, so its outcome is never observed.
        SheetRequest cmd = new SheetRequest();
        cmd.setCompanyId(companyId);
        cmd.setSheetId(sheetId);
        cmd.setUserId(userId);
        cmd.setPlanEnd(planEnd);
        cmd.setSheetXml(sheetXml);

        try {
            String content = JSON.toJSONString(cmd);
            String ed = CryptoUtil.encrypt(content);
            String url = ApiUrlBuilder.buildUrl("biz.sheet.save", ed);
            if (handler != null) {
                ((PostRequest) HttpClient.post(url).upJson(ed)).execute(
                        new LoadingDialogCallback(activity, 3, "正在保存...") {
                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                handler.sendEmptyMessage(8);
                            }

                            @Override
                            public void onSuccess(Response<String> response) {
                                // Decryption and parsing happen in one step; a null parse result
                                // falls to the 8 branch.
                                CommonResponse recvData = JSON.parseObject(CryptoUtil.decrypt(response.body()), CommonResponse.class);
                                if(recvData != null && recvData.isFlag() && recvData.getCode().equals("200")) {
                                    handler.sendEmptyMessage(7);
                                } else {
                                    handler.sendEmptyMessage(8);
                                }
                            }
                        });
            } else {
                ((PostRequest) HttpClient.post(url).upJson(ed)).execute();
            }
        } catch(Exception e) {
            if(handler != null) {
                handler.sendEmptyMessage(8);
            }
            // The exception is logged whether or not a handler was given.
            NetworkErrors.logException(e);
        }
    }

    /**
     * 工单预览
     * @param context 有效的context
     * @param sheetId 工单id
     * @param sheetTypeName 工单类型名称
     * @return void
     */
    public static void previewSheet(final Context context, final long sheetId, final String sheetTypeName) {
        // An id of zero or less returns at once, with no request and no message.
        if (sheetId <= 0) {
            return;
        }

        SheetRequest cmd = new SheetRequest();
        // The company and user ids come from the current login token, not from parameters.
        cmd.setCompanyId(App.getLoginToken().getCompanyId());
        cmd.setSheetId(sheetId);
        cmd.setUserId(App.getLoginToken().getUserId());
        try {
            String content = JSON.toJSONString(cmd);
            String ed = CryptoUtil.encrypt(content);
            // If encryption yields an empty string, no request is sent and nothing is shown.
            if(!TextUtils.isEmpty(ed)) {
                String url = ApiUrlBuilder.buildUrl("biz.sheet.preview", ed);
                ((PostRequest) HttpClient.post(url).
                        upJson(ed)).execute(new LoadingDialogCallback(context, 3) {

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A network error shows the shared request-failed string instead of going
                        // through NetworkErrors.
                        ToastUtil.show(context, context.getResources().getString(R.string.http_request_failed));
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        SheetPreview preview = null;
                        String errMsg = null;
                        // An empty body leaves both preview and errMsg null, so nothing is shown
                        // at all. If a parse exception occurs, its text is shown in place of any
                        // preview.
                        if (!TextUtils.isEmpty(response.body())) {
                            String jsonStr = CryptoUtil.decrypt(response.body());
                            try {
                                CommonResponse recvData = JSON.parseObject(jsonStr, CommonResponse.class);
                                if(recvData != null && recvData.isFlag() && recvData.getResult() != null) {
                                    // The result is turned into text with toString() and parsed as
                                    // a SheetPreview. Only the flag and a non-null result are
                                    // checked, not the reply code.
                                    preview = JSON.parseObject(recvData.getResult().toString(), SheetPreview.class);
                                }
                            } catch(Exception e) {
                                errMsg = e.toString();
                            }
                        }

                        if (!TextUtils.isEmpty(errMsg)) {
                            ToastUtil.show(context, errMsg);
                        } else if(preview != null){
                            // Status 0 gets a deleted message, which names the sheet type when
                            // sheetTypeName is not empty.
                            int sheetStatus = preview.getStatus();
                            // 状态为0表示工单已被删除
                            if (sheetStatus == 0) {
                                String message = !TextUtils.isEmpty(sheetTypeName) ?
                                        String.format("工单 %s 已经被删除", sheetTypeName) : "工单已经被删除";
                                ToastUtil.show(context, message);
                            } else {
                                SheetInfo sheetInfo = new SheetInfo();
                                sheetInfo.setTypeId(preview.getTypeId());
                                // The type name is looked up in AppSession by type id, while the
                                // business type name comes from the preview itself.
                                String typeName = AppSession.getSheetTypeName(preview.getTypeId());
                                sheetInfo.setTypeName(typeName);
                                sheetInfo.setBizTypeId(preview.getBizTypeId());
                                sheetInfo.setBizTypeName(preview.getBizTypeName());
                                sheetInfo.setStatus(sheetStatus);
                                sheetInfo.setId(preview.getSheetId());
                                sheetInfo.setArriveId(preview.getArriveId());
                                sheetInfo.setCode(preview.getCode());
                                sheetInfo.setXml(preview.getXml());
                                sheetInfo.setPlanEnd(preview.getPlanEndTime());
                                sheetInfo.setReceivedTime(preview.getReceivedTime());
                                // Every sheet opened from a preview is marked as the last sheet.
                                sheetInfo.setLastSheet(true);

                                try {
                                    Intent intent = new Intent(context, CommonSheetActivity.class);
                                    // NEW_TASK is added because the context may not be an
                                    // Activity, and Android requires that flag to start an
                                    // activity from a non-Activity context. REORDER_TO_FRONT
                                    // behaves as in openSheet.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    intent.putExtra("sheet_intent_info",
                                            sheetInfo);
                                    context.startActivity(intent);
                                } catch (Exception e) {
                                    NetworkErrors.logException(e);
                                    ToastUtil.show(context, "打开工单失败");
                                }
                            }
                        }
                    }

                });
            }
        } catch (Exception e) {
            ToastUtil.show(context, e.toString());
        }
    }

    /**
     * 打开按部门接收人界面
     * @param activity 有效的activity
     * @param sheetName 流程名称
     * @param showViewTrack true表示显示工单跟踪button，否则不显示
     * @param needTrack true表示选中工单跟踪button，否则不选中
     * @param actionCode 操作码
     * @param doneHandler 未使用
     * @return void
     */
    public static void openReceiverPage(Activity activity, String sheetName, boolean showViewTrack,
                                        boolean needTrack, int actionCode, Handler doneHandler) {
        // Passes sheetName under EXTRA_ONLY_JOBS, together with the two tracking flags and the
        // action code. The screen is started with startActivity, so no result comes back to this
        // method.
        Intent intent = new Intent(activity, SheetReceiverActivity.class);
        intent.putExtra(SheetReceiverActivity.EXTRA_ONLY_JOBS, sheetName);
        intent.putExtra(SheetReceiverActivity.EXTRA_NEED_TRACK, needTrack);
        intent.putExtra(SheetReceiverActivity.EXTRA_SHOW_VIEW_TRACK, showViewTrack);
        intent.putExtra(SheetReceiverActivity.EXTRA_OPERATE_CODE, actionCode);
        activity.startActivity(intent);
    }

    /**
     * 显示对话框，确认后关闭activity
     * @param activity 有效的activity
     * @param message 需要显示的内容
     * @param operateCode 对话框类型码
     * @return void
     */
    private static void showMessageAndFinish(final Activity activity,String message,int operateCode){
        // Shows a one-button message dialog with the given type code, and finishes the activity
        // only when the user confirms.
        DialogUtil.showMessageDialog(activity, null,message, operateCode, null,new ConfirmCallback() {
            @Override
            public void onConfirm() {
                activity.finish();
            }
        });
    }
}
