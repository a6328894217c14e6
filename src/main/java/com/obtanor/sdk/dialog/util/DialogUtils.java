/*
 * Applies a DialogConfig to either its AlertDialog or its plain Dialog. When both are set, the
 * AlertDialog wins in applyCancelable and showDialog. resolveContext swaps in the application
 * context when there is none or the activity is destroyed. showDialog does not show anything: it
 * styles the AlertDialog's buttons, or sizes and positions the plain dialog's window. showSafely
 * is what calls show.
 */
package com.obtanor.sdk.dialog.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.obtanor.sdk.dialog.ui.AppContextHolder;
import com.obtanor.sdk.xdialog.dialogui.bean.DialogConfig;

public class DialogUtils {

    /**
     * Any exception from show is caught and dropped, so the caller cannot tell whether the dialog
     * appeared.
     */
    public static void showSafely(Dialog dialog) {
        if (dialog != null) {
            try {
                dialog.show();
            } catch (Exception ignore) {

            }
        }
    }

    public static DialogConfig applyCancelable(DialogConfig config) {
        if (config.alertDialog != null) {
            config.alertDialog.setCancelable(config.isCancelable);
            config.alertDialog.setCanceledOnTouchOutside(config.canceledOnTouchOutside);
        } else if (config.dialog != null) {
            config.dialog.setCancelable(config.isCancelable);
            config.dialog.setCanceledOnTouchOutside(config.canceledOnTouchOutside);
        }
        return config;
    }

    public static void showDialog(DialogConfig config) {
        if (config.alertDialog != null) {
            styleButtons(config);
        } else {
            configureWindow(config.context, config.dialog, config.height, config);
        }
    }

    public static void styleButtons(DialogConfig config) {
        Button positiveButton = config.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button negativeButton = config.alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button neutralButton = config.alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        // Sizes and colours are applied only when both positive and negative buttons exist;
        // getButton returns null before the dialog is created.
        if (positiveButton != null && negativeButton != null) {
            positiveButton.setTextSize(config.textSize);
            negativeButton.setTextSize(config.textSize);
            neutralButton.setTextSize(config.textSize);

            if (config.positiveColor != 0) {
                // The colours are resource ids resolved through the application context, not ARGB
                // values.
                positiveButton.setTextColor(resolveColor(null, config.positiveColor));
            }
            if (config.negativeColor != 0) {
                negativeButton.setTextColor(resolveColor(null, config.negativeColor));
            }
            if (config.neutralColor != 0) {
                neutralButton.setTextColor(resolveColor(null, config.neutralColor));
            }
        }

        config.alertDialog.getWindow().setGravity(config.gravity);
    }

    public static DialogConfig resolveContext(DialogConfig config) {
        if (config.context == null) {
            config.context = AppContextHolder.appContext;
        } else if (config.context instanceof Activity) {
            Activity act = (Activity) config.context;
            boolean isDestroyed = false;
            // isDestroyed is read only on API 17 and up; on older versions the activity counts as
            // alive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                isDestroyed = act.isDestroyed();
            }
            if (isDestroyed) {
                config.context = AppContextHolder.appContext;
            }
        }
        return config;
    }

    public static int resolveColor(Context context, int id) {
        Context c = context == null ? AppContextHolder.appContext : context;
        // id must be a colour resource id, not a colour value.
        return c.getResources().getColor(id);
    }

    public static void configureWindow(Context context, Dialog dialog, int height, DialogConfig config) {
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(config.gravity);

        WindowManager.LayoutParams lp = window.getAttributes();

        int[] screenInfo = new int[2];
        screenInfo[0] = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        // The height cap is 90% of the display; e.g. 2000 gives 1800.
        screenInfo[1] = (int) (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() * 0.9);

        // A widthMode of 2 wraps the content; any other value gives 94% of the width, e.g. 1080
        // gives 1015.
        if (config.widthMode != 2) {
            lp.width = (int) (screenInfo[0] * 0.94);
        } else {
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The window wraps its content unless the requested height exceeds the cap; e.g. height
        // 1900 with a cap of 1800 gives 1800.
        if (height > screenInfo[1]) {
            lp.height = screenInfo[1];
        }

        if (context instanceof Activity) {
            Activity act = (Activity) context;
            boolean isDestroyed = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                isDestroyed = act.isDestroyed();
            }
        } else {
            // A non-activity context, such as the application context from resolveContext, gets
            // the TYPE_TOAST window type.
            lp.type = WindowManager.LayoutParams.TYPE_TOAST;
        }

        // Pushes the edited attributes to the window.
        dialog.onWindowAttributesChanged(lp);
    }

    public static int dpToPx(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest: 10dp at density 2.75 gives 27.5 + 0.5 =
        // 28.
        return (int) (dp * scale + 0.5f);
    }
}
