/*
 * Lets the user edit their display name and save it to the server. onCreate keeps the incoming
 * "my_name" extra, initViews wires the field and save button, and each text change decides whether
 * saving is allowed. saveUserName checks the trimmed text, locks the form and posts an encrypted
 * request. On a confirmed success it updates and persists the session token, posts a sync event
 * and closes the screen. Once the server replies, returnResult puts either the new name or the
 * original one into the result intent.
 */
package com.obtanor.juhan.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.BaseActivity;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.listener.eventbus.DataSyncEvent;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.model.UserInfoRequest;
import com.obtanor.juhan.util.CryptoUtil;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.net.http.callback.JsonCallback;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xhttp.okgo.request.PostRequest;
import com.obtanor.sdk.xutil.ApiUrlBuilder;

import org.greenrobot.eventbus.EventBus;

public class MyNameActivity extends BaseActivity {
    private EditText nameEdit;
    private Button saveButton;
    private String newName;
    private String originalName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_name);
        setupToolbarById(R.id.toolbar, getString(R.string.act_personal_username));

        try {
            initViews();
            // Kept so returnResult can hand the unchanged name back when a save does not succeed.
            originalName = getIntent().getStringExtra("my_name");
        } catch (Exception e) {
        }
    }


    private void initViews() {
        this.nameEdit = findViewById(R.id.etUserName);
        this.saveButton = findViewById(R.id.btnSave);
        // The button starts disabled with a grey background until the user types at least two
        // characters.
        updateSaveButton(false, true);
        bindListeners();
    }

    private void bindListeners() {
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saving is enabled only at two or more raw characters: "A" keeps it off, "Al"
                // turns it on. Length is checked untrimmed, so two spaces enable the button and
                // are then rejected by the empty check in saveUserName.
                updateSaveButton(nameEdit.getText().length() > 1, true);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    saveUserName();
                }catch (Exception e){
                    // saveUserName re-enables the button and rethrows setup failures, so they
                    // reach this handler and appear as a toast of the exception message.
                    showToast(e.getMessage());
                }
            }
        });
    }

    private void saveUserName() {

        // Trimmed before validation, so " Bob " is sent as "Bob"; newName is a field because the
        // callback and returnResult read it later.
        newName = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newName)) {
            showToast("请输入姓名");
            return;
        }
        if (newName.length() > 32) {
            showToast("姓名不得超过32个字符");
            return;
        }

        // Hides the keyboard and locks both the field and the button, which shows the saving
        // label, so the text cannot be edited or resubmitted while the request is in flight.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideKeyboard(nameEdit);
                updateSaveButton(false, false);
            }
        });
        try {
            UserInfoRequest entity = new UserInfoRequest();
            entity.setCompanyId(loginToken.getCompanyId());
            entity.setUserId(loginToken.getUserId());
            entity.setUserName(newName);
            // The JSON body is encrypted once, and the same ciphertext goes both to buildUrl and
            // into the POST body.
            String postData = CryptoUtil.encrypt(JSON.toJSONString(entity));

            ((PostRequest) HttpClient.post(ApiUrlBuilder.buildUrl("user.name", postData)).upJson(postData)).execute(new JsonCallback() {
                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    // Unlocks the form so the user can retry, then lets NetworkErrors report the
                    // failure, centred.
                    updateSaveButton(true,false);
                    NetworkErrors.handleResponse(MyNameActivity.this, response, false, Gravity.CENTER);
                }

                @Override
                public void onSuccess(Response<String> response) {

                    boolean success = false;
                    String result = null;
                    String message = null;
                    // Success needs a non-empty body that decrypts to non-empty text, parses, has
                    // flag set and has code "200". A miss at any step leaves success false, and
                    // message may stay null.
                    if(!TextUtils.isEmpty(response.body())){
                        result = CryptoUtil.decrypt(response.body());
                        if(!TextUtils.isEmpty(result)){
                            CommonResponse commonResponse = JSON.parseObject(result, CommonResponse.class);
                            if(commonResponse != null){
                                message = commonResponse.getMessage();
                                if (commonResponse.isFlag() && commonResponse.getCode().equals("200")) {
                                    success = true;
                                }
                            }
                        }

                    }

                    // The result is set before the toast and finish, so the caller gets the new
                    // name on success or originalName otherwise.
                    returnResult(success);
                    updateSaveButton(true,false);

                    if(success){
                        showToast("保存成功", Gravity.CENTER);
                        try {
                            // The in-memory token is updated and then persisted through
                            // AppSession. An event whose code is set to 204 is posted on the
                            // default bus before the activity finishes.
                            loginToken.setUserName(newName);
                            AppSession.saveLoginToken(loginToken);

                            DataSyncEvent eventBusMsg = new DataSyncEvent(200, true);
                            eventBusMsg.setCode(204);
                            EventBus.getDefault().post(eventBusMsg);

                            MyNameActivity.this.finish();
                        }catch (Exception e){
                        }
                    }else{
                        // Falls back to a generic failure text when the server supplied no
                        // message.
                        if (TextUtils.isEmpty(message)) {
                            message = "保存失败";
                        }
                        showToast(message, Gravity.CENTER);
                    }

                }
            });

        }catch (Exception e){
            // Unlocks the form before rethrowing, so a failure while building the request does not
            // leave it stuck in the saving state.
            updateSaveButton(true, false);
            throw e;
        }
    }

    /**
     * With labelOnly=true, only the button label and state change and the edit field is left alone.
     * With labelOnly=false, the field is toggled too and the label shows saving progress.
     */
    private void updateSaveButton(boolean enable, boolean labelOnly) {
        try {
            if (labelOnly) {
                this.saveButton.setText("保存");
            } else {
                this.nameEdit.setEnabled(enable);
                this.saveButton.setText(enable ? "保存" : "正在保存...");
            }
            this.saveButton.setEnabled(enable);
            if (enable) {
                saveButton.setBackgroundResource(R.drawable.bg_button_accent);
            } else {
                saveButton.setBackgroundColor(Color.LTGRAY);
            }
        } catch (Exception e) {
        }
    }

    private void hideKeyboard(EditText nameEdit) {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void returnResult(boolean success) {
        // RESULT_OK is used for both outcomes; the caller can tell them apart only by the name in
        // the extra.
        Intent intent = new Intent(MyNameActivity.this, MyNameActivity.class);
        intent.putExtra("my_name", success ? newName : originalName);
        setResult(Activity.RESULT_OK, intent);
    }
}
