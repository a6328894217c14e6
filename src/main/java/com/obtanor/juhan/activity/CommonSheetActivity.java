/*
 * Shows one work sheet and carries out its next step. showSheet resets the screen and reads the
 * sheet, and loadTemplate fetches the template; the reply reaches SheetMessageCallback as message
 * 1 or 2, and on 1 buildSheet and showButtons prepare the form. A button either submits directly
 * or opens the receiver page, whose answer comes back through onReceiverEvent and then submits.
 * Every submit runs writeValues, uploadAttachments, fillMediaValues and sendSubmitMessage in that
 * order, filling the shared sheetWriter and planEnd. Message 3 then hands the XML to send, which
 * passes it to SheetActions.
 */
package com.obtanor.juhan.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.obtanor.juhan.R;
import com.obtanor.juhan.dialog.LoadingDialogCallback;
import com.obtanor.juhan.listener.eventbus.ReceiverEvent;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.model.FileResponse;
import com.obtanor.juhan.model.SheetRequest;
import com.obtanor.juhan.model.bean.SheetInfo;
import com.obtanor.juhan.sheet.SheetActions;
import com.obtanor.juhan.sheet.SheetControl;
import com.obtanor.juhan.sheet.FormItem;
import com.obtanor.juhan.sheet.XmlHelper;
import com.obtanor.juhan.sheet.widget.mediapicker.MyMediaPicker;
import com.obtanor.juhan.util.CryptoUtil;
import com.obtanor.juhan.util.LocationHelper;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.sdk.base.AppConfig;
import com.obtanor.sdk.callback.ConfirmCallback;
import com.obtanor.sdk.compress.ImageCompressor;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.net.http.callback.JsonCallback;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xhttp.okgo.request.PostRequest;
import com.obtanor.sdk.xutil.ApiUrlBuilder;
import com.obtanor.sdk.xutil.DateUtil;
import com.obtanor.sdk.xutil.FileUtil;
import com.obtanor.sdk.xutil.ViewUtil;
import com.obtanor.sdk.xwidget.photopicker.entity.MediaItem;

import org.dom4j.Element;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sheet screen. It reads the SheetInfo of "sheet_intent_info" (again on each new intent),
 * loads the business type's template and builds the form from it through SheetControl. By the
 * sheet's status it offers: a new sheet create; a sheet not yet received by this user receive;
 * a received one save, commit and flow; a committed one recall. Create and flow first pick
 * receivers on the receiver page, whose answer comes back as a ReceiverEvent of type 302.
 */
public class CommonSheetActivity extends BaseActivity {
    /**
     * These codes go to the receiver page, come back in its ReceiverEvent and travel as arg1 of
     * message 3, so the same value selects the operation at every step.
     */
    private static final int OPERATE_CREATE = 1;
    private static final int OPERATE_FLOW = 3;
    private static final int OPERATE_SAVE = 4;
    private static final int OPERATE_COMMIT = 5;

    /**
     * These are copied from loginToken on each showSheet; with no token they keep their earlier
     * values, which start at 0.
     */
    private long companyId;
    private long departmentId;
    private long userId;

