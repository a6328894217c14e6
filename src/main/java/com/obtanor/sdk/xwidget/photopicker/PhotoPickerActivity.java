/*
 * A grid-based media picker. onCreate reads the options and result code passed by start() and asks
 * for read-media permission if needed. loadMedia queries the media store on a background thread
 * and groups items into folders, then fills the folder spinner on the UI thread. Taps go through
 * toggle, which applies the options' size, duration, mix and count limits to selectedItems. The
 * done button, a single-select pick or a camera result ends the activity with selectedItems as the
 * result.
 */
package com.obtanor.sdk.xwidget.photopicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obtanor.sdk.R;
import com.obtanor.sdk.xwidget.photopicker.entity.Folder;
import com.obtanor.sdk.xwidget.photopicker.entity.MediaItem;
import com.obtanor.sdk.xwidget.photopicker.util.PhotoPicker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the device's images and videos from the media store, by folder, and lets the user pick
 * some. The picked items return in the result Intent under "extra_media_selected", with the result
 * code given to start(); backing out returns RESULT_CANCELED.
 */
public class PhotoPickerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent keys that carry the caller's options and result code from start() to onCreate.
     */
    private static final String EXTRA_OPTIONS = "extra_picker_options";
    private static final String EXTRA_RESULT_CODE = "extra_picker_result_code";
    /**
     * Request codes matched in onActivityResult and onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PERMISSION = 2;

    private PhotoPickerOptions options;
    /**
     * The code passed to setResult on a successful finish, chosen by the caller rather than fixed
     * to RESULT_OK.
     */
    private int resultCode;
    /**
     * The current picks. Later picks are appended, and the first pick decides the media kind when
     * mixing is off.
     */
    private ArrayList<MediaItem> selectedItems;
    private List<Folder> folders = new ArrayList<>();
    /**
     * The items of the folder chosen in the spinner, which is what the grid shows after the camera
     * cell.
     */
    private List<MediaItem> shownItems = new ArrayList<>();

    private MediaGridAdapter adapter;
    private Button doneButton;
    private Spinner folderSpinner;

    public static void start(Activity activity, int requestCode, int resultCode, PhotoPickerOptions options) {
        Intent intent = new Intent(activity, PhotoPickerActivity.class);
        intent.putExtra(EXTRA_OPTIONS, options);
        intent.putExtra(EXTRA_RESULT_CODE, resultCode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photopicker);
        // Stores the application context, not the activity, in the static field.
        PhotoPicker.appContext = getApplicationContext();

        options = getIntent().getParcelableExtra(EXTRA_OPTIONS);
        // A missing result code falls back to RESULT_OK.
        resultCode = getIntent().getIntExtra(EXTRA_RESULT_CODE, RESULT_OK);
        // Copied into a new list, so picks and unpicks change this list rather than the one in the
        // options.
        selectedItems = new ArrayList<>(options.selected);

        findViewById(R.id.btn_back).setOnClickListener(this);
        doneButton = findViewById(R.id.done);
        doneButton.setOnClickListener(this);
        folderSpinner = findViewById(R.id.sp_folder);
        RecyclerView recyclerView = findViewById(R.id.rv_media);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new MediaGridAdapter();
        recyclerView.setAdapter(adapter);
        // Runs before loading, so preselected items are counted at once, as in "(2/9)".
        updateDoneButton();

        // Android 13 reads media with its own permissions; older systems with the storage one.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        // Only the first permission is checked: on Android 13 and later a granted image permission
        // is enough to load.
        if (ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            loadMedia();
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If permission is denied, nothing loads and the grid keeps only the camera cell, if it is
        // shown.
        if (requestCode == REQUEST_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadMedia();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            // Finishing without setResult returns RESULT_CANCELED to the caller.
            finish();
        } else if (id == R.id.done) {
            finishWithResult();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && data != null) {
            // The camera screen returns its items under the same key that this activity uses for
            // its own result.
            ArrayList<MediaItem> taken = data.getParcelableArrayListExtra("extra_media_selected");
            if (taken != null && !taken.isEmpty()) {
                // Single selection replaces any earlier pick; multi-selection appends the taken
                // items. Either way the activity finishes at once.
                if (!options.multiSelect) {
                    selectedItems.clear();
                }
                selectedItems.addAll(taken);
                finishWithResult();
            }
        }
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        // The whole list is returned, including picks carried over from options.selected.
        intent.putParcelableArrayListExtra("extra_media_selected", selectedItems);
        setResult(resultCode, intent);
        finish();
    }

    private void updateDoneButton() {
        doneButton.setText(getString(R.string.photopicker_done) + "(" + selectedItems.size() + "/"
                + options.maxSelectCount + ")");
    }

    /**
     * Queries the media store off the main thread, then shows the first folder (all media).
     */
    private void loadMedia() {
        // The query runs off the main thread, and runOnUiThread hands the result back because
        // showFolders touches views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Folder> loaded = queryFolders();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFolders(loaded);
                    }
                });
            }
        }).start();
    }

    /**
     * The first folder holds every item, newest first; one more folder follows per media store
     * bucket. Items without a file name extension are left out.
     */
    private List<Folder> queryFolders() {
        List<Folder> result = new ArrayList<>();
        Folder all = new Folder(getString(R.string.photopicker_all));
        result.add(all);

        List<String> types = new ArrayList<>();
        // Images are queried only when showImage is on and mediaType is not MediaItem.TYPE_VIDEO.
        if (options.mediaType != MediaItem.TYPE_VIDEO && options.showImage) {
            types.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
        }
        // Videos are queried only when showVideo is on and mediaType is not the store's image
        // type.
        if (options.mediaType != MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE && options.showVideo) {
            types.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
        }
        if (types.isEmpty()) {
            // With neither type allowed, the list holds only the empty all-media folder.
            return result;
        }
        // The placeholders match the number of types: one type gives "=?" and two give " IN
        // (?,?)". SIZE > 0 leaves out empty files.
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + (types.size() == 1 ? "=?" : " IN (?,?)")
                + " AND " + MediaStore.MediaColumns.SIZE + ">0";
        // The reads below go by column index, so the order of this array must match indexes 0 to
        // 7.
        String[] projection = {
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.Video.VideoColumns.DURATION,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
        Uri uri = MediaStore.Files.getContentUri("external");
        Cursor cursor = getContentResolver().query(uri, projection, selection,
                types.toArray(new String[0]), MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return result;
        }
        // Insertion order is kept, so bucket folders appear in the order of their newest item.
        Map<String, Folder> buckets = new LinkedHashMap<>();
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                String name = cursor.getString(1);
                if (TextUtils.isEmpty(path) || name == null || name.lastIndexOf('.') < 0) {
                    continue;
                }
                MediaItem item = new MediaItem(path, name, cursor.getLong(2), cursor.getInt(3),
                        cursor.getLong(4), cursor.getInt(5), cursor.getString(6));
                all.addItem(item);
                String bucket = cursor.getString(7);
                // An item without a bucket name appears only in the all-media folder.
                if (bucket != null) {
                    Folder folder = buckets.get(bucket);
                    if (folder == null) {
                        folder = new Folder(bucket);
                        buckets.put(bucket, folder);
                    }
                    folder.addItem(item);
                }
            }
        } finally {
            cursor.close();
        }
        result.addAll(buckets.values());
        for (Folder folder : result) {
            // Counts are set after the loop, when every folder is complete.
            folder.count = folder.getItems().size();
        }
        return result;
    }

    private void showFolders(List<Folder> loaded) {
        folders = loaded;
        List<String> names = new ArrayList<>();
        for (Folder folder : folders) {
            // The spinner labels each folder with its name and item count, for example "Camera
            // (12)".
            names.add(folder.name + " (" + folder.count + ")");
        }
        ArrayAdapter<String> folderAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, names);
        folderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        folderSpinner.setAdapter(folderAdapter);
        // When the selection changes, the grid switches to that folder's items and redraws.
        folderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                shownItems = folders.get(position).getItems();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The first folder always exists, because queryFolders adds the all-media folder before
        // anything else, so the grid shows it at once.
        shownItems = folders.get(0).getItems();
        adapter.notifyDataSetChanged();
    }

    private int indexOfSelected(MediaItem item) {
        for (int i = 0; i < selectedItems.size(); i++) {
            // Matching is by path, because preselected items, camera results and items from the
            // store are separate objects for the same file.
            if (TextUtils.equals(selectedItems.get(i).path, item.path)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Unpicks a picked item; otherwise picks it if the options allow. With single selection the
     * pick returns at once.
     */
    private void toggle(MediaItem item) {
        int index = indexOfSelected(item);
        if (index >= 0) {
            selectedItems.remove(index);
        } else {
            // A maxFileSize of 0 or less means no size limit.
            if (options.maxFileSize > 0 && item.size > options.maxFileSize) {
                showToast(getString(R.string.photopicker_file_too_large));
                return;
            }
            // Durations are in milliseconds, and the toast shows seconds. For example, limits of
            // 3000 and 60000 appear as 3 and 60.
            if (item.isVideo() && options.videoDurationLimited
                    && (item.duration < options.minVideoDuration || item.duration > options.maxVideoDuration)) {
                showToast(getString(R.string.photopicker_video_duration,
                        options.minVideoDuration / 1000, options.maxVideoDuration / 1000));
                return;
            }
            // Single selection skips the mix and count checks, because the pick replaces
            // everything and ends the activity.
            if (!options.multiSelect) {
                selectedItems.clear();
                selectedItems.add(item);
                finishWithResult();
                return;
            }
            // With mixing off, the first picked item's kind decides: after a video is picked,
            // tapping an image shows a toast instead.
            if (!options.mixedSelection && !selectedItems.isEmpty()
                    && selectedItems.get(0).isVideo() != item.isVideo()) {
                showToast(getString(R.string.photopicker_no_mixed));
                return;
            }
            // Reaching the limit blocks new picks only; unpicking is always allowed.
            if (selectedItems.size() >= options.maxSelectCount) {
                showToast(getString(R.string.photopicker_max_count, options.maxSelectCount));
                return;
            }
            selectedItems.add(item);
        }
        // The whole grid redraws, because the check marks come from indexOfSelected when cells are
        // bound.
        adapter.notifyDataSetChanged();
        updateDoneButton();
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    private static String formatDuration(int durationMs) {
        // Whole seconds as minutes and zero-padded seconds: 75500 ms gives 75 s, shown as "1:15".
        int seconds = durationMs / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The grid: a camera cell first when the options show it, then the folder's items.
     */
    private class MediaGridAdapter extends RecyclerView.Adapter<MediaGridAdapter.CellHolder> {

        /**
         * Offset between adapter positions and shownItems: with the camera shown, position 0 is
         * the camera and position 5 is item 4.
         */
        private int cameraCells() {
            return options.showCamera ? 1 : 0;
        }

        @Override
        public CellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_photopicker_media, parent, false);
            return new CellHolder(view);
        }

        @Override
        public void onBindViewHolder(final CellHolder holder, int position) {
            if (position < cameraCells()) {
                holder.image.setImageResource(R.drawable.ic_camera);
                // Holders are recycled, so the camera cell hides the check mark and duration that
                // an item cell may have shown, and each bind resets visibility and the click
                // listener.
                holder.check.setVisibility(View.GONE);
                holder.duration.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The camera screen's result arrives in onActivityResult under
                        // REQUEST_CAMERA.
                        startActivityForResult(new Intent(PhotoPickerActivity.this, TakePhotoActivity.class),
                                REQUEST_CAMERA);
                    }
                });
                return;
            }
            final MediaItem item = shownItems.get(position - cameraCells());
            Glide.with(PhotoPickerActivity.this).load(item.getUriOrigin()).centerCrop()
                    .placeholder(R.drawable.glide_default_picture).error(R.drawable.error_image)
                    .into(holder.image);
            holder.check.setVisibility(View.VISIBLE);
            holder.check.setImageResource(indexOfSelected(item) >= 0
                    ? R.drawable.checkbox_checked : R.drawable.checkbox_normal);
            if (item.isVideo()) {
                holder.duration.setVisibility(View.VISIBLE);
                holder.duration.setText(formatDuration(item.duration));
            } else {
                holder.duration.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is captured when the cell is bound, so a tap acts on the item the
                    // cell currently shows.
                    toggle(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Total cells: the optional camera cell plus the items of the current folder.
            return cameraCells() + shownItems.size();
        }

        class CellHolder extends RecyclerView.ViewHolder {
            ImageView image;
            ImageView check;
            TextView duration;

            CellHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.iv_media);
                check = itemView.findViewById(R.id.iv_check);
                duration = itemView.findViewById(R.id.tv_duration);
            }
        }
    }
}
