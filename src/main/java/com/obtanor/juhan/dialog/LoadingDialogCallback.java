/*
 * Wraps a JSON request in a blocking spinner with no title, which a touch outside it cannot close.
 * The spinner's message and its type-2 variant are chosen once, at construction. For type 2,
 * onStart also makes the window slightly transparent without dimming what is behind it.
 */
package com.obtanor.juhan.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.obtanor.juhan.R;
import com.obtanor.sdk.net.http.callback.JsonCallback;
import com.obtanor.sdk.xhttp.okgo.request.base.Request;
import com.obtanor.sdk.xutil.ToastUtil;

/**
 * JSON callback that owns a progress dialog: built in the constructor, shown by onStart(request),
 * dismissed by onFinish().
 */
public abstract class LoadingDialogCallback extends JsonCallback {
    private Context context;
    private int loadingType;
    private ProgressDialog progressDialog;

    public LoadingDialogCallback(Context context, int type, String... messages) {
        this.context = context;
        this.loadingType = type;
        // The field is still null during construction, so this branch always runs and a new dialog
        // is built.
        if (this.progressDialog == null || !this.progressDialog.isShowing()) {
            if (type == 2) {
                this.progressDialog = new ProgressDialog(this.context, 2);
            } else {
                this.progressDialog = new ProgressDialog(this.context);
            }
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.progressDialog.setCanceledOnTouchOutside(false);
            String message = this.context.getResources().getString(R.string.load_loading);
            // A custom message is used only when exactly one is passed: no varargs or two strings
            // both keep the load_loading text.
            if (messages != null && messages.length == 1) {
                message = messages[0];
            }
            this.progressDialog.setMessage(message);
        }
    }

    @Override
    public void onStart(Request<String, ? extends Request> request) {
        ProgressDialog dialog = this.progressDialog;
        if (dialog != null && !dialog.isShowing()) {
            try {
                // Nothing is shown for a null context or a finishing activity; a context that is
                // not a FragmentActivity throws on the cast, and the empty catch skips showing.
                if (this.context == null) {
                    return;
                }
                if (!((FragmentActivity) this.context).isFinishing()) {
                    this.progressDialog.show();
                    if (this.loadingType == 2) {
                        WindowManager.LayoutParams attributes = this.progressDialog.getWindow().getAttributes();
                        attributes.alpha = 0.85f;
                        attributes.dimAmount = 0.0f;
                        this.progressDialog.getWindow().setAttributes(attributes);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onFinish() {
        try {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        } catch (Exception e) {
            // If dismissing throws, the load_timeout string is shown as a toast instead.
            ToastUtil.show(this.context, this.context.getResources().getString(R.string.load_timeout));
        }
    }
}
