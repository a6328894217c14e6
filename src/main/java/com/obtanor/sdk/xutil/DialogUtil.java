/*
 * Static helpers that show confirmation and message dialogs: four build a platform AlertDialog,
 * one uses the SDK's MessageDialog, and one shows a CommonDialogFragment through the activity's
 * fragment manager. In the AlertDialog and MessageDialog helpers, a null or empty button text
 * falls back to the SDK's ok or cancel string; the fragment helper passes its texts on as given. A
 * positive click runs the callback first and then dismisses the dialog. In the AlertDialog
 * helpers, button colors are set only after the dialog is shown.
 */
package com.obtanor.sdk.xutil;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.obtanor.sdk.R;
import com.obtanor.sdk.callback.ConfirmCallback;
import com.obtanor.sdk.dialog.fragment.CommonDialogFragment;
import com.obtanor.sdk.dialog.message.MessageDialog;

public class DialogUtil {

	/**
	 * 显示简单对话框(单个确认按钮)
	 * 
	 * @param context
	 * @param cancelable
	 * @param title
	 * @param message
	 * @param okText   确认按钮文本
	 * @param okTextColor 0:默认颜色,其它优先
	 * @param callback	确定后回调
	 */
	public static void showConfirmDialog(Context context, boolean cancelable,CharSequence title,
			CharSequence message,String okText,int okTextColor,final ConfirmCallback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A null or empty title is never handed to the builder, so the title stays unset.
		if(!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder
		        .setCancelable(cancelable)
		        .setMessage(message)
		        .setPositiveButton(TextUtils.isEmpty(okText)?context.getString(R.string.btn_ok):okText,
						new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	if(callback!=null) {
		            		callback.onConfirm();
		            	}
		                dialog.dismiss();
		            }
		        }).create();
		AlertDialog dialog = builder.show();
		if(okTextColor!=0) {
			// okTextColor is a color value, not a resource id, and 0 keeps the theme color, so
			// fully transparent black cannot be chosen. The button is looked up after show()
			// because the dialog's buttons are set up when it is shown.
			Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			btn.setTextColor(okTextColor);
		}
	}
	
	/**
	 * 显示简单对话框(确认,取消按钮)
	 * 
	 * @param context
	 * @param cancelable
	 * @param title
	 * @param message
	 * @param okTextColor 0:默认颜色,其它优先
	 * @param callback	确定后回调
	 */
	public static void showConfirmCancelDialog(Context context, boolean cancelable,CharSequence title,
			CharSequence message,int okTextColor,final ConfirmCallback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if(!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		AlertDialog alertDialog = builder
				.setCancelable(cancelable)
				.setMessage(message)
				.setNegativeButton(context.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// cancel() is used instead of dismiss(), so a cancel listener on the
						// dialog would also fire; no callback runs for this button.
						dialog.cancel();
					}
				})
				.setPositiveButton(context.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// When callback is null, the button only closes the dialog.
						if(callback!=null) {
							callback.onConfirm();
						}
						dialog.dismiss();
					}
				}).create();
		
		alertDialog.show();
		
		Button btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		// The negative button always gets the SDK's btnNegativeColor here; only the positive color
		// can be chosen by the caller.
		btnNegative.setTextColor(ResourceUtil.getColor(context, R.color.btnNegativeColor));
		if(okTextColor!=0) {
			Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			btnPositive.setTextColor(okTextColor);
		}
	}

	/**
	 * 显示双按钮 回调一个属于确定回调
	 *  @param context
	 *  @param cancelable
	 * @param title
	 * @param message
	 * @param okText   确认按钮文本
	 * @param cancelText 取消按钮文本
	 * @param okTextColor 0:默认颜色,其它优先
	 * @param cancelTextColor 0:默认颜色,其它优先
	 * @param callback
	 */
	public static void showDualButtonDialog(Context context,boolean cancelable,
											CharSequence title,
											CharSequence message,
											String okText,
											String cancelText,
											int okTextColor,
											int cancelTextColor,
											final ConfirmCallback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if(!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setMessage(message)
				.setCancelable(cancelable)
				.setNegativeButton(
						TextUtils.isEmpty(cancelText)?
								context.getString(R.string.btn_cancel):cancelText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).setPositiveButton(TextUtils.isEmpty(okText)?context.getString(R.string.btn_ok):okText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(callback!=null) {
							callback.onConfirm();
						}
						dialog.dismiss();
					}
				}).create();
		AlertDialog dialog = builder.show();
		if(okTextColor!=0) {
			Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			btn.setTextColor(okTextColor);
		}
		Button btnCancel=dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		// A cancelTextColor of 0 falls back to btnNegativeColor, and any other value is used
		// directly as the color, for example 0xFF888888 for opaque grey.
		btnCancel.setTextColor(cancelTextColor==0?ResourceUtil.getColor(context, R.color.btnNegativeColor):cancelTextColor);

	}
	
	/**
	 * 显示双按钮 分别回调确认与取消
	 *  @param context
	 *  @param cancelable
	 * @param title
	 * @param message
	 * @param okText   确认按钮文本
	 * @param cancelText 取消按钮文本
	 * @param okTextColor 0:默认颜色,其它优先
	 * @param cancelTextColor 0:默认颜色,其它优先
	 * @param okCallback  确认回调
	 * @param cancelCallback  取消回调
	 */
	public static void showDualCallbackDialog(Context context,boolean cancelable,
											  CharSequence title,
											  CharSequence message,
											  String okText,
											  String cancelText,
											  int okTextColor,
											  int cancelTextColor,
											  final ConfirmCallback okCallback,
											  final ConfirmCallback cancelCallback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if(!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setMessage(message)
				.setCancelable(cancelable)
				.setNegativeButton(
						TextUtils.isEmpty(cancelText)?
								context.getString(R.string.btn_cancel):cancelText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Unlike showDualButtonDialog, the cancel button runs its own callback
						// through onConfirm before cancelling. Closing the dialog with back or an
						// outside touch does not go through this listener, so cancelCallback runs
						// only when the button itself is pressed.
						if (cancelCallback != null) {
							cancelCallback.onConfirm();
						}
						dialog.cancel();
					}
				}).setPositiveButton(TextUtils.isEmpty(okText)?context.getString(R.string.btn_ok):okText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (okCallback != null) {
							okCallback.onConfirm();
						}
						dialog.dismiss();
					}
				}).create();
		AlertDialog dialog = builder.show();
		if(okTextColor!=0) {
			Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			btn.setTextColor(okTextColor);
		}
		Button btnCancel=dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		btnCancel.setTextColor(cancelTextColor==0?ResourceUtil.getColor(context, R.color.btnNegativeColor):cancelTextColor);

	}
	
	/**
	 * 显示一个消息提示框
	 * @param context
	 * @param title 标题
	 * @param message 主要消息
	 */
	public static void showMessageDialog(Context context,String title,CharSequence message,
			int messageColor,String okText,final ConfirmCallback callback) {
		//为空时使用默认文本
		if(TextUtils.isEmpty(okText)) {
			// okText is replaced only in this local parameter, so the MessageDialog always
			// receives a non-empty button label.
			okText = context.getString(R.string.btn_ok);
		}
		
		MessageDialog mMsgDialog = new MessageDialog(context);
		mMsgDialog.setMessageColor(messageColor);
		mMsgDialog.setCancelOnTouchOutside(true);
		mMsgDialog.setTitle(title);
		mMsgDialog.setMessage(message);
		mMsgDialog.setPositiveButton(okText, new MessageDialog.OnButtonClickListener() {
			
			@Override
			public void onClick(MessageDialog msgDialog) {
				if(callback!=null) {
					callback.onConfirm();
				}
				msgDialog.dismiss();
			}
		});
		mMsgDialog.setCancelable(false);
		mMsgDialog.show();
	}


	/**
	 * 基于FragmentActivity的双按钮dialog
	 * @param context
	 * @param cancelable 是否取消
	 * @param title
	 * @param message
	 * @param titleColor
	 * @param messageColor
	 * @param btnNegColor
	 * @param btnPosColor
	 * @param cancelText
	 * @param okText
	 * @param callback
	 */

	public static void showFragmentDialog(FragmentActivity context,boolean cancelable,
										  String title,String message,
										  int titleColor,
										  int messageColor,
										  int btnNegColor,
										  int btnPosColor,
										  String cancelText,
										  String okText,
										  final CommonDialogFragment.PositiveClickListener callback) {

		CommonDialogFragment dialog = CommonDialogFragment.createWithDefaultTag(context);
    	dialog.setTitle(title,titleColor);
    	dialog.setMessage(message,messageColor);
    	dialog.setNegativeColor(btnNegColor);
    	dialog.setPositiveColor(btnPosColor);
    	dialog.setNegativeButton(cancelText, new CommonDialogFragment.NegativeClickListener() {

			@Override
			public void onClick(Dialog d) {
				d.dismiss();
			}
		});
    	// The caller's listener is passed on unchanged; no null check or fallback text is applied,
    	// so cancelText and okText reach the fragment exactly as given.
    	dialog.setPositiveButton(okText, callback);

    	if(cancelable) {
    		dialog.setCancelListener(new DialogInterface.OnCancelListener() {
    			
    			@Override
    			public void onCancel(DialogInterface dialog) {
    				dialog.cancel();
    			}
    		});
    	}
    	// The activity's simple class name is used as the fragment tag, so dialogs shown from the
    	// same activity class share one tag.
    	dialog.show(context.getSupportFragmentManager(),context.getClass().getSimpleName());
	}
	
}
