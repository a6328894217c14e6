/*
 * Editing screen for the logged-in company's full name and map centre point. onCreateView finds
 * the views and binds listeners, then loadCompany posts an encrypted ConfigRequest and decrypts
 * the reply. The reply fills the fields and records savedFullName and savedCenterPoint as the
 * baseline. Text watchers compare each edit with that baseline and enable the save button only
 * while something differs; the centre point is filled from MapPositionActivity's result.
 * saveCompany posts an encrypted ViewCompany, and on success the current field values become the
 * new baseline.
 */
package com.obtanor.juhan.fragment.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.MapPositionActivity;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.model.ConfigRequest;
import com.obtanor.juhan.model.bean.MapPosition;
import com.obtanor.juhan.model.bean.ViewCompany;
import com.obtanor.juhan.util.CryptoUtil;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.net.http.callback.JsonCallback;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xhttp.okgo.request.PostRequest;
import com.obtanor.sdk.xutil.ApiUrlBuilder;
import com.obtanor.sdk.xutil.ButtonStyler;
import com.obtanor.sdk.xutil.DataUtil;
import com.obtanor.sdk.xutil.ViewUtil;

public class CompanyFragment extends BaseFragment {
    private EditText fullNameEdit;
    private EditText centerPointEdit;
    private Button saveButton;
    private TextView nameView;
    /**
     * Baseline values from the last successful load or save. Edits are compared against these, and
     * equal values mean nothing needs saving.
     */
    private String savedFullName = "";
    private String savedCenterPoint = "";
    /**
     * Per-field "differs from baseline" flags; each watcher updates its own flag and ORs it with
     * the other.
     */
    private boolean fullNameChanged, centerPointChanged;

