/*
 * Builds and shows one AlertDialog with a title, a message, and confirm and cancel buttons. Button
 * clicks are forwarded to callbacks held on the helper. After show, it recolours the buttons and
 * restyles the message text, using reflection to reach the message view. The dialog field is set
 * on the first successful show and nothing here clears it, so later show calls do nothing.
 */
package com.obtanor.sdk.dialog.alert;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.lang.reflect.Field;

public class AlertDialogHelper {
    /**
     * Set once by show; while non-null, show returns without building anything.
     */
    private AlertDialog dialog;
    private ConfirmCallback confirmListener;
    private CancelCallback cancelListener;

    public void setConfirmListener(ConfirmCallback listener) {
        confirmListener = listener;
    }

    public void show(Context context, boolean cancelable, final String title, final CharSequence message, final int textSize, final int messageColor, final String confirmText, final int confirmColor, final String cancelText, final int cancelColor) {
        // A null context, or a dialog already made, makes the whole call a no-op.
        if (context != null && dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(cancelable);
            // 标题
            builder.setTitle(TextUtils.isEmpty(title) ? "" : title);
            // 内容
            builder.setMessage(message);
            // 确定
            builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The listener is read at click time, so it can be set after show.
                    if (confirmListener != null) {
                        confirmListener.onConfirmClick(dialog);
                    }
                }
            });
            // 取消
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (cancelListener != null) {
                        cancelListener.onCancelClick(dialog);
                    }
                }
            });
            dialog = builder.create();
            // The buttons and message view exist only once the dialog is shown, so styling must
            // come after this.
            dialog.show();
            // 内容大小、颜色
            applyTextStyle(textSize, messageColor, confirmColor, cancelColor);
        }
    }

    /**
     * A zero confirmColor keeps the theme colour. Otherwise the negative button uses cancelColor or
     * grey when 0, the message size is textSize or 14sp when 0 or less, and the message colour is
     * messageColor or grey when 0.
     */
    private void applyTextStyle(int textSize, int messageColor, int confirmColor, int cancelColor) {
        final String grey = "#9A9A9A";

        // The positive colour is skipped when 0, but the negative button always gets either
        // cancelColor or grey.
        if (confirmColor != 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(confirmColor);
        }
        if (cancelColor == 0) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor(grey));
        } else {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(cancelColor);
        }
        try {
            // The private controller field and its message TextView are read by reflection. If
            // either field is not found, the exception is swallowed and the message keeps its
            // theme style, while the button colours set above stay applied.
            Field mField = AlertDialog.class.getDeclaredField("mAlert");
            mField.setAccessible(true);
            Object mAlertController = mField.get(dialog);
            Field messageField = mAlertController.getClass().getDeclaredField("mMessageView");
            messageField.setAccessible(true);
            TextView mMessageView = (TextView) messageField.get(mAlertController);
            //信息区域字体大小
            mMessageView.setTextSize(textSize > 0 ? textSize : 14);
            //信息区域字体颜色
            mMessageView.setTextColor(messageColor != 0 ? messageColor : Color.parseColor(grey));
        } catch (IllegalAccessException e) {
            e.toString();
        } catch (NoSuchFieldException e) {
            e.toString();
        }
    }

    public interface CancelCallback {
        void onCancelClick(DialogInterface dialog);
    }

    public interface ConfirmCallback {
        void onConfirmClick(DialogInterface dialog);
    }


}
