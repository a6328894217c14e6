/*
 * Static helpers that open a configuration editor activity with two extras: the boolean
 * "config_edit_mode" and "config_edit_data", which holds either a long id or a Serializable
 * object. FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the activity forward
 * instead of stacking a new one. Any failure is shown as a toast with the exception message and
 * logged.
 */
package com.obtanor.juhan.fragment.config;

import android.content.Context;
import android.content.Intent;

import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.sdk.xutil.ToastUtil;

import java.io.Serializable;

public class Navigator {
    public static void startActivityWithId(Context context,
                                           Class clazz,
                                           boolean isEdit,
                                           long id) {
        try {
            Intent intent = new Intent(context, clazz);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("config_edit_mode", isEdit);
            intent.putExtra("config_edit_data", id);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.show(context, e.getMessage());
            NetworkErrors.logException(e);
        }
    }

    /**
     * The data is cast to Serializable, so an object that does not implement it throws
     * ClassCastException, which is caught and reported as a toast; null passes the cast.
     */
    public static void startActivityWithData(Context context,
                                             Class clazz,
                                             boolean isEdit,
                                             Object data) {
        try {
            Intent intent = new Intent(context, clazz);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("config_edit_mode", isEdit);
            intent.putExtra("config_edit_data", (Serializable) data);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.show(context, e.getMessage());
            NetworkErrors.logException(e);
        }
    }
}
