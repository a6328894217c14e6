/*
 * Loads paper type and business-type catalogs from the server into AppSession caches, opens paper
 * screens, and submits create, save and archive requests for a paper's XML. Every request follows
 * one pattern: a request object is serialized to JSON and encrypted with CryptoUtil, and that
 * ciphertext both builds the URL through ApiUrlBuilder and is posted as the body. The response
 * body is then decrypted and parsed as CommonResponse. The three loaders report to a Handler with
 * empty messages of -1, 0 or 1 and share AppSession's type-by-id and biz-types-by-type maps;
 * loadPaperData rebuilds both maps at once, while loadPaperTypes and loadPaperBizTypes each fill
 * one and skip the network when their map is already non-empty. The write operations run under a
 * LoadingDialogCallback, show toasts, and finish the calling Activity on success, with
 * filterPaperTypes as the shared step that groups business types under one type id.
 */
package com.obtanor.juhan.paper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.obtanor.juhan.App;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.dialog.LoadingDialogCallback;
import com.obtanor.juhan.model.BaseResponse;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.model.ConfigRequest;
import com.obtanor.juhan.model.bean.BaseData;
import com.obtanor.juhan.model.bean.LoginToken;
import com.obtanor.juhan.model.bean.SheetInfo;
import com.obtanor.juhan.model.bean.ViewBizType;
import com.obtanor.juhan.model.bean.ViewType;
import com.obtanor.juhan.util.CryptoUtil;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.sdk.callback.ConfirmCallback;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.net.http.callback.JsonCallback;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xutil.ApiUrlBuilder;
import com.obtanor.sdk.xutil.DialogUtil;
import com.obtanor.sdk.xutil.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods and no fields; all cached catalog data lives in AppSession, so calls
 * from different screens read and replace the same maps.
 */
public class PaperHelper {
    /**
     * 打开档案列表界面
     * 
     * @param activity
     * @param paper
     */
    public static void showPaperList(Context activity, PaperInfo paper) {
        // Any failure while building or starting the intent, such as an activity that is not
        // declared, is shown as a toast of the exception text instead of propagating to the
        // caller.
        try {
            Intent intent = new Intent(activity, PaperListActivity.class);
            // This putExtra call resolves only to the Serializable or Parcelable overload, so
            // PaperInfo must remain one of those types.
            intent.putExtra("paper_item", paper);
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.show(activity, e.toString());
        }
    }