    private void bindListeners() {
        fullNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Compares trimmed text, so trailing spaces alone do not count as a change; for
                // example, saved "Acme" and typed "Acme " leave the flag false.
                String newValue = s.toString().trim();
                fullNameChanged = !newValue.equals(savedFullName);
                // Because both flags are ORed, reverting one field keeps save enabled while the
                // other field still differs.
                setSaving(fullNameChanged || centerPointChanged, false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        centerPointEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires for programmatic setText too, such as the map result or the loaded value,
                // so those updates also refresh centerPointChanged.
                String newValue = centerPointEdit.getText().toString().trim();
                centerPointChanged = !newValue.equals(savedCenterPoint);
                setSaving(fullNameChanged || centerPointChanged, false);
            }
        });

        centerPointEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MapPositionActivity.class);
                // Request code 501 must match the case in onActivityResult that reads the picked
                // position.
                startActivityForResult(intent, 501);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    saveCompany();
                } catch (Exception ex) {
                    NetworkErrors.logException(ex);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 501:
                    if (data != null) {
                        MapPosition poiItem = (MapPosition) data.getSerializableExtra("poi");
                        if (poiItem != null) {
                            // setText triggers the centre-point watcher, which recomputes
                            // centerPointChanged and the save button state.
                            centerPointEdit.setText(poiItem.getLatLng());
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_config_company, container, false);
        try {
            findViews();
            bindListeners();
            loadCompany();
        } catch (Exception ex) {
            NetworkErrors.logException(ex);
        }
        return rootView;
    }

    private void loadCompany() {
        try {
            // Save stays disabled and shows a loading label while the request is in flight.
            updateSaveButton(false, "正在加载...");
            ConfigRequest request = new ConfigRequest(this.companyId);
            String rawString = JSON.toJSONString(request);
            // The JSON is encrypted once, and the same cipher text goes both to the URL builder
            // and into the body.
            String transString = CryptoUtil.encrypt(rawString);
            String strUrl = ApiUrlBuilder.buildUrl("base.data.company", transString);
            PostRequest<String> postRequest = HttpClient.post(strUrl).upJson(transString);
            postRequest.execute(new JsonCallback() {
                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    updateSaveButton(false, null);
                    NetworkErrors.handleResponse(context, response, false,
                            Gravity.CENTER);
                }

                @Override
                public void onSuccess(Response<String> response) {
                    // Set to true only when every step succeeds: non-empty body, non-empty
                    // decryption, flag true with code "200", non-null result, and a parsed
                    // company.
                    boolean flag = false;
                    if (!TextUtils.isEmpty(response.body())) {
                        String responseData = response.body();
                        String responseDecode = CryptoUtil.decrypt(responseData);
                        if (!TextUtils.isEmpty(responseDecode)) {
                            CommonResponse commonResponse =
                                    JSON.parseObject(responseDecode, CommonResponse.class);
                            if (commonResponse != null && commonResponse.isFlag() && commonResponse.getCode()
                                    .equals("200")) {
                                Object infoDto = commonResponse.getResult();
                                if (infoDto != null) {
                                    String infoJson = JSON.toJSONString(infoDto);
                                    ViewCompany company = JSON.parseObject(infoJson, ViewCompany.class);
                                    if (company != null) {
                                        nameView.setText(company.getName());
                                        // The baselines are assigned before setText so the
                                        // watchers fired by setText compare equal values and leave
                                        // both flags false.
                                        savedFullName = company.getFullName();
                                        // Stored as "lat,lng"; for example, latitude 31.2 and
                                        // longitude 121.5 give "31.2,121.5", the same form
                                        // parseLatLng splits when saving.
                                        savedCenterPoint = company.getLatitude() + "," + company.getLongitude();
                                        fullNameEdit.setText(savedFullName);
                                        centerPointEdit.setText(savedCenterPoint);
                                        flag = true;
                                    }
                                }
                            }
                        }
                    }
                    if (!flag) {
                        showToast("数据加载失败", Gravity.BOTTOM);
                    }
                    // Success and failure both leave save disabled with the default label until
                    // the user edits a field.
                    updateSaveButton(false, null);
                }
            });
        } catch (Exception ex) {
            // Covers exceptions thrown while building or sending the request, before any callback
            // runs.
            updateSaveButton(false, null);
            showToast("数据加载失败", Gravity.BOTTOM);
            NetworkErrors.logException(ex);
        }
    }

    private void findViews() {
        nameView = rootView.findViewById(R.id.com_name);
        saveButton = rootView.findViewById(R.id.btn_save);
        ButtonStyler.setButtonStyle(context, saveButton, R.color.cyan, R.color.colorAccent);
        centerPointEdit = rootView.findViewById(R.id.com_centerpoint);
        fullNameEdit = rootView.findViewById(R.id.com_fullname);
        ViewUtil.setEditTextState(centerPointEdit, true, false,
                getResources().getColor(R.color.textPrimary));
        // Save starts disabled, since nothing has been loaded or edited yet.
        setSaving(false, false);
    }

    private void saveCompany() {
        String fullName = fullNameEdit.getText().toString().trim();
        // An empty or whitespace-only name is rejected with a toast before any other check.
        if (TextUtils.isEmpty(fullName)) {
            showToast("请输入单位全称", Gravity.BOTTOM);
            return;
        }
        hideKeyboard(fullNameEdit);
        String geoLocation = centerPointEdit.getText().toString().trim();
        // Unchanged values return silently without a request; this can happen if save is tapped
        // after an edit has been reverted.
        if (fullName.equals(savedFullName) &&
                geoLocation.equals(savedCenterPoint)) {
            return;
        }

        // Passing saving=true forces the button disabled and shows the saving label until a
        // callback runs.
        setSaving(false, true);
        // Text that does not split into exactly two parts yields {0, 0}.
        double[] latLng = parseLatLng(geoLocation);
        // Uses the token's company id directly, so this line needs loginToken to be non-null.
        ViewCompany request = new ViewCompany(loginToken.getCompanyId(),
                fullName, latLng[0], latLng[1]);
        try {
            String rawString = JSON.toJSONString(request);
            String transString = CryptoUtil.encrypt(rawString);
            String strUrl = ApiUrlBuilder.buildUrl("biz.config.company", transString);
            PostRequest<String> postRequest = HttpClient.post(strUrl).upJson(transString);
            postRequest.execute(new JsonCallback() {
                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    // Re-enables save so the user can retry after a network error.
                    setSaving(true, false);
                    NetworkErrors.handleResponse(context, response, false,
                            Gravity.CENTER);
                }

                @Override
                public void onSuccess(Response<String> response) {
                    boolean flag = false;
                    if (!TextUtils.isEmpty(response.body())) {
                        String responseData = response.body();
                        String responseDecode = CryptoUtil.decrypt(responseData);
                        if (!TextUtils.isEmpty(responseDecode)) {
                            CommonResponse commonResponse =
                                    JSON.parseObject(responseDecode, CommonResponse.class);
                            if (commonResponse != null && commonResponse.isFlag() && commonResponse.getCode()
                                    .equals("200")) {
                                flag = true;
                            }
                        }
                    }
                    if (flag) {
                        // The baseline is taken from the fields as they read when the response
                        // arrives, and both change flags are cleared to match.
                        savedFullName = fullNameEdit.getText().toString().trim();
                        savedCenterPoint = centerPointEdit.getText().toString().trim();
                        fullNameChanged = centerPointChanged = false;
                    }
                    // After success save is disabled; after a failed response it stays enabled for
                    // another attempt.
                    setSaving(!flag, false);
                    showToast(flag ? "保存成功" : "保存失败", Gravity.CENTER);
                }
            });
        } catch (Exception ex) {
            // Save is re-enabled before the exception is rethrown to the click listener, which
            // logs it.
            setSaving(true, false);
            throw ex;
        }
    }

    private void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Unlike setSaving, this takes an explicit label; a null or empty text falls back to the
     * default save label.
     */
    private void updateSaveButton(boolean enabled, String text) {
        saveButton.setEnabled(enabled);
        saveButton.setText(TextUtils.isEmpty(text) ? "保存" : text);
        if (enabled) {
            saveButton.setBackgroundResource(R.drawable.bg_button_accent);
        } else {
            saveButton.setBackgroundColor(Color.LTGRAY);
        }
    }

    /**
     * saving=true overrides enabled to false. Any exception, for example when saveButton is still
     * null, is silently ignored.
     */
    private void setSaving(boolean enabled, boolean saving) {
        if (saving) {
            enabled = false;
        }
        try {
            saveButton.setEnabled(enabled);
            saveButton.setText(saving ? "正在保存..." : "保存");
            if (enabled) {
                saveButton.setBackgroundResource(R.drawable.bg_button_accent);
            } else {
                saveButton.setBackgroundColor(Color.LTGRAY);
            }
        } catch (Exception ex) {
        }
    }

    private double[] parseLatLng(String latLngValue) {
        double[] latLng = new double[2];
        if (!TextUtils.isEmpty(latLngValue)) {
            String[] latLngArr = latLngValue.split(",");
            if (latLngArr != null && latLngArr.length == 2) {
                latLng[0] = DataUtil.toDouble(latLngArr[0]);
                latLng[1] = DataUtil.toDouble(latLngArr[1]);
            }
        }
        return latLng;
    }
}
