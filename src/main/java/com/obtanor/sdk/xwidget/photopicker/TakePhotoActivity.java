/*
 * Takes one photo by handing a FileProvider Uri to the device's camera app, asking for the camera
 * permission first when it is missing. The target path is chosen before the camera starts and kept
 * in the saved instance state, so a result that arrives after this activity was recreated can
 * still find the file. On return the file is checked and, when it has content, wrapped as one
 * image MediaItem in the result Intent. Every path through the flow ends in finish(), and any path
 * that never calls setResult leaves the result as RESULT_CANCELED.
 */
package com.obtanor.sdk.xwidget.photopicker;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.obtanor.sdk.xwidget.photopicker.entity.MediaItem;
import com.obtanor.sdk.xwidget.photopicker.util.PhotoPicker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Takes one photo with the device's camera app, written through the app's FileProvider
 * (authority: package name + ".fileProvider") into the app's external Pictures folder. The photo
 * returns as one MediaItem under "extra_media_selected" with RESULT_OK; no photo returns
 * RESULT_CANCELED.
 */
public class TakePhotoActivity extends Activity {

    /**
     * Request codes used to tell the camera result and the permission result apart in the
     * callbacks below.
     */
    private static final int REQUEST_CAPTURE = 1;
    private static final int REQUEST_PERMISSION = 2;
    private static final String STATE_PHOTO_PATH = "photo_path";

    /**
     * Set just before the camera starts; stays null when the permission was refused or no camera
     * could be launched.
     */
    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the shared application context that MediaItems use before any of them is built
        // here.
        PhotoPicker.appContext = getApplicationContext();
        if (savedInstanceState != null) {
            // Back from the camera after this activity was recreated.
            photoPath = savedInstanceState.getString(STATE_PHOTO_PATH);
            // Returning here keeps the camera from being started a second time when the activity
            // is recreated while the camera app is open.
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, which happens when the permission request is interrupted, is
        // treated as a refusal and ends the activity with no result.
        if (requestCode == REQUEST_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        } else {
            finish();
        }
    }

    private void takePhoto() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // One name per second, for example IMG_20240101_120000.jpg. Locale.US keeps the digits
        // ASCII in every device locale.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        File file = new File(dir, name);
        // The path is stored before the camera starts so onSaveInstanceState can keep it while the
        // camera app runs.
        photoPath = file.getPath();
        // The authority must match a FileProvider declared in the manifest, and the file must lie
        // under one of that provider's paths; otherwise getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write to the file, and read it, through the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            // No camera app on this device.
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_PHOTO_PATH, photoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // photoPath can be null here when the activity was recreated before a path was ever set.
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && photoPath != null) {
            File file = new File(photoPath);
            // A camera app may report RESULT_OK without writing anything; a missing or empty file
            // has length 0 and gives no result.
            if (file.length() > 0) {
                ArrayList<MediaItem> items = new ArrayList<>();
                items.add(new MediaItem(photoPath, file.getName(), file.length(),
                        MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, file.lastModified() / 1000, 0, "image/jpeg"));
                Intent result = new Intent();
                result.putParcelableArrayListExtra("extra_media_selected", items);
                setResult(RESULT_OK, result);
            }
        }
        // Runs on every outcome; when setResult was not called above, the caller receives
        // RESULT_CANCELED.
        finish();
    }
}
