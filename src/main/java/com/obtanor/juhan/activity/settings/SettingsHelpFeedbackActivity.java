/*
 * Collects a feedback report and sends it to the server. A report holds one or more checked
 * category labels, a description of at least 10 trimmed characters, and optional images. commit,
 * reachable from both the button and the menu item, validates the form, compresses the picked
 * images and passes a request to uploadImagesAndSubmit. When there are images, they are encrypted
 * and uploaded first, and the returned file ids are attached. submitFeedbackRequest then encrypts
 * and posts the request, and a successful reply shows a thank-you dialog that closes the screen.
 */
package com.obtanor.juhan.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSON;
import com.google.android.material.textfield.TextInputEditText;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.BaseActivity;
import com.obtanor.juhan.config.AppGlobals;
import com.obtanor.juhan.dialog.LoadingDialogCallback;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.model.FeedbackRequest;
import com.obtanor.juhan.model.FileResponse;
import com.obtanor.juhan.sheet.widget.mediapicker.MyMediaPicker;
import com.obtanor.juhan.util.CryptoUtil;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.sdk.callback.ConfirmCallback;
import com.obtanor.sdk.compress.ImageCompressor;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xhttp.okgo.request.PostRequest;
import com.obtanor.sdk.xutil.ApiUrlBuilder;
import com.obtanor.sdk.xutil.DialogUtil;
import com.obtanor.sdk.xwidget.photopicker.entity.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingsHelpFeedbackActivity extends BaseActivity {
	private CheckBox abnormalCheck;
	private CheckBox adviceCheck;
	private TextInputEditText detailInput;
	private Button commitButton;
	private MyMediaPicker mediaPicker;
	private CheckBox otherCheck;

	/**
	 * Checks run in order: a category first, then the description length, and each failure has its
	 * own centered toast. For example, 9 characters after trimming is rejected and focus returns
	 * to the field.
	 */
	private void commit() {
		if (this.abnormalCheck.isChecked() || this.adviceCheck.isChecked() || this.otherCheck.isChecked()) {
			if (this.detailInput.getText().toString().trim().length() >= 10) {
				try {
					List<String> types = new ArrayList<>();
					if (this.abnormalCheck.isChecked()) {
						// The category values sent are the checkbox labels as displayed, in the
						// fixed order abnormal, advice, other.
						types.add(this.abnormalCheck.getText().toString());
					}
					if (this.adviceCheck.isChecked()) {
						types.add(this.adviceCheck.getText().toString());
					}
					if (this.otherCheck.isChecked()) {
						types.add(this.otherCheck.getText().toString());
					}
					// Stays null when nothing is selected, which uploadImagesAndSubmit treats as
					// having nothing to upload.
					List<File> files = null;
					List<MediaItem> list = this.mediaPicker.getSelectedList();
					if (list != null && list.size() > 0) {
						files = new ArrayList<>();
						for (MediaItem mediaItem : list) {
							File file = new File(mediaItem.path);
							// Each image is compressed separately. Only compressed files that
							// exist are kept, so a failed compression drops that image from the
							// upload.
							File compressed = new ImageCompressor(this).compress(file);
							if (compressed.exists()) {
								files.add(compressed);
							}
						}
					}
					uploadImagesAndSubmit(new FeedbackRequest(types, this.detailInput.getText().toString().trim()),
							files);
					return;
				} catch (Exception e) {
					showToast(e.toString());
					return;
				}
			}
			showToast("请输入不少于10个字的描述(不含首尾空格)", Gravity.CENTER);
			this.detailInput.requestFocus();
			return;
		}
		showToast("请选择你想反馈的问题类型", Gravity.CENTER);
	}

	private void initViews() {
		this.abnormalCheck = (CheckBox) findViewById(R.id.cb_abnormal);
		this.adviceCheck = (CheckBox) findViewById(R.id.cb_advice);
		this.otherCheck = (CheckBox) findViewById(R.id.cb_other);
		this.detailInput = (TextInputEditText) findViewById(R.id.txt_detail);
		this.commitButton = (Button) findViewById(R.id.feedback_btn_commit);
		try {
			this.mediaPicker = (MyMediaPicker) findViewById(R.id.img_picker);
			// A missing picker is skipped, and setup errors are only logged, so the rest of the
			// form is still wired up.
			if (this.mediaPicker != null) {
				this.mediaPicker.label.setVisibility(View.GONE);
				this.mediaPicker.setup(this, "", 20, -1, 4, 1, AppGlobals.mediaModeLocal, 4);
			}
		} catch (Exception e) {
			NetworkErrors.logException(e);
		}
		this.commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingsHelpFeedbackActivity.this.commit();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Accepts only results matching the picker's own request and result codes, and replaces
		// the picker's selection with the returned list.
		if (requestCode == this.mediaPicker.getRequestCode() && resultCode == this.mediaPicker.getResultCode()
				&& data != null) {
			this.mediaPicker.setSelectedList(data.getParcelableArrayListExtra("extra_media_selected"));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_help_feedback);
		try {
			setupToolbarById(R.id.toolbar, getString(R.string.settings_help_feedback));
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.commit, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Uses the same path as the button, so the validation in commit applies to both.
		if (item.getItemId() == R.id.menu_action_commit) {
			commit();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Without images, the request goes straight to submission. Otherwise the files are encrypted
	 * and uploaded as the MEDIA parameter, and submission happens from the upload callback.
	 */
	private void uploadImagesAndSubmit(final FeedbackRequest entity, List<File> files) {
		try {
			if (files == null || files.size() <= 0) {
				submitFeedbackRequest(entity);
				return;
			}
			List list = CryptoUtil.encryptFiles(files);
			((PostRequest) HttpClient
					.post(ApiUrlBuilder.buildUrl("files.upload", "files.upload"))
					.addFileParams("MEDIA", list))
							.execute(new LoadingDialogCallback(this, 3, getString(R.string.uploading_images)) {
								@Override
								public void onError(final Response<String> response) {
									super.onError(response);
									SettingsHelpFeedbackActivity.this.showResult(response);
								}

								@Override
								public void onSuccess(Response<String> response) {
									// fileIds stays null unless the body decodes into a non-empty
									// file list.
									List fileIds = null;
									List<FileResponse> list = null;
									// Submission continues only when the body is non-empty and
									// decrypts to non-empty text. Otherwise the callback ends
									// without sending the feedback.
									if (!TextUtils.isEmpty(response.body())) {
										String text = CryptoUtil.decrypt(response.body());
										if (!TextUtils.isEmpty(text)) {
											try {
												list = JSON.parseArray(text, FileResponse.class);
											} catch (Exception e) {
												// Not a file list: the server answered with an error response
												try {
													CommonResponse resp = JSON.parseObject(text, CommonResponse.class);
													if (resp != null) {
														if (!TextUtils.isEmpty(resp.getMessage())) {
															SettingsHelpFeedbackActivity.this
																	.showToast(resp.getMessage());
														} else if (!TextUtils.isEmpty(resp.getError())) {
															SettingsHelpFeedbackActivity.this
																	.showToast(resp.getError());
														}
													}
												} catch (Exception e2) {
													SettingsHelpFeedbackActivity.this.showToast(e2.toString());
												}
											}
											if (list != null && list.size() > 0) {
												fileIds = new ArrayList();
												for (FileResponse file : list) {
													// Only entries with flag true and code "200"
													// contribute ids. For example, three uploads with
													// one failure give two ids.
													if (file.isFlag() && file.getCode().equals("200")) {
														fileIds.add(file.getFileId());
													}
												}
											}
											// If a list came back but no entry passed, an empty id
											// list is still attached. If parsing failed, images
											// stay unset and the feedback is still submitted
											// without them.
											if (fileIds != null) {
												entity.setImages(fileIds);
											}
											SettingsHelpFeedbackActivity.this.submitFeedbackRequest(entity);
										}
									}
								}
							});
		} catch (Exception e) {
			NetworkErrors.logException(e);
			showToast(e.toString());
		}
	}

	private void submitFeedbackRequest(FeedbackRequest entity) {
		// The encrypted JSON is passed both to the URL builder and as the request body.
		String text = CryptoUtil.encrypt(JSON.toJSONString(entity));
		((PostRequest) HttpClient.post(ApiUrlBuilder.buildUrl("feedback.email", text)).upJson(text))
				.execute(new LoadingDialogCallback(this, 3, getString(R.string.load_commit)) {
					@Override
					public void onError(final Response<String> response) {
						super.onError(response);
						SettingsHelpFeedbackActivity.this.showResult(response);
					}

					@Override
					public void onSuccess(Response<String> response) {
						if (!TextUtils.isEmpty(response.body())) {
							String text = CryptoUtil.decrypt(response.body());
							if (!TextUtils.isEmpty(text)) {
								CommonResponse resp = JSON.parseObject(text, CommonResponse.class);
								// A missing or unsuccessful response gives the same generic
								// failure toast and keeps the screen open.
								if (resp == null || !resp.isFlag() || !resp.getCode().equals("200")) {
									SettingsHelpFeedbackActivity.this.showToast("反馈失败，请稍后重试");
								} else {
									// The dialog is posted to the UI thread, and the screen
									// finishes only when the user confirms it.
									SettingsHelpFeedbackActivity.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											DialogUtil.showMessageDialog(SettingsHelpFeedbackActivity.this, null,
													"谢谢你的建议，我们将持续为你改进。", 0, "", new ConfirmCallback() {
														@Override
														public void onConfirm() {
															SettingsHelpFeedbackActivity.this.finish();
														}
													});
										}
									});
								}
							}
						}
					}
				});
	}

	/**
	 * Shared error handler for both the upload and the submit request.
	 */
	private void showResult(Response<String> response) {
		NetworkErrors.handleResponse(this, response, true);
	}
}
