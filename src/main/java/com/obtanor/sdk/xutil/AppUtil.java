/*
 * Supplies app and device identity plus install helpers. It keeps a per-installation id in a file
 * under the app's files directory, cached in a static field after the first read. It also builds a
 * device id by hashing Build fields and looks up the package's version name or code. installApk
 * starts the package installer through a FileProvider content URI on Android N and later, or a
 * file URI before that. A missing file or a failure is reported with a toast instead of being
 * thrown.
 */
package com.obtanor.sdk.xutil;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.core.content.FileProvider;

import com.obtanor.sdk.crypto.PasswordHasher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.UUID;

public class AppUtil {

    /**
     * The cache is filled once by getInstallationId. The method is synchronized so two first calls
     * cannot both write the file.
     */
    private static String installationId;

    public synchronized static String getInstallationId(Context context) {
        if (TextUtils.isEmpty(installationId)) {
            try {
                File file = new File(context.getFilesDir(), "INSTALLATION");
                // The first call on a fresh install writes a new random id. Later calls, including
                // after a restart, read the same file, so the id stays stable for as long as the
                // file exists.
                if (!file.exists()) {
                    writeInstallationFile(file);
                }
                installationId = readInstallationFile(file);
            } catch (Exception e) {
                // Any I/O failure is rethrown unchecked, so callers see a RuntimeException rather
                // than an IOException.
                throw new RuntimeException(e);
            }
        }
        return installationId;
    }

    private static void writeInstallationFile(File installation)
            throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        // A UUID string is 36 characters with 4 dashes, so the stored id is 32 hex characters.
        String id = UUID.randomUUID().toString().replace("-", "");
        out.write(id.getBytes());
        out.close();
    }

    private static String getBuildInfo() {
        return Build.BOARD + Build.BRAND + Build.CPU_ABI + Build.DEVICE
                + Build.DISPLAY + Build.HARDWARE + Build.HOST + Build.ID
                + Build.MANUFACTURER + Build.PRODUCT + Build.TIME;
    }

    private static String readInstallationFile(File installation)
            throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "rw");
        // The buffer is sized from the file length, so the whole file is read as the id.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    public static String getDeviceId() {
        // Each length mod 10 adds one digit: a 7-character BRAND adds "7" and a 12-character BOARD
        // adds "2". Build.TIME is then appended as a number.
        String deviceInfo = ""
                + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10
                + Build.DISPLAY.length() % 10 + Build.FINGERPRINT.length() % 10
                + Build.HARDWARE.length() % 10 + Build.HOST.length() % 10
                + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10
                + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10
                + Build.TIME;
        try {
            // SERIAL is read by reflection. If the lookup, the read or the toString call throws,
            // the concatenated build info is appended instead.
            Field f = Build.class.getField("SERIAL");
            deviceInfo += f.get(null).toString();
        } catch (Exception e) {
            deviceInfo += getBuildInfo();
        }
        // The combined string goes to PasswordHasher.hash, and its result is returned.
        return PasswordHasher.hash(deviceInfo);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersion(Context context, boolean isVersionName) {
        String version = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
            // The versionName is replaced by versionCode unless isVersionName is true. If the
            // package is not found, the result is an empty string.
            if (!isVersionName) {
                version = String.valueOf(packageInfo.versionCode);
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return version;
    }

    public static void installApk(Context context, String filePath) {
        try {
            final File file = new File(filePath);
            if (!file.exists()) {
                ToastUtil.show(context, "安装包不存在或已被删除", Gravity.CENTER);
                return;
            }
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            // 由于没有在Activity环境下启动Activity,设置下面的标签
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority is the package name plus ".fileProvider", and it must match a
                // FileProvider declared in the manifest. The read-URI grant lets the installer
                // open the content URI.
                Uri uri = FileProvider.getUriForFile(context, getPackageName(context) + ".fileProvider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // Any exception raised while building or starting the intent, such as FileProvider
            // rejecting the path, becomes a toast.
            ToastUtil.show(context, "安装失败：\n" + e.getMessage());
        }
    }
}
