/*
 * Screen for adding a department or, in edit mode, editing or deleting one. In edit mode,
 * loadDepartment fetches the record by id and fills the name and nick inputs. The save button and
 * the commit menu item call saveDepartment, and the delete menu item confirms before calling
 * deleteDepartment. Each request sends a CryptoUtil-encrypted JSON body, then decrypts the reply
 * into a CommonResponse, which counts as a success only when its flag is true and its code is
 * "200". After a successful save or delete, a DataSyncEvent goes out on the default EventBus and
 * the activity finishes.
 */
package com.obtanor.juhan.activity.config;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.obtanor.juhan.App;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.BaseActivity;
import com.obtanor.juhan.util.CryptoUtil;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.juhan.listener.eventbus.DataSyncEvent;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.model.ConfigRequest;
import com.obtanor.juhan.model.bean.ViewDepartment;
import com.obtanor.sdk.callback.ConfirmCallback;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.net.http.callback.JsonCallback;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xhttp.okgo.request.PostRequest;
import com.obtanor.sdk.xutil.ApiUrlBuilder;
import com.obtanor.sdk.xutil.DialogUtil;
import com.obtanor.sdk.xutil.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ConfigDepartmentActivity extends BaseActivity
{
	private Context activityContext=null;
	private EditText nameInput=null,nickInput=null;
	private Button saveButton=null;
	private MenuItem deleteMenuItem=null;
	
	/**
	 * Read from the intent once in onCreate. It decides the toolbar title, whether the delete menu
	 * exists, whether a load runs, and the code of the sync event.
	 */
	private boolean editMode=false;
	/**
	 * Stays 0 when adding. deleteDepartment uses it both for the own-department check and as the
	 * fallback id.
	 */
	private long departmentId=0;
	
	/**
	 * Holds the first record from the load reply and stays null until a load finds one.
	 * saveDepartment takes its id from here, so a save after a failed load sends no id.
	 */
	private ViewDepartment editingDepartment=null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config_department);

		try
		{
			activityContext=this;
			editMode=getIntent().getBooleanExtra("config_edit_mode",false);
			if(editMode)
				departmentId=getIntent().getLongExtra("config_edit_data",0);
			String title="添加部门";
			if(editMode)
				title="编辑部门";

			setupToolbarById(R.id.toolbar,title, true);

			// This must run before bindListeners and loadDepartment, because both use
			// saveButton and the inputs it looks up.
			initViews();

			bindListeners();

			if(editMode)
			{
				// 编辑模式
				loadDepartment();
			}

		}
		catch (Exception e)
		{
			// Any setup failure is only logged, leaving the screen open with whatever was
			// initialised.
			NetworkErrors.logException(e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		if(editMode)
		{
			getMenuInflater().inflate(R.menu.delete, menu);
			deleteMenuItem = menu.findItem(R.id.menu_action_delete);
			// Starts hidden. It becomes visible only when updateSaveButton or setSaveButtonBusy is
			// later called with an enabled state, for example when the load finishes.
			deleteMenuItem.setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if (id == android.R.id.home)
		{
			onBackPressed();
		}
		else if(id==R.id.menu_action_commit)
		{
			saveDepartment();
		}
		else if(id==R.id.menu_action_delete)
		{
			DialogUtil.showConfirmCancelDialog(this, true, getString(R.string.app_name), "删除操作无法撤销，确定删除该部门？", Color.RED, new ConfirmCallback()
				{
					@Override
					public void onConfirm()
					{
						deleteDepartment();
					}
				});
		}

		// Every item, handled or not, is also passed to the superclass.
		return super.onOptionsItemSelected(item);
	}

	private void loadDepartment()
	{
		// Disables saving and hides delete until the load reply or an error arrives.
		updateSaveButton(false,"正在加载...");

		try
		{
			ConfigRequest configRequest=new ConfigRequest();
			configRequest.setCompanyId(App.getLoginToken().getCompanyId());
			configRequest.setDepartmentId(departmentId);

			// The same encrypted string goes both into the URL built for the request code and into
			// the JSON body.
			String encryptData=CryptoUtil.encrypt(JSON.toJSONString(configRequest));
			final String requestCode="base.data.dept";
			PostRequest<String> request= (PostRequest<String>) HttpClient.post(ApiUrlBuilder.buildUrl(requestCode,encryptData))
				.upJson(encryptData);

			request.execute(new JsonCallback()
				{
					@Override
					public void onError(Response<String> response)
					{
						super.onError(response);

						updateSaveButton(true,null);

						NetworkErrors.handleResponse(activityContext, response,false);
					}

					@Override
					public void onSuccess(Response<String> response)
					{
						// The HTTP message acts as the failure marker and is cleared only when at
						// least one record is parsed. If that message is empty, a failed load
						// shows no toast.
						String errMessage=response.message();

						if(response.body()!=null)
						{
							// 返回了数据
							CommonResponse baseResponse=null;
							String encryptText=response.body();
							String decryptText= CryptoUtil.decrypt(encryptText);


							if(!TextUtils.isEmpty(decryptText))
								baseResponse=JSON.parseObject(decryptText,CommonResponse.class);

							if(baseResponse!=null)
							{
								if(baseResponse.isFlag())
								{
									if(baseResponse.getCode().equals("200"))
									{
										if(baseResponse.getResult()!=null)
										{
											// The untyped result is re-serialised and parsed as a
											// list, and only the first element is used.
											List<ViewDepartment> viewDepartments=JSON.parseArray(JSON.toJSONString(baseResponse.getResult()),ViewDepartment.class);
											if(viewDepartments!=null && viewDepartments.size()>0)
											{
												editingDepartment=viewDepartments.get(0);
												if(editingDepartment!=null)
												{
													nameInput.setText(editingDepartment.getName());
													nickInput.setText(editingDepartment.getNick());
												}

												errMessage=null;
											}
										}
									}
								}
							}
						}

						// A reply without a body fails the load too, and the button is enabled again.
						if(!TextUtils.isEmpty(errMessage))
							showToast("数据加载失败",Gravity.BOTTOM);

						updateSaveButton(true,null);
					}
				});
		}
		catch (Exception ex)
		{
			updateSaveButton(true,null);

			showToast("数据加载失败", Gravity.BOTTOM);

			// Besides the generic toast, the raw exception text is shown.
			ToastUtil.show(activityContext,ex.toString());
		}
	}

	private void postDataSyncEvent(String message,boolean isDelete)
	{
		try
		{
			DataSyncEvent<ViewDepartment> dataSyncEvent=new DataSyncEvent<>();
			// The code records the kind of change: 3 for a delete, 2 for an edit save, 1 for an
			// add.
			dataSyncEvent.setType(401);
			if(isDelete)
				dataSyncEvent.setCode(3);
			else
				dataSyncEvent.setCode(editMode?2:1);
			dataSyncEvent.setFlag(true);
			dataSyncEvent.setMessage(message);

			EventBus.getDefault().post(dataSyncEvent);
		}
		catch (Exception exf)
		{
			NetworkErrors.logException(exf);
		}
	}

	private void initViews()
	{
		saveButton=findViewById(R.id.btn_save);

		nameInput=findViewById(R.id.dept_name);
		nickInput=findViewById(R.id.dept_nick);
	}

	private void saveDepartment()
	{
		// Both fields are trimmed, so input made only of spaces counts as empty. The name is
		// checked first, and each empty field stops the save with its own toast.
		String name= nameInput.getText().toString().trim();
		String nick= nickInput.getText().toString().trim();
		if(TextUtils.isEmpty(name))
		{
			showToast("请填写部门名称", Gravity.CENTER);
			return;
		}

		if(TextUtils.isEmpty(nick))
		{
			showToast("请填写部门简称", Gravity.CENTER);
			return;
		}

		try
		{
			// With isLoading true the button is forced disabled and shows the saving text, which
			// blocks a second submit while the request runs.
			setSaveButtonBusy(false, true);

			ViewDepartment d=new ViewDepartment();
			d.setCompanyId(loginToken.getCompanyId());
			// When adding, or when editing but the load never found a record, the record is sent
			// without an id.
			if(editMode && editingDepartment!=null)
				d.setId(editingDepartment.getId());
			d.setName(name);
			d.setNick(nick);

			String encryptData= CryptoUtil.encrypt(JSON.toJSONString(d));
			final String requestCode="biz.config.dept";
			PostRequest<String> request= (PostRequest<String>) HttpClient.post(ApiUrlBuilder.buildUrl(requestCode,encryptData))
				.upJson(encryptData);

			request.execute(new JsonCallback()
				{
					@Override
					public void onError(Response<String> response)
					{
						super.onError(response);

						setSaveButtonBusy(true, false);

						NetworkErrors.handleResponse(ConfigDepartmentActivity.this, response,false, Gravity.CENTER);
					}

					@Override
					public void onSuccess(Response<String> response)
					{
						// This default message survives when the flag is true but the code is not
						// "200". The server message replaces it only when the flag is false.
						String errMessage="操作失败";
						boolean isSuccess=false;

						if(!TextUtils.isEmpty(response.body()))
						{
							String encryptText=response.body();
							String decryptText= CryptoUtil.decrypt(encryptText);

							if(!TextUtils.isEmpty(decryptText))
							{
								CommonResponse baseResponse = JSON.parseObject(decryptText, CommonResponse.class);
								if(baseResponse!=null)
								{
									if(baseResponse.isFlag())
									{
										if(baseResponse.getCode().equals("200"))
										{
											isSuccess=true;
										}
									}
									else
									{
										errMessage=baseResponse.getMessage();
									}
								}
							}
						}

						// On success the button stays disabled because the activity is about to
						// finish. On failure it is re-enabled for another try.
						setSaveButtonBusy(!isSuccess,false);

						if(isSuccess)
						{
							showToast("操作成功",Gravity.CENTER);

							// The trimmed name captured before the request becomes the event
							// message.
							postDataSyncEvent(name,false);

							finish();
						}
						else
						{
							showConfirmDialog(null, errMessage, null);
						}
					}
				});
		}
		catch (Exception e)
		{
			setSaveButtonBusy(true, false);

			// The button is restored before rethrowing. The click listener in bindListeners
			// catches and logs the exception, but the menu path in onOptionsItemSelected does not
			// catch it.
			throw e;
		}
	}

	private void bindListeners()
	{
		saveButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					try
					{
						saveDepartment();
					}
					catch (Exception e)
					{
						NetworkErrors.logException(e);
					}
				}
			});
	}

	/**
	 * The state argument is ignored while loading: a call with state true and isLoading true still
	 * disables the button. Any exception from the views is swallowed.
	 */
	private void setSaveButtonBusy(boolean state,boolean isLoading)
	{
		if(isLoading)
			state=false;

		try
		{
			saveButton.setEnabled(state);
			saveButton.setText(isLoading?"正在保存...":"保存");

			if(deleteMenuItem!=null)
				deleteMenuItem.setVisible(state);

			if(state)
				saveButton.setBackgroundResource(R.drawable.bg_button_accent);
			else
				saveButton.setBackgroundColor(Color.LTGRAY);
		}
		catch (Exception e)
		{}
	}

	/**
	 * An empty or null text falls back to the default save label, as the enabling calls after a
	 * load do.
	 */
	private void updateSaveButton(boolean state,String text)
	{
		saveButton.setEnabled(state);
		saveButton.setText(TextUtils.isEmpty(text)?"保存":text);
		if(deleteMenuItem!=null)
			deleteMenuItem.setVisible(state);

		if(state)
			saveButton.setBackgroundResource(R.drawable.bg_button_accent);
		else
			saveButton.setBackgroundColor(Color.LTGRAY);
	}

	private void deleteDepartment()
	{
		try
		{
			// The intent id, not the loaded record, is compared with the logged-in user's
			// department. A match refuses the delete without any request.
			if(departmentId==loginToken.getDeptId())
				showToast("禁止删除当前用户的部门", Gravity.CENTER);
			else
			{
				setSaveButtonBusy(false, false);

				ViewDepartment d=new ViewDepartment();
				d.setCompanyId(loginToken.getCompanyId());
				// Falls back to the intent id when the load did not produce a record, so a delete
				// can still be sent.
				if(editingDepartment!=null)
					d.setId(editingDepartment.getId());
				else
					d.setId(departmentId);
				// Same request code as a save. Only the delete flag and the missing name and nick
				// distinguish this request.
				d.setDeleteMode(true);

				String encryptData=CryptoUtil.encrypt(JSON.toJSONString(d));
				final String requestCode="biz.config.dept";
				PostRequest<String> request= (PostRequest<String>) HttpClient.post(ApiUrlBuilder.buildUrl(requestCode,encryptData))
					.upJson(encryptData);

				request.execute(new JsonCallback()
					{
						@Override
						public void onError(Response<String> response)
						{
							super.onError(response);

							setSaveButtonBusy(true, false);

							NetworkErrors.handleResponse(ConfigDepartmentActivity.this, response,false, Gravity.CENTER);
						}

						@Override
						public void onSuccess(Response<String> response)
						{
							String errMessage="删除失败";
							boolean isSuccess=false;

							if(!TextUtils.isEmpty(response.body()))
							{
								String encryptText=response.body();
								String decryptText= CryptoUtil.decrypt(encryptText);

								if(!TextUtils.isEmpty(decryptText))
								{
									CommonResponse baseResponse = JSON.parseObject(decryptText, CommonResponse.class);
									if(baseResponse!=null)
									{
										if(baseResponse.isFlag())
										{
											if(baseResponse.getCode().equals("200"))
											{
												isSuccess=true;
											}
										}
										else
										{
											errMessage=baseResponse.getMessage();
										}
									}
								}
							}

							// Unlike a save, the button is re-enabled whatever the outcome, before
							// the toast or dialog.
							setSaveButtonBusy(true,false);

							if(isSuccess)
							{
								showToast("删除成功",Gravity.CENTER);

								// A delete event carries no message, only code 3.
								postDataSyncEvent(null,true);

								finish();
							}
							else
							{
								showConfirmDialog(null, errMessage, null);
							}
						}
					});
			}
		}
		catch(Exception ex)
		{
			// Failures while building the request are logged and the button is restored. Unlike a
			// save, nothing is shown to the user.
			setSaveButtonBusy(true,false);

			NetworkErrors.logException(ex);
		}
	}
}