    /**
     * 加载指定规格的所有业务类型
     * 
     * @param messageHandler
     */
    public static void loadPaperBizTypes(final Handler messageHandler) {
        // When this cache already holds entries, the method returns at once with no request and no
        // message, so a caller that waits for a message receives none in that case.
        Map<Long, List<PaperType>> bizTypesByType = AppSession.getPaperBizTypesByType();
        if (bizTypesByType == null || bizTypesByType.size() == 0) {
            LoginToken token = App.getLoginToken();
            // A missing token or a company id of zero or less counts as no logged-in company; -1
            // is then sent without a request, the same code a network error produces.
            if (token != null && token.getCompanyId() > 0) {
                ConfigRequest configParam = new ConfigRequest();
                configParam.setCompanyId(token.getCompanyId());
                configParam.setOriginalCompanyId(token.getOriginalCompanyId());
                configParam.setUserId(token.getUserId());
                // The same encrypted string feeds both ApiUrlBuilder.buildUrl and the request body,
                // so both must be built from one value.
                String configParamEncrypt = CryptoUtil.encrypt(JSON.toJSONString(configParam));
                String url = ApiUrlBuilder.buildUrl("base.data.paper.biztypes", configParamEncrypt);
                HttpClient.post(url).upJson(configParamEncrypt).execute(new JsonCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        // super.onError runs the base callback's own handling first; -1 then tells
                        // the handler the request failed, which the handler can tell apart from 0
                        // for a reply with no usable data.
                        super.onError(response);
                        if (messageHandler != null) {
                            messageHandler.sendEmptyMessage(-1);
                        }
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        // Starts at 0, so an empty body, an empty decryption result, a false flag,
                        // a code other than "200" or an empty list all report 0 rather than -1.
                        int bizTypeSuccess = 0;
                        if (!TextUtils.isEmpty(response.body())) {
                            String dataDecrypt = CryptoUtil.decrypt(response.body());
                            if (!TextUtils.isEmpty(dataDecrypt)) {
                                BaseResponse jsonResult = JSON.parseObject(dataDecrypt, CommonResponse.class);
                                // Both the flag and the code must hold, and getCode() is compared
                                // as the text "200", not as a number.
                                if (jsonResult != null && jsonResult.isFlag() && jsonResult.getCode().equals("200")) {
                                    List<ViewBizType> viewBizTypes = AppSession.parseList(jsonResult.getResult(), ViewBizType.class);
                                    if (viewBizTypes != null && viewBizTypes.size() > 0) {
                                        Map<Long, List<PaperType>> bizTypesByType = new HashMap<>();
                                        for (ViewBizType item : viewBizTypes) {
                                            long typeId = item.getTypeId();
                                            // The containsKey guard calls filterPaperTypes once
                                            // per distinct type id, and each call scans the whole
                                            // list; items with type ids 3, 3, 4 give key 3 with
                                            // two entries and key 4 with one.
                                            if (!bizTypesByType.containsKey(typeId)) {
                                                List<PaperType> typeList = filterPaperTypes(typeId, viewBizTypes);
                                                bizTypesByType.put(typeId, typeList);
                                            }
                                        }
                                        // The new map replaces the cache whole; this branch runs
                                        // only for a non-empty list, and every item adds its own
                                        // type id as a key, so the map has at least one key here.
                                        AppSession.setPaperBizTypesByType(bizTypesByType);
                                        if (bizTypesByType.size() > 0) {
                                            bizTypeSuccess = 1;
                                        }
                                    }
                                }
                            }
                        }
                        if (messageHandler != null) {
                            messageHandler.sendEmptyMessage(bizTypeSuccess);
                        }
                    }
                });
            } else {
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(-1);
                }
            }
        }
    }

    /**
     * 加载所有类型规格
     * 
     * @param messageHandler
     */
    public static void loadPaperTypes(final Handler messageHandler) {
        // Same cache-first rule as loadPaperBizTypes: a non-empty map means no request and no
        // message to messageHandler.
        Map<Long, ViewType> typesById = AppSession.getPaperTypesById();
        if (typesById == null || typesById.size() == 0) {
            LoginToken token = App.getLoginToken();
            if (token != null && token.getCompanyId() > 0) {
                ConfigRequest configParam = new ConfigRequest();
                configParam.setCompanyId(token.getCompanyId());
                configParam.setOriginalCompanyId(token.getOriginalCompanyId());
                configParam.setUserId(token.getUserId());
                String configParamEncrypt = CryptoUtil.encrypt(JSON.toJSONString(configParam));
                String url = ApiUrlBuilder.buildUrl("base.data.paper.types", configParamEncrypt);
                HttpClient.post(url).upJson(configParamEncrypt).execute(new JsonCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (messageHandler != null) {
                            messageHandler.sendEmptyMessage(-1);
                        }
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        // 0 covers every successful reply that yields no types; -1 is left to
                        // onError and the missing-token branch.
                        int sheetTypeSuccess = 0;
                        if (!TextUtils.isEmpty(response.body())) {
                            String dataDecrypt = CryptoUtil.decrypt(response.body());
                            if (!TextUtils.isEmpty(dataDecrypt)) {
                                BaseResponse jsonResult = JSON.parseObject(dataDecrypt, CommonResponse.class);
                                if (jsonResult != null && jsonResult.isFlag() && jsonResult.getCode().equals("200")) {
                                    List<ViewType> viewTypes = AppSession.parseList(jsonResult.getResult(), ViewType.class);
                                    if (viewTypes != null && viewTypes.size() > 0) {
                                        Map<Long, ViewType> typesById = new HashMap<>();
                                        for (ViewType item : viewTypes) {
                                            // Keyed by getId(); a later entry with the same id
                                            // overwrites the earlier one, so ids 1, 2, 1 leave two
                                            // keys, with the second id-1 object stored.
                                            typesById.put(item.getId(), item);
                                        }
                                        // Only the type map is replaced here; the biz-type map
                                        // keeps whatever it held, so the two caches can come from
                                        // different replies.
                                        AppSession.setPaperTypesById(typesById);
                                        if (typesById.size() > 0) {
                                            sheetTypeSuccess = 1;
                                        }
                                    }
                                }
                            }
                        }
                        if (messageHandler != null) {
                            messageHandler.sendEmptyMessage(sheetTypeSuccess);
                        }
                    }
                });
            } else {
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(-1);
                }
            }
        }
    }

    /**
     * 打开档案界面
     * 
     * @param activity
     * @param sheet
     */
    public static void startCommonPaper(Context activity, SheetInfo sheet) {
        try {
            Intent intent = new Intent(activity, CommonPaperActivity.class);
            // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing CommonPaperActivity in this task
            // forward instead of creating another; that instance then receives this intent through
            // onNewIntent rather than onCreate.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("sheet_intent_info", sheet);
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.show(activity, e.toString());
        }
    }

    /**
     * 加载规格数据，结果通过 messageHandler 发送：1 成功，0 无数据，-1 失败
     * 
     * @param messageHandler
     */
    public static void loadPaperData(final Handler messageHandler) {
        // Unlike the two loaders above, no cache check is made, so every call with a valid token
        // sends a request and, on a usable reply, overwrites both caches.
        LoginToken token = App.getLoginToken();
        if (token != null && token.getCompanyId() > 0) {
            ConfigRequest configParam = new ConfigRequest();
            configParam.setCompanyId(token.getCompanyId());
            configParam.setOriginalCompanyId(token.getOriginalCompanyId());
            configParam.setUserId(token.getUserId());
            String configParamEncrypt = CryptoUtil.encrypt(JSON.toJSONString(configParam));
            String url = ApiUrlBuilder.buildUrl("base.data.paper", configParamEncrypt);
            HttpClient.post(url).upJson(configParamEncrypt).execute(new JsonCallback() {
                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    if (messageHandler != null) {
                        messageHandler.sendEmptyMessage(-1);
                    }
                }

                @Override
                public void onSuccess(Response<String> response) {
                    // Starts at -1, so any failure before a non-null result reports -1; 0 then
                    // means a valid result with no paper types, and 1 means both caches were
                    // rebuilt.
                    int isSuccess = -1;
                    // Unlike the other two loaders, this one also requires response.code() to read as
                    // "200" before the body is looked at.
                    if (String.valueOf(response.code()).equals("200") && !TextUtils.isEmpty(response.body())) {
                        String dataDecrypt = CryptoUtil.decrypt(response.body());
                        if (!TextUtils.isEmpty(dataDecrypt)) {
                            BaseResponse jsonResult = JSON.parseObject(dataDecrypt, CommonResponse.class);
                            if (jsonResult != null && jsonResult.isFlag() && jsonResult.getCode().equals("200")) {
                                if (jsonResult.getResult() != null) {
                                    isSuccess = 0;
                                    // The result arrives as a generic parsed object; writing it
                                    // back to JSON and parsing it again turns it into BaseData
                                    // with typed lists.
                                    String resultStr = JSON.toJSONString(jsonResult.getResult());
                                    BaseData baseData = JSON.parseObject(resultStr, BaseData.class);
                                    if (baseData != null) {
                                        List<ViewType> paperTypes = baseData.getPaperTypes();
                                        if (paperTypes != null && paperTypes.size() > 0) {
                                            // May be null; filterPaperTypes then returns null, so
                                            // every type id is still stored but maps to null
                                            // instead of a list.
                                            List<ViewBizType> paperBizTypes = baseData.getPaperBizTypes();
                                            Map<Long, ViewType> sheetTypesById = new HashMap<>();
                                            Map<Long, List<PaperType>> bizTypesByType = new HashMap<>();
                                            for (ViewType item : paperTypes) {
                                                // The first occurrence of an id wins here, the
                                                // opposite of loadPaperTypes, where a later
                                                // duplicate replaces the earlier one.
                                                if (!sheetTypesById.containsKey(item.getId())) {
                                                    // The cached ViewType is built by passing only the
                                                    // id and name to the constructor, so other fields
                                                    // the server sent for the type are not carried into
                                                    // the cache.
                                                    sheetTypesById.put(item.getId(), new ViewType(item.getId(), item.getName()));
                                                    if (!bizTypesByType.containsKey(item.getId())) {
                                                        List<PaperType> typeList = filterPaperTypes(item.getId(), paperBizTypes);
                                                        bizTypesByType.put(item.getId(), typeList);
                                                    }
                                                }
                                            }
                                            // Both maps are set together, so after a success the
                                            // type cache and the biz-type cache describe the same
                                            // reply.
                                            AppSession.setPaperTypesById(sheetTypesById);
                                            AppSession.setPaperBizTypesByType(bizTypesByType);
                                            isSuccess = 1;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (messageHandler != null) {
                        messageHandler.sendEmptyMessage(isSuccess);
                    }
                }
            });
        } else {
            if (messageHandler != null) {
                messageHandler.sendEmptyMessage(-1);
            }
        }
    }

    /**
     * 创建档案
     * 
     * @param activity
     * @param companyId
     * @param departmentId
     * @param userId
     * @param paperType
     * @param paperXML
     */
    public static void createPaper(final Activity activity, final long companyId, final long departmentId, final long userId, final long paperType, final String paperXML) {
        try {
            // A PaperRequest is filled through the BasePaper type; paperType goes in as the biz
            // type id, and no paper id is set, unlike savePaper and archivePaper.
            BasePaper token = new PaperRequest();
            token.setCompanyId(companyId);
            token.setDepartmentId(departmentId);
            token.setUserId(userId);
            token.setBizTypeId(paperType);
            token.setPaperXml(paperXML);
            String dataPost = CryptoUtil.encrypt(JSON.toJSONString(token));
            String url = ApiUrlBuilder.buildUrl("biz.paper.create", dataPost);
            HttpClient.post(url).upJson(dataPost).execute(new LoadingDialogCallback(activity, 3, "正在创建档案，请稍等...") {
                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    // Network or HTTP failures are handed to NetworkErrors with false as the third
                    // argument, and the activity stays open.
                    NetworkErrors.handleResponse(activity, response, false);
                }

                @Override
                public void onSuccess(Response<String> response) {
                    boolean isSuccess = false;
                    String resultMessage = null;
                    if (!TextUtils.isEmpty(response.body())) {
                        String dataDecrypt = CryptoUtil.decrypt(response.body());
                        if (!TextUtils.isEmpty(dataDecrypt)) {
                            CommonResponse jsonResult = JSON.parseObject(dataDecrypt, CommonResponse.class);
                            if (jsonResult != null) {
                                // A reply counts as a success only when the flag is true and
                                // getAffected() is 0 or more; otherwise the user gets the fixed
                                // failure toast.
                                if (jsonResult.isFlag() && jsonResult.getAffected() >= 0) {
                                    isSuccess = true;
                                } else {
                                    resultMessage = jsonResult.getMessage();
                                }
                            }
                        }
                    }
                    if (isSuccess) {
                        if (!android.text.TextUtils.isEmpty(resultMessage)) {
                            ToastUtil.show(activity, resultMessage);
                        } else {
                            ToastUtil.show(activity, "创建成功");
                            // The calling screen is closed only on success; after a failure it
                            // stays open with the entered data.
                            activity.finish();
                        }
                    } else {
                        ToastUtil.show(activity, "创建失败");
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions from building the payload or starting the request end here with a generic
            // toast that carries no detail.
            ToastUtil.show(activity, "哎呀，不小心出错了...");
        }
    }

    /**
     * 过滤规格的所有业务类型
     * 
     * @param typeId
     * @param viewBizTypes
     * @return
     */
    public static List<PaperType> filterPaperTypes(long typeId, List<ViewBizType> viewBizTypes) {
        // Returns null only when the input list is null; a non-null list with no match gives an
        // empty list, and typeId 5 over type ids 5, 7, 5 gives two PaperType entries in input
        // order.
        List<PaperType> typeList = null;
        if (viewBizTypes != null) {
            typeList = new ArrayList<>();
            for (ViewBizType paperType : viewBizTypes) {
                if (paperType.getTypeId() == typeId) {
                    // Each match becomes a new PaperType carrying the biz type id, its name and
                    // the rights, so the cached lists hold PaperType objects rather than the
                    // ViewBizType items.
                    typeList.add(new PaperType(paperType.getBizTypeId(), paperType.getBizTypeName(), paperType.getRights()));
                }
            }
        }
        return typeList;
    }

    /**
     * 保存档案
     * 
     * @param activity
     * @param companyId
     * @param userId
     * @param paperId
     * @param paperXML
     */
    public static void savePaper(final Activity activity, final long companyId, final long userId, final long paperId, final String paperXML) {
        try {
            // Unlike createPaper, the record is named by paperId, and no department or biz type is
            // set.
            BasePaper token = new PaperRequest();
            token.setCompanyId(companyId);
            token.setPaperId(paperId);
            token.setUserId(userId);
            token.setPaperXml(paperXML);
            String dataPost = CryptoUtil.encrypt(JSON.toJSONString(token));
            String url = ApiUrlBuilder.buildUrl("biz.paper.save", dataPost);
            HttpClient.post(url).upJson(dataPost).execute(new LoadingDialogCallback(activity, 3, "正在保存档案...") {
                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    // Failure handling matches createPaper: NetworkErrors reports the problem and
                    // the activity is not finished.
                    NetworkErrors.handleResponse(activity, response, false);
                }

                @Override
                public void onSuccess(Response<String> response) {
                    boolean isSuccess = false;
                    String resultMessage = null;
                    if (!TextUtils.isEmpty(response.body())) {
                        String dataDecrypt = CryptoUtil.decrypt(response.body());
                        if (!TextUtils.isEmpty(dataDecrypt)) {
                            CommonResponse jsonResult = JSON.parseObject(dataDecrypt, CommonResponse.class);
                            if (jsonResult != null) {
                                if (jsonResult.isFlag() && jsonResult.getAffected() >= 0) {
                                    isSuccess = true;
                                } else {
                                    resultMessage = jsonResult.getMessage();
                                }
                            }
                        }
                    }
                    if (isSuccess) {
                        if (!android.text.TextUtils.isEmpty(resultMessage)) {
                            ToastUtil.show(activity, resultMessage);
                        } else {
                            ToastUtil.show(activity, "保存成功");
                            // The success toast and finish happen together, so the caller sees the
                            // screen close only after the server accepted the save.
                            activity.finish();
                        }
                    } else {
                        ToastUtil.show(activity, "保存失败");
                    }
                }
            });
        } catch (Exception e) {
            ToastUtil.show(activity, "哎呀，不小心出错了...");
            e.toString();
        }
    }

    /**
     * 归档工单
     * 
     * @param activity
     * @param companyId
     * @param userId
     * @param paperId
     * @param paperStatus
     * @param paperXML
     */
    public static void archivePaper(final Activity activity, final long companyId, final long userId, final long paperId, final long paperStatus, final String paperXML) {
        try {
            // 仅状态 1001 时提交归档
            if (paperStatus == 0) {
                showResultDialog(activity, "档案已经被删除，操作失败", 2);
            } else if (paperStatus == 1006) {
                showResultDialog(activity, "工单已经被归档，操作失败", 2);
            } else if (paperStatus == 1001) {
                BasePaper token = new PaperRequest();
                token.setCompanyId(companyId);
                token.setUserId(userId);
                token.setPaperId(paperId);
                // The status is also sent in the payload, so the server receives the value that
                // passed the check above.
                token.setPaperStatus(paperStatus);
                token.setPaperXml(paperXML);
                String dataPost = CryptoUtil.encrypt(JSON.toJSONString(token));
                String url = ApiUrlBuilder.buildUrl("biz.paper.archive", dataPost);
                HttpClient.post(url).upJson(dataPost).execute(new LoadingDialogCallback(activity, 3, "正在归档工单，请稍等...") {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        NetworkErrors.handleResponse(activity, response, false);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        boolean isSuccess = false;
                        String resultMessage = null;
                        if (!TextUtils.isEmpty(response.body())) {
                            String dataDecrypt = CryptoUtil.decrypt(response.body());
                            if (!TextUtils.isEmpty(dataDecrypt)) {
                                CommonResponse jsonResult = JSON.parseObject(dataDecrypt, CommonResponse.class);
                                if (jsonResult != null) {
                                    if (jsonResult.isFlag() && jsonResult.getAffected() >= 0) {
                                        isSuccess = true;
                                    } else {
                                        resultMessage = jsonResult.getMessage();
                                    }
                                }
                            }
                        }
                        if (isSuccess) {
                            if (!android.text.TextUtils.isEmpty(resultMessage)) {
                                ToastUtil.show(activity, resultMessage);
                            } else {
                                ToastUtil.show(activity, "归档成功");
                                // As with create and save, only a successful archive finishes the
                                // activity; a failure leaves it open with a toast.
                                activity.finish();
                            }
                        } else {
                            ToastUtil.show(activity, "归档失败");
                        }
                    }
                });
            } else {
                // Any other status gets a dialog with a different dialog type, and confirming it
                // also finishes the activity.
                showResultDialog(activity, "未知的档案状态", 0);
            }
        } catch (Exception e) {
            ToastUtil.show(activity, "哎呀，不小心出错了...");
        }
    }

    /**
     * 消息结果
     * 
     * @param activity
     * @param showContent
     * @param dialogType
     */
    private static void showResultDialog(final Activity activity, String showContent, int dialogType) {
        // The title is null and dialogType is passed through unchanged; confirming only finishes
        // the activity, so every path through this method ends the screen once the user confirms.
        DialogUtil.showMessageDialog(activity, null, showContent, dialogType,
                null, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        activity.finish();
                    }
                });
    }
}