    /**
     * Copied from sheetInfo in showSheet; sheetStatus decides how buildSheet builds the form,
     * which buttons showButtons offers, and what commit and recall are sent.
     */
    private long sheetId;
    private long sheetStatus;
    private long arriveId;
    private long bizTypeId;
    private String typeName;
    private String bizTypeName;
    private SheetInfo sheetInfo;
    /**
     * Set only by a successful template reply, before message 1 is sent; buildSheet and
     * changeBoxes both read it.
     */
    private String templateXml;
    /**
     * The sheet data the form edits. For new sheets and after each box change it is replaced by
     * the control's dataXml, and writeValues copies it on each submit.
     */
    private String sheetXml;
    /**
     * Created by submit, then filled with media ids by fillMediaValues and read by
     * sendSubmitMessage, so these steps must run in that order for one submit.
     */
    private XmlHelper sheetWriter;
    private SheetControl sheetControl;
    /**
     * Taken from the control after each build; onActivityResult and uploadAttachments use it, and
     * a null value means no form is built.
     */
    private List<MyMediaPicker> mediaPickers;
    private LinearLayout container;
    private Button createButton, receiveButton, saveButton, flowButton, commitButton, recallButton;
    /** The receiver page's answer, kept until the create or flow request is sent. */
    private Map<Long, String> receivers;
    /**
     * trackSheet and multipleSend come from the last receiver event and are used by create and
     * flow. planEnd is worked out again on every submit.
     */
    private boolean trackSheet;
    private boolean multipleSend;
    private long planEnd;
    /**
     * Message codes: 1 the template arrived, 2 the template request failed, 3 submit (operation in
     * arg1, XML in obj), 7 and 8 the save before a flow succeeded or failed.
     */
    private Handler handler = new Handler(new SheetMessageCallback());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_sheet);
        container = findViewById(R.id.layout_container);
        createButton = findViewById(R.id.btn_create);
        receiveButton = findViewById(R.id.btn_receive);
        saveButton = findViewById(R.id.btn_save);
        flowButton = findViewById(R.id.btn_flow);
        commitButton = findViewById(R.id.btn_commit);
        recallButton = findViewById(R.id.btn_recall);
        // loadingLayout must be assigned here, before showSheet below calls showLoading on it.
        loadingLayout = findViewById(R.id.loading_layout);
        // Retry only repeats the template request, using the company and business type read by the
        // last showSheet.
        loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.showLoading();
                loadTemplate();
            }
        });
        bindButtons();
        showSheet(getIntent());
    }

    /**
     * A sheet opened while this screen runs replaces the one shown.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // After setIntent, later getIntent calls return the new sheet rather than the first one.
        setIntent(intent);
        showSheet(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A result can arrive before any form is built, or without data when the picker is
            // cancelled; both cases are skipped.
            if (mediaPickers != null && data != null) {
                for (MyMediaPicker picker : mediaPickers) {
                    // A picker takes the result only when both its request code and its expected
                    // result code match, so one result never reaches several pickers with
                    // different codes.
                    if (requestCode == picker.getRequestCode() && resultCode == picker.getResultCode()) {
                        picker.setSelectedList(data.<MediaItem>getParcelableArrayListExtra("extra_media_selected"));
                    }
                }
            }
        } catch (Exception e) {
            NetworkErrors.logException(e);
        }
    }

    private void showSheet(Intent intent) {
        loadingLayout.showLoading();
        // The previous sheet's views, pickers and chosen receivers are dropped, so a new intent
        // cannot submit stale state. Buttons stay hidden until the template is built.
        container.removeAllViews();
        sheetControl = null;
        mediaPickers = null;
        receivers = null;
        setButtonsVisible(false);
        try {
            if (loginToken != null) {
                companyId = loginToken.getCompanyId();
                departmentId = loginToken.getDeptId();
                userId = loginToken.getUserId();
            }
            sheetInfo = (SheetInfo) intent.getSerializableExtra("sheet_intent_info");
            if (sheetInfo == null) {
                loadingLayout.showError();
                return;
            }
            sheetId = sheetInfo.getId();
            sheetStatus = sheetInfo.getStatus();
            arriveId = sheetInfo.getArriveId();
            bizTypeId = sheetInfo.getBizTypeId();
            typeName = sheetInfo.getTypeName();
            bizTypeName = sheetInfo.getBizTypeName();
            // The toolbar title prefers the business type name and falls back to the type name
            // when that is empty.
            setupToolbarById(R.id.toolbar, !TextUtils.isEmpty(bizTypeName) ? bizTypeName : typeName);
            loadTemplate();
        } catch (Exception e) {
            NetworkErrors.logException(e);
            loadingLayout.showError();
        }
    }

    /**
     * Requests the template of this company and business type; the reply's result is the
     * template XML.
     */
    private void loadTemplate() {
        SheetRequest request = new SheetRequest();
        request.setCompanyId(companyId);
        request.setBizTypeId(bizTypeId);
        // The same encrypted JSON string is passed both to ApiUrlBuilder for the URL and as the
        // request body.
        String encrypted = CryptoUtil.encrypt(JSON.toJSONString(request));
        PostRequest<String> post = HttpClient.post(ApiUrlBuilder.buildUrl("biz.sheet.template", encrypted)).upJson(encrypted);
        post.execute(new JsonCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Any transport error shows the error layout through message 2 before the response
                // is handled.
                handler.sendEmptyMessage(2);
                NetworkErrors.handleResponse(CommonSheetActivity.this, response, false);
            }

            @Override
            public void onSuccess(Response<String> response) {
                String template = null;
                // A template is accepted only with code 200, a non-empty body that decrypts to
                // JSON, a true flag and a non-null result. Every other path ends in message 2.
                if (response.code() == 200 && !TextUtils.isEmpty(response.body())) {
                    String json = CryptoUtil.decrypt(response.body());
                    if (!TextUtils.isEmpty(json)) {
                        CommonResponse res = JSON.parseObject(json, CommonResponse.class);
                        if (res != null && res.isFlag() && res.getResult() != null) {
                            template = res.getResult().toString();
                        }
                    }
                }
                if (!TextUtils.isEmpty(template)) {
                    templateXml = template;
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    private class SheetMessageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // buildSheet also returns true for an empty form, which it reports in a
                    // dialog; showButtons then shows nothing because there are no views.
                    if (buildSheet()) {
                        loadingLayout.showContent();
                        showButtons();
                    } else {
                        loadingLayout.showError();
                    }
                    break;
                case 2:
                    loadingLayout.showError();
                    showToast("获取工单模板失败");
                    break;
                case 3:
                    // msg.obj is the formatted XML that sendSubmitMessage took from sheetWriter.
                    send(msg.arg1, msg.obj.toString());
                    break;
                case 7:
                    // Message 7 follows a successful save, and the flow reuses the receivers and
                    // track flag kept from the receiver event.
                    SheetActions.flowSheet(CommonSheetActivity.this, userId, companyId, sheetId, typeName,
                            bizTypeName, trackSheet, receivers);
                    break;
                case 8:
                    showToast("保存工单失败，未能流转", Gravity.CENTER);
                    break;
            }
            // Returning true marks every message as handled, including codes not listed here.
            return true;
        }
    }

    /**
     * Builds the form. A new sheet (below status 1001) starts from the template's defaults, a
     * stored one from its XML merged with them. A form without any view ends the screen once the
     * user confirms.
     */
    private boolean buildSheet() {
        try {
            // Surrounding whitespace is trimmed from the template before it is parsed.
            XmlHelper template = new XmlHelper(templateXml.trim());
            if (sheetStatus < 1001L) {
                // For a new sheet the template's own XML serves as the data, with nothing stored
                // to merge.
                sheetXml = template.toXml();
            } else {
                sheetXml = template.mergeWithDefaults(sheetInfo.getXml());
            }
            sheetControl = new SheetControl(this, container, sheetInfo, templateXml, sheetXml, LocationHelper.locationService);
            sheetControl.buildForm();
            if (sheetStatus < 1001L) {
                // Only for new sheets does the control's dataXml replace sheetXml, so later writes
                // start from what the form built.
                sheetXml = sheetControl.dataXml;
            }
            mediaPickers = sheetControl.mediaPickers;
            // An empty form still returns true, so the content shows behind the dialog and the
            // screen finishes when the user confirms.
            if (sheetControl.views == null || sheetControl.views.size() == 0) {
                showConfirmDialog(null, "数据加载失败", new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        finish();
                    }
                });
                return true;
            }
            // For example, a sheet with status 1002 that is not a preview and has a non-empty
            // alertFlag shows the alert; at status 1003 or higher it never shows.
            if (sheetStatus < 1003L && !sheetInfo.isLastSheet() && !TextUtils.isEmpty(sheetControl.alertFlag)) {
                ViewUtil.showAlert(this, "提示", sheetControl.alertFlag);
            }
            return true;
        } catch (Exception e) {
            NetworkErrors.logException(e);
            return false;
        }
    }

    private boolean isReceived() {
        // Status 1002 alone is not enough to count as received; the sheet also needs a non-empty
        // received time.
        return sheetStatus == 1002L && !TextUtils.isEmpty(sheetInfo.getReceivedTime());
    }

    private void setButtonsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        createButton.setVisibility(visibility);
        receiveButton.setVisibility(visibility);
        saveButton.setVisibility(visibility);
        flowButton.setVisibility(visibility);
        commitButton.setVisibility(visibility);
        recallButton.setVisibility(visibility);
    }

    /**
     * A preview offers nothing. Otherwise: below 1001 create; 1001, or 1002 not yet received by
     * this user, receive; 1002 received save, commit and flow (flow not where the template
     * forbids it); from 1003 recall, disabled once archived (1006).
     */
    private void showButtons() {
        // Everything is hidden first, so a rebuild never leaves buttons from the previous status
        // visible.
        setButtonsVisible(false);
        if (sheetControl == null || sheetControl.views == null || sheetControl.views.size() == 0
                || sheetInfo.isLastSheet()) {
            return;
        }
        if (sheetStatus < 1001L) {
            createButton.setVisibility(View.VISIBLE);
        } else if (sheetStatus == 1001L || (sheetStatus == 1002L && !isReceived())) {
            receiveButton.setVisibility(View.VISIBLE);
        } else if (sheetStatus == 1002L) {
            saveButton.setVisibility(View.VISIBLE);
            commitButton.setVisibility(View.VISIBLE);
            if (!sheetControl.noFlowFlag) {
                flowButton.setVisibility(View.VISIBLE);
            }
        } else if (sheetStatus >= 1003L) {
            recallButton.setVisibility(View.VISIBLE);
            // For example, status 1005 shows an enabled recall button and status 1006 shows a
            // disabled one.
            ViewUtil.setButtonEnabled(recallButton, sheetStatus < 1006L);
        }
    }

    private void bindButtons() {
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create checks required fields before receivers are picked. Flow and save do not
                // check, and commit checks before its confirmation.
                if (!checkRequired()) return;
                openReceiverPage(OPERATE_CREATE);
            }
        });
        receiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Receive and recall are handed entirely to SheetActions with this sheet's ids,
                // and recall also gets the current status.
                SheetActions.confirmReceiveSheet(CommonSheetActivity.this, companyId, sheetId, arriveId);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(OPERATE_SAVE);
            }
        });
        flowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReceiverPage(OPERATE_FLOW);
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkRequired()) return;
                confirmCommit();
            }
        });
        recallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SheetActions.recallSheet(CommonSheetActivity.this, companyId, sheetId, sheetStatus);
            }
        });
    }

    private void openReceiverPage(int operateCode) {
        // The operate code travels to the receiver page and returns in the ReceiverEvent, which
        // tells onReceiverEvent whether to continue with create or flow.
        SheetActions.openReceiverPage(this, sheetControl.jobReceive, sheetControl.trackFlag,
                sheetInfo.isNeedTrack(), operateCode, null);
    }

    private void confirmCommit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage("确定要提交工单？");
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Commit runs only from the positive button; cancel just closes the dialog.
                submit(OPERATE_COMMIT);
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
     * The receiver page's answer: null data means the user went back. Otherwise the chosen
     * receivers are kept and the operation the page was opened for goes on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiverEvent(ReceiverEvent event) {
        // Events of other types, or with operate codes other than create and flow, are ignored, so
        // save and commit never start from an event.
        if (event == null || event.getType() != 302 || event.getData() == null) {
            return;
        }
        int operateCode = event.getOperateCode();
        if (operateCode != OPERATE_CREATE && operateCode != OPERATE_FLOW) {
            return;
        }
        // The event data is used as the receiver map keyed by Long, and create and flow later send
        // it as given.
        receivers = (Map<Long, String>) event.getData();
        trackSheet = event.isTrack();
        multipleSend = event.isMultipleSend();
        submit(operateCode);
    }

    /**
     * Stops at the first shown, editable field that must be filled and is empty.
     */
    private boolean checkRequired() {
        // With no form built the check fails, which blocks the action. An empty view list passes.
        if (sheetControl == null || sheetControl.views == null) {
            return false;
        }
        for (View view : sheetControl.views) {
            FormItem si = (FormItem) view.getTag();
            // Only views whose FormItem is of kind 2, shown, enabled and not read-only are
            // checked; all others are skipped.
            if (si == null || si.getKind() != 2 || !view.isShown() || !view.isEnabled() || si.isReadOnly()) {
                continue;
            }
            if (si.isMandatory() && TextUtils.isEmpty(si.getEditedValue())) {
                showToast(si.getLabel() + "不允许为空", Gravity.CENTER);
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the form's values into a fresh copy of the sheet XML, uploads new media, then posts
     * message 3 with the XML.
     */
    private void submit(int operate) {
        try {
            // An empty form makes submit return silently, with no message and no request.
            if (sheetControl == null || sheetControl.views == null || sheetControl.views.size() == 0) {
                return;
            }
            // sheetWriter must hold the values before the upload, because the upload's callback
            // and sendSubmitMessage both write to it.
            sheetWriter = writeValues();
            uploadAttachments(operate);
        } catch (Exception e) {
            NetworkErrors.logException(e);
            showToast("哎呀，不小心出错了...");
        }
    }

    /** A fresh copy of the sheet XML with the form's values. */
    private XmlHelper writeValues() {
        // Each call starts from sheetXml, so values written by an earlier submit that was not sent
        // do not build up.
        XmlHelper writer = new XmlHelper(sheetXml);
        for (View view : sheetControl.views) {
            FormItem si = (FormItem) view.getTag();
            // Items marked noData are not written. List items are addressed by their box id, and
            // other items by a null id.
            if (si != null && si.getKind() == 2 && !si.isNoData()) {
                writer.setNodeText(si.getEditedValue(), si.getName(), si.getParentName(),
                        si.isListItem() ? si.getBoxId() : null);
            }
        }
        return writer;
    }

    /**
     * A repeated box's add (boxId null: a new box of the template's box) or remove (the box of that
     * id): the form is built again from the sheet XML with the values entered so far.
     */
    public void changeBoxes(Element templateBox, String boxId) {
        try {
            // The values entered so far are written first, so the rebuilt form keeps them.
            XmlHelper writer = writeValues();
            if (boxId == null) {
                writer.addBox(templateBox);
            } else {
                writer.removeBox(templateBox.getName(), boxId);
            }
            sheetXml = writer.formatXml();
            // The old views are removed before the new control fills the container, so the form is
            // not shown twice.
            container.removeAllViews();
            sheetControl = new SheetControl(this, container, sheetInfo, templateXml, sheetXml, LocationHelper.locationService);
            sheetControl.buildForm();
            sheetXml = sheetControl.dataXml;
            mediaPickers = sheetControl.mediaPickers;
        } catch (Exception e) {
            NetworkErrors.logException(e);
        }
    }

    /**
     * Files already on the server are kept by their path; new ones are uploaded in one request
     * (images above 100 KB compressed first) and their ids appended to their picker's node.
     */
    private void uploadAttachments(final int operate) throws IOException {
        // With no pickers, message 3 is sent with sheetWriter as writeValues left it.
        if (mediaPickers == null || mediaPickers.size() == 0) {
            sendSubmitMessage(operate);
            return;
        }
        // Per picker, in picker order: [0] box, [1] field, [2] box id, [3] count of new files,
        // [4] the ids already on the server.
        final Map<Integer, String[]> pickerNodes = new LinkedHashMap<>();
        List<File> files = new ArrayList<>();
        for (MyMediaPicker picker : mediaPickers) {
            FormItem si = (FormItem) picker.getTag();
            int count = 0;
            StringBuilder ids = new StringBuilder();
            for (MediaItem item : picker.getSelectedList()) {
                // Paths starting with http are files already on the server. A path made of
                // AppConfig.baseUrl followed by a rest keeps only that rest, and any other http
                // path is kept whole.
                if (item.path.startsWith("http")) {
                    String id = item.path.startsWith(AppConfig.baseUrl)
                            ? item.path.substring(AppConfig.baseUrl.length()) : item.path;
                    ids.append(ids.length() > 0 ? "," : "").append(id);
                    continue;
                }
                File file = new File(item.path);
                String ext = !TextUtils.isEmpty(item.extension) ? item.extension
                        : FileUtil.getFileExtension(file.getName());
                // The extension is lower-cased and looked up in the video list. For example, a
                // .mp4 of any size or an 80 KB .jpg is sent as it is, while a 300 KB .jpg is
                // compressed, since the limit is 102400 bytes.
                if (".mp4;.mkv;.flv;.avi;.3gp;.webm".contains(ext.toLowerCase()) || file.length() <= 100 * 1024) {
                    files.add(file);
                } else {
                    ImageCompressor compressor = new ImageCompressor(this);
                    compressor.setExtension(ext);
                    files.add(compressor.compress(file));
                }
                // Only new local files are counted, so fillMediaValues knows how many uploaded ids
                // belong to this picker.
                count++;
            }
            // The LinkedHashMap keeps picker order, which is the order the files were added. The
            // returned ids are given out in that same order.
            pickerNodes.put(picker.getRequestCode(), new String[]{si.getParentName(), si.getName(),
                    si.isListItem() ? si.getBoxId() : null, String.valueOf(count), ids.toString()});
        }
        // When every file is already on the server, no upload is made; each node is rewritten with
        // its kept ids only.
        if (files.size() == 0) {
            fillMediaValues(pickerNodes, null);
            sendSubmitMessage(operate);
            return;
        }
        PostRequest<String> request = HttpClient.post(ApiUrlBuilder.buildUrl("files.upload", "files.upload"))
                .addFileParams("MEDIA", CryptoUtil.encryptFiles(files));
        request.execute(new LoadingDialogCallback(this, 3, getString(R.string.uploading_medias)) {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                NetworkErrors.handleResponse(CommonSheetActivity.this, response, true);
            }

            @Override
            public void onSuccess(Response<String> response) {
                String json = TextUtils.isEmpty(response.body()) ? null : CryptoUtil.decrypt(response.body());
                List<FileResponse> replies = null;
                try {
                    replies = JSON.parseArray(json, FileResponse.class);
                } catch (Exception e) {
                    NetworkErrors.logException(e);
                }
                // A reply that cannot be parsed stops the submit with a toast, and nothing is
                // sent.
                if (replies == null) {
                    showToast("上传文件失败", Gravity.CENTER);
                    return;
                }
                List<String> fileIds = new ArrayList<>();
                for (FileResponse reply : replies) {
                    // One failed reply ends the submit: no ids are written and no message 3 is
                    // sent.
                    if (reply.isFlag() && "200".equals(reply.getCode())) {
                        fileIds.add(reply.getFileId());
                    } else {
                        showToast(!TextUtils.isEmpty(reply.getError()) ? reply.getError() : reply.getMessage(),
                                Gravity.CENTER);
                        return;
                    }
                }
                fillMediaValues(pickerNodes, fileIds);
                sendSubmitMessage(operate);
            }
        });
    }

    /**
     * Writes each picker's list: its ids already on the server, then its count of new ids taken
     * in order from fileIds.
     */
    private void fillMediaValues(Map<Integer, String[]> pickerNodes, List<String> fileIds) {
        // For example, picker A with kept id a1 and count 2 and picker B with no ids and count 1,
        // given fileIds x, y and z, get a1,x,y and z. A null list writes only the kept ids.
        int next = 0;
        for (String[] node : pickerNodes.values()) {
            StringBuilder value = new StringBuilder(node[4]);
            int count = Integer.parseInt(node[3]);
            for (int i = 0; i < count && fileIds != null && next < fileIds.size(); i++) {
                value.append(value.length() > 0 ? "," : "").append(fileIds.get(next++));
            }
            // The joined list is written to the picker's node, addressed by field, box and box id,
            // in the same way as writeValues.
            sheetWriter.setNodeText(value.toString(), node[1], node[0], node[2]);
        }
    }

    /**
     * The plan end is the form's start.planend when it holds a date, else the sheet's own.
     */
    private void sendSubmitMessage(int operate) {
        // Any parsed value not above zero falls back to the sheet's own plan end.
        long formPlanEnd = DateUtil.parseMillisLocale(sheetWriter.getNodeText("planend", "start", null),
                "yyyy-MM-dd HH:mm:ss");
        planEnd = formPlanEnd > 0 ? formPlanEnd : sheetInfo.getPlanEnd();
        // The XML is formatted now, so message 3 carries a snapshot of sheetWriter as it is at
        // this point.
        Message message = handler.obtainMessage(3, sheetWriter.formatXml());
        message.arg1 = operate;
        handler.sendMessage(message);
    }

    private void send(int operate, String dataXml) {
        if (TextUtils.isEmpty(dataXml)) {
            showToast("工单数据为空，操作失败", Gravity.CENTER);
            return;
        }
        switch (operate) {
            case OPERATE_CREATE:
                // Create is refused without a positive business type id. The other operations use
                // the sheet id instead.
                if (bizTypeId <= 0) {
                    showToast("缺少业务编号，发起失败", Gravity.CENTER);
                    return;
                }
                SheetActions.createSheet(this, companyId, departmentId, userId, bizTypeId, typeName, bizTypeName,
                        planEnd, trackSheet, dataXml, receivers, multipleSend);
                break;
            case OPERATE_FLOW:
                // The edits are saved first; message 7 then passes the sheet on.
                SheetActions.saveSheetWithCallback(this, companyId, userId, sheetId, planEnd, dataXml, handler);
                break;
            case OPERATE_SAVE:
                SheetActions.saveSheet(this, companyId, userId, sheetId, planEnd, dataXml);
                break;
            case OPERATE_COMMIT:
                // Commit also passes the current status along with the plan end and the XML.
                SheetActions.commitSheet(this, companyId, sheetId, sheetStatus, planEnd, dataXml);
                break;
        }
    }
}
