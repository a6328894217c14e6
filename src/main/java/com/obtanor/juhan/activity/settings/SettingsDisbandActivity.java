/*
 * Lets the user disband the current organization after re-entering the login password. The button
 * starts disabled, and a text watcher enables it only while the password field has text. Tapping
 * it builds an encrypted request from the session's company id and login name plus the hashed
 * password, then posts it. The button stays disabled while the request runs and is re-enabled on
 * any failure. Only a confirmed success moves the session back to the original company, restarts
 * the UDP connection, broadcasts a sync event and closes the screen.
 */
package com.obtanor.juhan.activity.settings;

import android.content.Context;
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
import com.obtanor.juhan.dialog.LoadingDialogCallback;
import com.obtanor.juhan.listener.eventbus.DataSyncEvent;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.model.DisbandOrgRequest;
import com.obtanor.juhan.socket.udp.UdpUtil;
import com.obtanor.juhan.util.CryptoUtil;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.sdk.crypto.PasswordHasher;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xhttp.okgo.request.PostRequest;
import com.obtanor.sdk.xutil.ApiUrlBuilder;

import org.greenrobot.eventbus.EventBus;

public class SettingsDisbandActivity extends BaseActivity {
	private EditText passwordInput;
	private Button disbandButton;

	/**
	 * Validates, sends and handles the disband request. Any exception thrown while building or
	 * sending it is logged, and the button is re-enabled so the user can retry.
	 */
	private void disband() {
		try {
			hideKeyboard(this.passwordInput);
			// An empty password stops here with a prompt, before the button is disabled, so the
			// button's state is left unchanged.
			if (TextUtils.isEmpty(this.passwordInput.getText())) {
				showToast("请填写登录密码");
				return;
			}
			// Disabling first blocks repeat taps while the request is in flight. Every failure
			// path below turns the button back on.
			setDisbandEnabled(false);
			DisbandOrgRequest request = new DisbandOrgRequest();
			request.setCompanyId(loginToken.getCompanyId());
			// The login name from the token goes through AppSession.decryptText before it is
			// placed in the request, while the password is sent only as its hash.
			request.setLoginName(AppSession.decryptText(loginToken.getLoginName()));
			request.setLoginPwd(PasswordHasher.hash(this.passwordInput.getText().toString()));
			// The whole request is serialized to JSON and encrypted. The same ciphertext is passed
			// to the URL builder and also sent as the JSON body.
			String encrypted = CryptoUtil.encrypt(JSON.toJSONString(request));
			((PostRequest) HttpClient.post(ApiUrlBuilder.buildUrl("user.org.disband", encrypted)).upJson(encrypted))
					.execute(new LoadingDialogCallback(this, 2, "正在请求解散命令...") {
						@Override
						public void onError(Response<String> response) {
							super.onError(response);
							NetworkErrors.handleResponse(SettingsDisbandActivity.this, response, false);
							SettingsDisbandActivity.this.setDisbandEnabled(true);
						}

						@Override
						public void onSuccess(Response<String> response) {
							// Success needs all of the following: HTTP 200, a non-empty body,
							// non-empty decrypted text, a parsed response, flag true and code
							// "200". Starting from the HTTP status message, each earlier failure
							// replaces msg with its own text.
							boolean success = false;
							String msg = response.message();
							if (response.code() == 200) {
								if (TextUtils.isEmpty(response.body())) {
									msg = "服务端响应内容为NULL";
								} else {
									String text = CryptoUtil.decrypt(response.body());
									if (TextUtils.isEmpty(text)) {
										msg = "解析响应数据结果为NULL";
									} else {
										CommonResponse resp = JSON.parseObject(text, CommonResponse.class);
										if (resp != null) {
											msg = resp.getMessage();
											// Falls back to the error field when the message is
											// empty, so the toast shows whichever field the server
											// filled.
											if (TextUtils.isEmpty(resp.getMessage())) {
												msg = resp.getError();
											}
											success = resp.isFlag() && resp.getCode().equals("200");
										} else {
											msg = "反序列化结果为NULL";
										}
									}
								}
							}
							// The toast is shown for both outcomes. Only the branch below differs.
							SettingsDisbandActivity.this.showToast(msg, Gravity.CENTER);
							if (success) {
								SettingsDisbandActivity.this.switchToOriginalCompany();
							} else {
								SettingsDisbandActivity.this.setDisbandEnabled(true);
							}
						}
					});
		} catch (Exception e) {
			NetworkErrors.logException(e);
			setDisbandEnabled(true);
		}
	}

	private void initViews() {
		setupToolbarById(R.id.toolbar, getString(R.string.settings_security_disband));
		this.passwordInput = (EditText) findViewById(R.id.et_pwd);
		this.disbandButton = (Button) findViewById(R.id.btn_disband);
		// Starts disabled because the password field is empty. The watcher bound later in
		// bindListeners enables it.
		setDisbandEnabled(false);
	}

	/**
	 * Stops UDP before the token changes and restarts it after the token is saved, so the restart
	 * sees the original company id. Role id and rights are reset to zero. Event type 601 with flag
	 * true is posted before the screen closes. Errors are only logged, so on failure the screen
	 * stays open.
	 */
	private void switchToOriginalCompany() {
		try {
			UdpUtil.getInstance().stop();
			this.loginToken.setCompanyId(this.loginToken.getOriginalCompanyId());
			this.loginToken.setRoleId(0L);
			this.loginToken.setRoleRight(0);
			AppSession.saveLoginToken(this.loginToken);
			UdpUtil.getInstance().startIfLoggedIn();
			DataSyncEvent event = new DataSyncEvent();
			event.setFlag(true);
			event.setType(601);
			EventBus.getDefault().post(event);
			finish();
		} catch (Exception e) {
			NetworkErrors.logException(e);
		}
	}

	private void bindListeners() {
		this.passwordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The button is enabled exactly while the field is non-empty. For example, typing
				// one character enables it, and deleting that character disables it again.
				SettingsDisbandActivity.this.setDisbandEnabled(s.length() > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		this.disbandButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					SettingsDisbandActivity.this.disband();
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_disband);
		try {
			initViews();
			bindListeners();
		} catch (Exception e) {
			NetworkErrors.logException(e);
		}
	}

	/**
	 * Besides setting the enabled flag, this swaps the look: the red drawable when enabled, light
	 * grey when disabled. Exceptions here are swallowed.
	 */
	private void setDisbandEnabled(boolean enabled) {
		try {
			this.disbandButton.setEnabled(enabled);
			if (enabled) {
				this.disbandButton.setBackgroundResource(R.drawable.bg_button_red);
			} else {
				this.disbandButton.setBackgroundColor(Color.LTGRAY);
			}
		} catch (Exception e) {
		}
	}

	private void hideKeyboard(EditText e) {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(e.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
