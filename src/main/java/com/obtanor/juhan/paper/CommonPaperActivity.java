/*
 * Shows a paper form built from a server template and submits it for create, save or archive.
 * onCreate reads the login ids and the SheetInfo extra, sets up buttons from rights and status,
 * then loadTemplate fetches the template; its callbacks post message 1 or 2 to a Handler, and
 * message 1 renders the form through SheetControl. A click validates mandatory fields, writes
 * field values into an XmlHelper, uploads newly picked media and writes the returned file ids,
 * then posts message 3 whose XML goes to PaperHelper. sheetXml, sheetControl, mediaPickers and
 * sheetWriter are shared state set in that order.
 */
package com.obtanor.juhan.paper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.BaseActivity;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.dialog.LoadingDialogCallback;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.model.FileResponse;
import com.obtanor.juhan.model.bean.SheetInfo;
import com.obtanor.juhan.sheet.SheetControl;
import com.obtanor.juhan.sheet.FormItem;
import com.obtanor.juhan.sheet.XmlHelper;
import com.obtanor.juhan.sheet.widget.mediapicker.MyMediaPicker;
import com.obtanor.juhan.util.CryptoUtil;
import com.obtanor.juhan.util.LocationHelper;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.sdk.callback.ConfirmCallback;
import com.obtanor.sdk.compress.ImageCompressor;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.net.http.callback.JsonCallback;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xhttp.okgo.request.PostRequest;
import com.obtanor.sdk.xutil.ApiUrlBuilder;
import com.obtanor.sdk.xutil.DataUtil;
import com.obtanor.sdk.xutil.FileUtil;
import com.obtanor.sdk.xutil.ViewUtil;
import com.obtanor.sdk.xwidget.photopicker.entity.MediaItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommonPaperActivity extends BaseActivity {
    private long companyId;
    private long departmentId;
    private long userId;

    /**
     * Id of the opened sheet; save and archive pass it on, and only a value above 0 can show the
     * archived badge.
     */
    private long sheetId;
    /**
     * Drives form and buttons: below 1001 the form starts from the template XML, exactly 1001
     * shows save and archive, and 1006 or above disables them and shows the archived badge.
     */
    private long sheetStatus;
    private long bizTypeId;
    /**
     * Set in onCreate from paperRights through AppSession.isBitSet, testing 2 for create and 4 for
     * archive.
     */
    private boolean canCreate;
    private boolean canArchive;
    /**
     * XML the writer starts from on every submit; set by buildForm from the template or from the
     * stored sheet XML.
     */
    private String sheetXml;
    private SheetInfo sheetInfo;
    /**
     * Decrypted template result; cleared at the start of each successful reply and left empty when
     * that reply is unusable.
     */
    private String templateJson;
    /**
     * Rebuilt from sheetXml on each submit and shared by uploadAttachments, fillSheetValues and
     * sendSaveMessage.
     */
    private XmlHelper sheetWriter;
    /**
     * Null until buildForm creates it; validation and submit do nothing while it is null.
     */
    private SheetControl sheetControl;
    /**
     * Taken from sheetControl after building; while null, picker results and uploads are skipped.
     */
    private List<MyMediaPicker> mediaPickers;
    private LinearLayout container;
    private Button createButton, saveButton, archiveButton;
    /**
     * Built with the calling thread's Looper while the activity is constructed on the main thread,
     * so network callbacks that post here have their messages handled on that thread, where views
     * may be touched.
     */
    private Handler handler = new Handler(new PaperMessageCallback());

    /**
     * Hands the picked media list to every picker whose request and result codes both match; a
     * null data intent leaves pickers as they are, and any exception is caught here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (mediaPickers != null && mediaPickers.size() > 0) {
                for (MyMediaPicker picker : mediaPickers) {
                    if (requestCode == picker.getRequestCode() && resultCode == picker.getResultCode() && data != null) {
                        picker.setSelectedList(data.getParcelableArrayListExtra("extra_media_selected"));
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_paper);
        container = findViewById(R.id.layout_container);

        // Assigned before anything shows it; retry reloads only the template, since ids and
        // buttons are already set.
        loadingLayout = findViewById(R.id.loading_layout);
        loadingLayout.showLoading();
        loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTemplate();
            }
        });
        try {
            // Without a login token the three ids stay 0.
            if (loginToken != null) {
                companyId = loginToken.getCompanyId();
                departmentId = loginToken.getDeptId();
                userId = loginToken.getUserId();
            }
            sheetInfo = (SheetInfo) getIntent().getSerializableExtra("sheet_intent_info");
            if (sheetInfo != null) {
                if (!TextUtils.isEmpty(sheetInfo.getBizTypeName())) {
                    setupToolbarById(R.id.toolbar, sheetInfo.getBizTypeName());
                }
                // Rights, bizTypeId, sheetId and sheetStatus must all be set before setupButtons,
                // which reads them.
                canCreate = AppSession.isBitSet(sheetInfo.getPaperRights(), 2);
                canArchive = AppSession.isBitSet(sheetInfo.getPaperRights(), 4);

                bizTypeId = sheetInfo.getBizTypeId();
                sheetId = sheetInfo.getId();
                sheetStatus = sheetInfo.getStatus();
                // setupButtons must run first because it looks up the button views that
                // bindButtons attaches listeners to.
                setupButtons();
                bindButtons();
                loadTemplate();
            } else {
                // Without the sheet extra there is nothing to load, so only the error state is
                // shown.
                loadingLayout.showError();
            }
        } catch (Exception e) {
            loadingLayout.showError();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears Glide's in-memory image cache before the activity is torn down.
        com.bumptech.glide.Glide.get((Context) this).clearMemory();
        super.onDestroy();
    }

    /**
     * Runs on the handler's thread: message 1 follows a loaded template, 2 a failed load, and 3
     * carries the XML to submit with the operation in arg1. Every message is reported as handled,
     * unknown codes included.
     */
    private class PaperMessageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // Content is shown only when the sheet was built. checkFormBuilt then checks
                    // that building produced at least one view.
                    if (buildForm()) {
                        loadingLayout.showContent();
                        checkFormBuilt();
                    } else {
                        loadingLayout.showError();
                    }
                    break;
                }
                case 2:
                    loadingLayout.showError();
                    LocationHelper.stopLocation();
                    showToast("获取档案模板失败");
                    break;
                case 3:
                    int i = msg.arg1;
                    // 1: 创建, 4: 保存, 6: 归档
                    if (i == 1) {
                        // msg.obj is the formatted XML from sendSaveMessage, passed to the wrapper
                        // for that operation.
                        createArchive(msg.obj.toString());
                    } else if (i == 4) {
                        saveArchive(msg.obj.toString());
                    } else if (i == 6) {
                        archiveDocument(msg.obj.toString());
                    } else {
                        showToast("未知的档案操作");
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * Called after the content is shown; when building produced no views, all three buttons are
     * hidden and a dialog finishes the activity on confirm.
     */
    private void checkFormBuilt() {
        if (sheetControl == null || sheetControl.views == null || sheetControl.views.size() == 0) {
            createButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            archiveButton.setVisibility(View.GONE);
            showConfirmDialog(null, "数据加载失败", new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    finish();
                }
            });
        }
    }

    /**
     * Returns true only when non-empty sheet XML was obtained and SheetControl built the form
     * without throwing; any exception is printed and yields false, which makes the handler show
     * the error state.
     */
    private boolean buildForm() {
        boolean hasException = false;
        try {
            XmlHelper xmlGenerator = new XmlHelper(templateJson.trim());
            // Statuses below 1001 start from the template's own XML; higher ones merge the stored
            // sheet XML with the template defaults.
            if (sheetStatus < 1001L) {
                sheetXml = xmlGenerator.toXml();
            } else {
                sheetXml = xmlGenerator.mergeWithDefaults(sheetInfo.getXml());
            }
            if (!TextUtils.isEmpty(sheetXml)) {
                sheetControl = new SheetControl(this, container, sheetInfo, templateJson, sheetXml, LocationHelper.locationService);
                sheetControl.buildForm();
                // For such sheets the XML the control produced while building replaces the
                // template XML, so submits start from it.
                if (sheetStatus < 1001L) {
                    sheetXml = sheetControl.dataXml;
                }
                // Kept for onActivityResult and uploadAttachments.
                mediaPickers = sheetControl.mediaPickers;
                // The alert text is shown only while status is below 1006.
                if (sheetStatus < 1006L && !TextUtils.isEmpty(sheetControl.alertFlag)) {
                    ViewUtil.showAlert(this, "提示", sheetControl.alertFlag);
                }
                hasException = true;
            } else {
                showToast("Template Resolve Error");
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.toString();
        }
        return hasException;
    }

    /**
     * Finds the buttons and sets enabled state and visibility from the last-sheet flag, the rights
     * and the status. Example: not last, canCreate true, canArchive false, status 1001 gives
     * create hidden, save and archive visible, save enabled and archive disabled. Statuses 1002 to
     * 1005 keep the layout's visibility; 1006 and above disable save and archive.
     */
    private void setupButtons() {
        createButton = findViewById(R.id.btn_create);
        saveButton = findViewById(R.id.btn_save);
        archiveButton = findViewById(R.id.btn_archive);

        // A last sheet hides create and disables the other two whatever the rights.
        if (sheetInfo.isLastSheet()) {
            createButton.setVisibility(View.GONE);
            ViewUtil.setButtonEnabled(saveButton, false);
            ViewUtil.setButtonEnabled(archiveButton, false);
        } else {
            ViewUtil.setButtonEnabled(createButton, canCreate);
            ViewUtil.setButtonEnabled(saveButton, canCreate || canArchive);
            ViewUtil.setButtonEnabled(archiveButton, canArchive);

            if (sheetStatus < 1001L) {
                saveButton.setVisibility(View.GONE);
                archiveButton.setVisibility(View.GONE);
            } else {
                createButton.setVisibility(View.GONE);
                if (sheetStatus == 1001L) {
                    saveButton.setVisibility(View.VISIBLE);
                    archiveButton.setVisibility(View.VISIBLE);
                } else if (sheetStatus >= 1006L) {
                    ViewUtil.setButtonEnabled(saveButton, false);
                    ViewUtil.setButtonEnabled(archiveButton, false);
                }
            }
        }
        showArchivedStatus();
    }

    /**
     * Create and archive run checkRequiredFields first, archive inside confirmArchive before its
     * dialog; save submits without that check.
     */
    private void bindButtons() {
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkRequiredFields()) return;
                submit(1);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(4);
            }
        });
        archiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmArchive();
            }
        });
    }

    /**
     * Requests the template for this company and business type. The same encrypted payload is
     * given to the URL builder and sent as the body. Only a flagged response with a non-empty
     * result posts message 1; any other reply or a network error posts message 2.
     */
    private void loadTemplate() {
        PaperRequest param = new PaperRequest();
        param.setCompanyId(companyId);
        param.setBizTypeId(bizTypeId);
        String encrypted = CryptoUtil.encrypt(JSON.toJSONString(param));
        PostRequest request = HttpClient.post(ApiUrlBuilder.buildUrl("biz.paper.template", encrypted)).upJson(encrypted);
        request.execute(new JsonCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                handler.sendEmptyMessage(2);
                NetworkErrors.handleResponse(CommonPaperActivity.this, response, false);
            }

            @Override
            public void onSuccess(Response<String> response) {
                // Cleared first so a template from an earlier attempt cannot pass the check below.
                templateJson = null;
                if (response.code() == 200 && !TextUtils.isEmpty(response.body())) {
                    // The body is encrypted; only a non-empty decryption is parsed.
                    String jsonString = CryptoUtil.decrypt(response.body());
                    if (!TextUtils.isEmpty(jsonString)) {
                        CommonResponse res = JSON.parseObject(jsonString, CommonResponse.class);
                        if (res != null && res.isFlag() && res.getResult() != null) {
                            templateJson = res.getResult().toString();
                        }
                    }
                }
                handler.sendEmptyMessage(TextUtils.isEmpty(templateJson) ? 2 : 1);
            }
        });
    }

    /**
     * Validates before asking; only the positive button submits operation 6, and cancelling leaves
     * the form untouched.
     */
    private void confirmArchive() {
        if (!checkRequiredFields()) return;
        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(this);
        alert.setCancelable(true);
        alert.setTitle(getString(R.string.app_name));
        alert.setMessage("确定要归档档案？");
        alert.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submit(6);
                dialog.dismiss();
            }
        });
        alert.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alert.show();
    }


    // 校验必填字段，为空时提示并返回 false
    private boolean checkRequiredFields() {
        boolean isValid = true;
        // The buttons answer only once the form is built.
        if (sheetControl == null) {
            return false;
        }

        // Stops at the first tagged view whose isMandatory() is true and whose getEditedValue() is
        // empty, so at most one toast is shown.
        if (sheetControl.views != null && sheetControl.views.size() > 0) {
            for (View view : sheetControl.views) {
                // Each view's tag is cast to FormItem; views with a null tag are skipped.
                FormItem s = (FormItem) view.getTag();
                if (s != null) {
                    if (s.isMandatory() && TextUtils.isEmpty(s.getEditedValue())) {
                        showToast(s.getLabel() + "不允许为空", Gravity.CENTER);
                        isValid = false;
                        break;
                    }
                }
            }
        }
        return isValid;
    }

    /**
     * Starts a fresh writer from sheetXml on each call, writes the current view values into it,
     * then hands over to uploadAttachments, which ends by posting the XML. With no built views
     * nothing is sent, and any exception is printed and ends the submit.
     */
    private void submit(int operate) {
        try {
            if (sheetControl != null && sheetControl.views != null && sheetControl.views.size() > 0) {
                String name;
                sheetWriter = new XmlHelper(sheetXml);
                for (View view : sheetControl.views) {
                    if (view == null) {
                        continue;
                    }
                    FormItem si = (FormItem) view.getTag();
                    if (si == null) {
                        continue;
                    }
                    int kind = si.getKind();
                    // Only fields (kind 2) without nodata write their edited value into the XML
                    // here. The box id is passed along only for a field of a list box.
                    if (kind == 2) {
                        String editedValue = si.getEditedValue();
                        if (!si.isNoData()) {
                            name = si.getName();
                            sheetWriter.setNodeText(editedValue, name, si.getParentName(), si.isListItem() ? si.getBoxId() : null);
                        }
                    }
                }
                uploadAttachments(operate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Three paths end in sendSaveMessage: with no pickers the XML is sent at once; with pickers
     * but no new local files, fillSheetValues writes only the existing ids; otherwise the new
     * files are encrypted and uploaded, and the returned ids are written before sending.
     */
    private void uploadAttachments(int operate) {
        if (mediaPickers != null && mediaPickers.size() > 0) {
            // Insertion order follows mediaPickers, the same order in which files are appended,
            // which fillSheetValues relies on; keys are request codes, so each picker needs its
            // own.
            Map<Integer, String[]> paths = new LinkedHashMap<>();
            List<File> files = new ArrayList<>();
            for (MyMediaPicker mp : mediaPickers) {
                FormItem si = (FormItem) mp.getTag();
                List<MediaItem> data = mp.getSelectedList();
                // caps holds [0] parentName, [1] name, [2] boxId, [3] the count of new files to
                // upload, and [4] the comma-joined ids already on the server.
                String[] caps = new String[5];
                // A picker with nothing selected still gets an entry with count 0 and no ids, so
                // its node is written empty.
                if (data.size() == 0) {
                    caps[0] = si.getParentName();
                    caps[1] = si.getName();
                    caps[2] = si.getBoxId();
                    caps[3] = String.valueOf(0);
                    caps[4] = "";
                    paths.put(mp.getRequestCode(), caps);
                    continue;
                }
                // len starts at the selection size and drops for each item that will not be
                // uploaded. Example: three items, one an http URL and one whose compressed file is
                // missing, give len 1 and one id in caps[4].
                int len = data.size();
                StringBuilder sb = new StringBuilder();
                for (MediaItem mi : data) {
                    File f = new File(mi.path);
                    // A path starting with http is already on the server, so only its parsed id is
                    // kept and it is not uploaded again.
                    if (f.getPath().startsWith("http")) {
                        String fileId = FileUtil.parseFileId(f.getPath());
                        sb.append(fileId).append(",");
                        len--;
                        continue;
                    }
                    try {
                        String ext;
                        if (TextUtils.isEmpty(mi.extension)) {
                            ext = FileUtil.getFileExtension(f.getName());
                        } else {
                            ext = mi.extension;
                        }
                        // Extensions found in this list are uploaded as they are; anything else is
                        // treated as an image.
                        if (".mp4;.mkv;.flv;.avi;.3gp;.webm".indexOf(ext) > -1) {
                            files.add(f);
                        } else {
                            // Images over 102400 bytes (100 * 1024) are compressed first; if the
                            // compressed file does not exist the item is dropped.
                            if (f.length() > 100 * 1024) {
                                ImageCompressor ic = new ImageCompressor(this);
                                ic.setExtension(ext);
                                File result = ic.compress(f);
                                if (result.exists()) {
                                    files.add(result);
                                } else {
                                    len--;
                                }
                            } else {
                                files.add(f);
                            }
                        }
                    } catch (IOException e) {
                        // An IOException only logs the error and skips this file, which len then
                        // no longer counts.
                        NetworkErrors.logException(e);
                        len--;
                    }
                }
                String fileIds = sb.toString();
                // Removes the comma left after the last existing id.
                if (fileIds.endsWith(",")) {
                    fileIds = fileIds.substring(0, fileIds.length() - 1);
                }
                // Keeps the count from going negative.
                if (len < 0) {
                    len = 0;
                }
                caps[0] = si.getParentName();
                caps[1] = si.getName();
                caps[2] = si.getBoxId();
                caps[3] = String.valueOf(len);
                caps[4] = fileIds;
                paths.put(mp.getRequestCode(), caps);
            }
            if (files.size() > 0) {
                List fileObjects = CryptoUtil.encryptFiles(files);
                PostRequest request = HttpClient.post(ApiUrlBuilder.buildUrl("files.upload", "files.upload"))
                        .addFileParams("MEDIA", fileObjects);
                request.execute(new LoadingDialogCallback(this, 3, getString(R.string.uploading_medias)) {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        handler.sendEmptyMessage(4);
                        NetworkErrors.handleResponse(CommonPaperActivity.this, response, true);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        List<FileResponse> frs = null;
                        List<String> fileIds = null;
                        // An empty body or an empty decryption returns without filling or sending
                        // anything.
                        if (!TextUtils.isEmpty(response.body())) {
                            String jsonString = CryptoUtil.decrypt(response.body());
                            if (!TextUtils.isEmpty(jsonString)) {
                                try {
                                    // The expected reply is an array of per-file results; when it
                                    // does not parse, the reply is read as a CommonResponse and
                                    // its message or error is toasted.
                                    frs = JSON.parseArray(jsonString, FileResponse.class);
                                } catch (Exception e) {
                                    try {
                                        CommonResponse fr = JSON.parseObject(jsonString, CommonResponse.class);
                                        if (fr != null) {
                                            if (!TextUtils.isEmpty(fr.getMessage())) {
                                                showToast(fr.getMessage());
                                            } else if (!TextUtils.isEmpty(fr.getError())) {
                                                showToast(fr.getError());
                                            }
                                        }
                                    } catch (Exception e2) {
                                        showToast(e2.toString());
                                    }
                                }

                                // If no array was read, fileIds stays null and only existing ids
                                // are written before the XML is sent.
                                if (frs != null && frs.size() > 0) {
                                    fileIds = new ArrayList<>();
                                    String msg;
                                    for (FileResponse frp : frs) {
                                        // A failed item that carries error or message text aborts
                                        // the whole submit. A failed item without text is skipped,
                                        // its place kept by a null so later ids stay with their files.
                                        if (frp.isFlag() && frp.getCode().equals("200")) {
                                            fileIds.add(frp.getFileId());
                                        } else {
                                            msg = frp.getError();
                                            if (TextUtils.isEmpty(msg)) {
                                                msg = frp.getMessage();
                                            }
                                            if (!TextUtils.isEmpty(msg)) {
                                                showToast(msg, Gravity.CENTER);
                                                return;
                                            }
                                            fileIds.add(null);
                                        }
                                    }
                                }
                                // Reached only after every result was examined, so the node text
                                // and the posted XML include the new ids.
                                fillSheetValues(paths, fileIds);
                                sendSaveMessage(operate);
                            }
                        }
                    }
                });
            } else {
                fillSheetValues(paths, null);
                sendSaveMessage(operate);
            }
        } else {
            sendSaveMessage(operate);
        }
    }

    /**
     * Formats the writer's XML and posts it as message 3 with the operation in arg1, so the chosen
     * PaperHelper call runs on the handler's thread; needs the sheetWriter that submit sets.
     */
    private void sendSaveMessage(int operate) {
        String dataXml = sheetWriter.formatXml();
        Message message = handler.obtainMessage(3, dataXml);
        message.arg1 = operate;
        handler.sendMessage(message);
    }

    /**
     * Writes each picker's file list into its node. Existing ids come first, followed by count new
     * ids taken from fileIds in order; a null (a file the server failed) adds nothing. Example:
     * with counts 2 and 1 and fileIds [a,b,c], the first node gets a,b and the second gets c. An
     * existing "x" plus a,b becomes "x,a,b".
     */
    private void fillSheetValues(Map<Integer, String[]> paths, List<String> fileIds) {
        int pickerIndex = 0;
        for (Map.Entry<Integer, String[]> entry : paths.entrySet()) {
            String[] caps = entry.getValue();
            String nodeName = caps[0];
            String title = caps[1];
            String filter = caps[2];
            int count = DataUtil.toInt(caps[3]);
            String path = caps[4];
            // Adds a separator so new ids can follow the existing ones.
            if (!TextUtils.isEmpty(path) && !path.endsWith(",")) {
                path += ",";
            }
            if (count > 0 && fileIds != null && fileIds.size() > 0) {
                for (int i = 0; i < count && pickerIndex + i < fileIds.size(); i++) {
                    if (fileIds.get(pickerIndex + i) != null) {
                        path += fileIds.get(pickerIndex + i) + ",";
                    }
                }
            }
            if (path.endsWith(",")) {
                path = path.substring(0, path.length() - 1);
            }
            // An empty path is still written, so a picker with nothing selected clears its node.
            sheetWriter.setNodeText(path, title, nodeName, filter);
            // Advances by count even when fewer ids arrived, keeping later pickers on their own
            // files.
            pickerIndex += count;
        }
    }

    /**
     * Save needs non-empty XML and passes sheetId so the existing paper is the one updated.
     */
    private void saveArchive(String dataXml) {
        if (!TextUtils.isEmpty(dataXml)) {
            PaperHelper.savePaper(this, companyId, userId, sheetId, dataXml);
        } else {
            showToast("档案数据为空，保存失败");
        }
    }

    /**
     * Create requires a positive bizTypeId and non-empty XML, and passes departmentId and
     * bizTypeId instead of a sheet id.
     */
    private void createArchive(String dataXml) {
        if (bizTypeId > 0) {
            if (!TextUtils.isEmpty(dataXml)) {
                PaperHelper.createPaper(this, companyId, departmentId, userId, bizTypeId, dataXml);
            } else {
                showToast("缺少档案数据，创建失败", Gravity.CENTER);
            }
        } else {
            showToast("缺少业务编号，创建失败", Gravity.CENTER);
        }
    }

    /**
     * Archive also passes sheetStatus along with sheetId; empty XML only shows a toast.
     */
    private void archiveDocument(String dataXml) {
        if (!TextUtils.isEmpty(dataXml)) {
            PaperHelper.archivePaper(this, companyId, userId, sheetId, sheetStatus, dataXml);
        } else {
            showToast("档案数据为空，归档失败");
        }
    }

    /**
     * Shows the archived badge only for an existing sheet at status 1006 or above; bringToFront
     * keeps the image above its siblings.
     */
    private void showArchivedStatus() {
        if (sheetId > 0 && sheetStatus >= 1006L) {
            ImageView imageView = findViewById(R.id.iv_status);
            imageView.bringToFront();
            com.bumptech.glide.Glide.with(this).load(Integer.valueOf(R.drawable.sheet_archived)).into(imageView);
        }
    }
}
