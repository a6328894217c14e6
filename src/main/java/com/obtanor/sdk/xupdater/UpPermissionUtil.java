/*
 * Checks runtime permissions and, when some are missing, asks for them through a helper activity.
 * request stores the permission list and callback in one static instance and then starts
 * UpPermissionActivity. In onCreate the activity reports onGranted at once if every listed
 * permission is already held. Otherwise it asks with request code 1000, and in
 * onRequestPermissionsResult it re-checks the whole list to choose onGranted or onDenied before
 * finishing. There is only one static slot, so a second request made before the first activity
 * reads it replaces the list and callback that activity will use.
 */
package com.obtanor.sdk.xupdater;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.List;

public class UpPermissionUtil {

    /**
     * An empty list returns true. The loop stops at the first permission that is not granted.
     */
    public static boolean checkPermissions(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (!checkPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Keeps the permissions and callback in the static instance and starts UpPermissionActivity,
     * which asks for those not yet held and reports to the callback.
     */
    public static void request(Context context, List<String> permissions, PermissionCallback callback) {
        // A fresh instance is made on each call, so the callback from an earlier request is
        // dropped.
        instance = new UpPermissionUtil();
        instance.permissions = permissions;
        instance.callback = callback;
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as an application context,
        // start the activity.
        context.startActivity(new Intent(context, UpPermissionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * All state comes from the static instance, which request sets before this activity starts.
     */
    public static class UpPermissionActivity extends Activity {

        @Override
        protected void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            if (checkPermissions(this, instance.permissions)) {
                if (instance.callback != null) {
                    instance.callback.onGranted();
                }
                finish();
            } else {
                ActivityCompat.requestPermissions(this,
                        instance.permissions.toArray(new String[instance.permissions.size()]), 1000);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                               int[] grantResults) {
            if (requestCode == 1000) {
                // grantResults is not read. Each listed permission is checked again, so the result
                // is a grant only when all of them are held.
                boolean granted = checkPermissions(this, instance.permissions);
                if (granted) {
                    if (instance.callback != null) {
                        instance.callback.onGranted();
                    }
                } else {
                    if (instance.callback != null) {
                        instance.callback.onDenied();
                    }
                }

            } else {
                // A result for any other request code is reported as a denial.
                if (instance.callback != null) {
                    instance.callback.onDenied();
                }
            }
            finish();
        }
    }

    private PermissionCallback callback;
    private List<String> permissions;

    /**
     * Written by request and read by the activity, so request must run before the activity starts.
     */
    private static UpPermissionUtil instance;

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }
}
