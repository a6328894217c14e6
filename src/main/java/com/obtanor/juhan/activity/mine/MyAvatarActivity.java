/*
 * Lets the user pick a new avatar, crop it square and upload it. A photo comes from the album
 * picker or the camera screen, both returning through onActivityResult. A single chosen image is
 * cropped into clippedPath, and the crop result starts uploadAvatar. The upload compresses files
 * over 1 MiB, encrypts them and posts them. On success saveAvatar stores the returned avatar in
 * loginToken, posts a DataSyncEvent and shows the new picture, and returnResult hands the new
 * value back to the caller.
 */
package com.obtanor.juhan.activity.mine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.BaseActivity;
import com.obtanor.juhan.activity.settings.SettingsSecurityMobileActivity;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.dialog.LoadingDialogCallback;
import com.obtanor.juhan.listener.eventbus.DataSyncEvent;
import com.obtanor.juhan.model.BaseResponse;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.sheet.widget.mediapicker.MediaAdapter;
import com.obtanor.juhan.sheet.widget.mediapicker.OnItemClickListener;
import com.obtanor.juhan.sheet.widget.mediapicker.OnItemDeleteListener;
import com.obtanor.juhan.util.CryptoUtil;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.sdk.compress.ImageCompressor;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.xcropper.clip.ClipImageActivity;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xhttp.okgo.request.PostRequest;
import com.obtanor.sdk.xutil.ApiUrlBuilder;
import com.obtanor.sdk.xutil.ImageLoader;
import com.obtanor.sdk.xutil.ScreenUtil;
import com.obtanor.sdk.xwidget.photopicker.PhotoPickerActivity;
import com.obtanor.sdk.xwidget.photopicker.PhotoPickerOptions;
import com.obtanor.sdk.xwidget.photopicker.TakePhotoActivity;
import com.obtanor.sdk.xwidget.photopicker.entity.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyAvatarActivity extends BaseActivity {

    private String myAvatarUrl;
    /**
     * Avatar value from the upload reply's result; it is set only on a successful upload, then
     * stored in loginToken and returned to the caller.
     */
    private String uploadedAvatar;
    private String clippedPath;

    private ImageView avatarView;
    private Button albumButton;
    private Button cameraButton;

    private RecyclerView photoRecycler;
    private MediaAdapter photoAdapter;
    /**
     * Media chosen in the picker; openAlbum and openCamera start a new list, and onActivityResult
     * replaces it with the list the picker returns, which the grid then shows.
     */
    private ArrayList<MediaItem> selectedMedia;

    /**
     * 裁剪图片请求码
     */
    private int clipRequestCode = 200;
    /**
     * 选择图片请求码
     */
    private int pickRequestCode = 201;
    /**
     * 拍照选择图片请求码
     */
    private int cameraRequestCode = 202;
    /**
     * 请求权限的请求码
     */
    private int permissionRequestCode = 301;

    private int mediaType = 1;

    private void initAvatarView() {
        // Makes the avatar view a square as wide as the shorter screen side minus 16. For example,
        // 1080x2340 gives 1064x1064, and so does 2340x1080. avatarView is found in
        // initViews, so that must run first.
        int w = ScreenUtil.getScreenWidth(this)
                , h = ScreenUtil.getScreenHeight(this);
        if (w > h) {
            w = h - 16;
        } else w -= 16;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) avatarView.getLayoutParams();
        layoutParams.height = w;
        layoutParams.width = w;
        // my_avatar is the caller's current avatar URL; with none, the view stays empty until a
        // new image is uploaded.
        myAvatarUrl = getIntent().getStringExtra("my_avatar");
        if (!TextUtils.isEmpty(myAvatarUrl)) {
            ImageLoader.getInstance().loadImage(
                    this, myAvatarUrl, avatarView, true);
        }
    }

    private void initViews() {
        photoRecycler = findViewById(R.id.rvPhotoPicker);
        avatarView = findViewById(R.id.ivAvatar);
        albumButton = findViewById(R.id.btnAlbum);
        cameraButton = findViewById(R.id.btnCamera);
        // One fixed file in the external cache dir; every crop writes here, replacing the previous
        // one.
        clippedPath = new File(getExternalCacheDir(), "wth_avatar_clipped.jpg").getPath();
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    openAlbum();
                } catch (Exception ignored) {
                }
            }
        });
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    openCamera();
                } catch (Exception ex) {
                    showToast(ex.getMessage());
                }
            }
        });
    }

    private void openCamera() {
        // Without the camera permission only the request is made, with permissionRequestCode; the
        // camera screen is not opened in this call.
        boolean granted = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            selectedMedia = new ArrayList<>();
            startActivityForResult(new Intent(this,
                    TakePhotoActivity.class), cameraRequestCode);
        } else {//请求相机权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, permissionRequestCode);
        }
    }

    /**
     * Rebuilds the picker grid each time with a 3-column staggered layout and a fresh list. It
     * then opens the picker for one image of at most 10 MiB (1024 * 1024 * 10 = 10485760 bytes),
     * without the camera option.
     */
    private void openAlbum() {
        selectedMedia = new ArrayList<>();
        photoRecycler.setLayoutManager(new StaggeredGridLayoutManager(3,
                StaggeredGridLayoutManager.VERTICAL));
        photoAdapter = new MediaAdapter(mediaType, this, selectedMedia);
        photoAdapter.setMediaType(0);
        photoRecycler.setAdapter(photoAdapter);
        photoAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The add cell opens the album again; a picked image needs no action.
                if (position == selectedMedia.size()) {
                    openAlbum();
                }
            }
        });
        photoAdapter.setOnItemDeleteListener(new OnItemDeleteListener() {
            @Override
            public void onItemDelete(View v, int position) {
                // Removes from selectedMedia, the list the grid was last given, then redraws the
                // grid.
                selectedMedia.remove(position);
                photoAdapter.notifyDataSetChanged();
            }
        });
        PhotoPickerOptions.Builder builder = new PhotoPickerOptions.Builder();
        builder.setMediaType(mediaType);
        builder.setShowCamera(false);
        builder.setMultiSelect(false);
        builder.setMaxFileSize(1024 * 1024 * 10L);
        builder.setMaxCount(1);
        builder.setSelected(selectedMedia);
        PhotoPickerOptions options = builder.build();
        PhotoPickerActivity.start(this, pickRequestCode, -1, options);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Results other than RESULT_OK, or with no data, are ignored; super is called in every
        // case.
        if (resultCode == RESULT_OK && data != null) {
            try {
                // Album and camera both return the chosen media under "extra_media_selected".
                if (requestCode == pickRequestCode || requestCode == cameraRequestCode) {
                    selectedMedia = data.getParcelableArrayListExtra("extra_media_selected");
                    if (photoAdapter != null && selectedMedia != null) {
                        // The grid shows the returned list, not the one it was built with.
                        photoAdapter.setItems(selectedMedia);
                        photoAdapter.notifyDataSetChanged();
                    }
                    // Only exactly one image goes on to cropping; an empty or larger selection
                    // stops here.
                    if (selectedMedia != null && selectedMedia.size() == 1) {
                        String path = selectedMedia.get(0).path;
                        //使用裁剪框
                        ClipImageActivity.ClipOptions builder = ClipImageActivity.prepare();
                        // aspectX and aspectY both 3 give a 1:1 crop, rectangular rather than
                        // circular, written to clippedPath.
                        builder.aspectX(3);
                        builder.aspectY(3);
                        builder.circleCrop(false);
                        builder.inputPath(path);
                        builder.outputPath(clippedPath);
                        builder.startForResult(this, clipRequestCode);
                    }
                } else if (requestCode == clipRequestCode) {//使用裁剪框后的回调
                    // The crop output path is read from the result; an empty path means nothing is
                    // uploaded.
                    final String path = ClipImageActivity.ClipOptions.from(data).getOutputPath();
                    if (!TextUtils.isEmpty(path)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                uploadAvatar(path);//上传头像照片
                            }
                        });
                    }
                }
            } catch (Exception ignored) {
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_avatar);
        // initViews must come before initAvatarView, which uses avatarView; errors in either are
        // ignored.
        try {
            //初始化Toolbar
            setupToolbarById(R.id.toolbar, getString(R.string.act_personal_avatar));
            //初始化控件和点击事件
            initViews();
            //初始化界面资源
            initAvatarView();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        // Frees Glide's in-memory image cache when the screen is destroyed.
        Glide.get(this).clearMemory();
        super.onDestroy();
    }

    /**
     * 上传头像数据
     */
    private void uploadAvatar(String filePath) {
        try {
            List<File> list = new ArrayList<>();
            File file = new File(filePath);
            // Files over 1 MiB (1048576 bytes) are compressed first: a 3 MB crop is compressed,
            // while a 600 KB crop is sent as it is.
            if (file.length() > (1024 * 1024)) {//对图片文件进行压缩
                ImageCompressor compressor = new ImageCompressor(this);
                file = compressor.compress(new File(filePath));
                list.add(file);
            } else list.add(file);
            // The plain or compressed file is encrypted, and the encrypted list is what is sent
            // under the "media" form field.
            list = CryptoUtil.encryptFiles(list);//对文件进行加密
            String url = ApiUrlBuilder.buildUrl("user.avatar", "upload avatar");
            PostRequest postRequest = (PostRequest) HttpClient.post(url)
                    .addFileParams("media", list);
            postRequest.execute(new LoadingDialogCallback(this, 2, "正在上传头像，请稍等...") {
                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    //处理特定错误代码
                    NetworkErrors.handleResponse(MyAvatarActivity.this, response, false);
                }

                @Override
                public void onSuccess(Response<String> response) {
                    // success needs a decrypted, parsed reply with flag set and code "200"; the
                    // reply's message is kept to show if the upload fails.
                    String errorMessage = null;
                    boolean success = false;
                    if (!TextUtils.isEmpty(response.body())) {
                        String text = CryptoUtil.decrypt(response.body());
                        if (!TextUtils.isEmpty(text)) {
                            BaseResponse baseResponse = JSON.parseObject(text,
                                    CommonResponse.class);
                            if (baseResponse != null) {
                                errorMessage = baseResponse.getMessage();
                                if (baseResponse.isFlag()) {
                                    if (baseResponse.getCode().equals("200")) {
                                        success = true;
                                    }
                                }
                                // uploadedAvatar changes only on success with a non-null result,
                                // so a failed upload leaves the earlier value.
                                if (success && baseResponse.getResult() != null) {
                                    uploadedAvatar = baseResponse.getResult().toString();
                                }
                            }
                        }
                    }
                    if (success) {
                        // filePath is the clipped file, which saveAvatar shows directly rather
                        // than loading the uploaded copy.
                        saveAvatar(filePath, success);
                    } else {//出现错误：显示无法上传的提示
                        // With no message from the server, a fixed failure text is shown.
                        if (TextUtils.isEmpty(errorMessage)) {
                            errorMessage = "设置头像失败";
                        }
                        showToast(errorMessage, Gravity.CENTER);
                    }
                }
            });
        } catch (Exception e) {
            showToast("设置头像失败");
        }
    }

    /**
     * Does nothing when loginToken is null. Otherwise it stores the new avatar, saves the token
     * and posts a DataSyncEvent built with 200 and then given code 201. Errors in that part are
     * ignored, and the local image and the result are still set.
     */
    private void saveAvatar(String filePath, boolean success) {
        //更新登录口令实例化对象
        if (loginToken != null) {
            try {
                loginToken.setAvatar(uploadedAvatar);
                //更新Session session保存登录口令Token
                AppSession.saveLoginToken(loginToken);
                DataSyncEvent event = new
                        DataSyncEvent<>(200, true);
                event.setCode(201);//刷新数据：广播修改头像消息
                EventBus.getDefault().post(event);
            } catch (Exception ignored) {
            }
            ImageLoader.getInstance().loadImageFile(
                    MyAvatarActivity.this, new File(filePath), avatarView);
            //处理结果
            returnResult(success);
        }
    }

    /**
     * 返回数据
     *
     * @param success 判断是否修改头像成功 true：成功，false：不成功
     */
    private void returnResult(boolean success) {
        // The avatar goes back under the same "my_avatar" key this screen reads at start: the
        // uploaded value on success, the original URL otherwise.
        Intent intent = new Intent(this, SettingsSecurityMobileActivity.class);
        intent.putExtra("my_avatar", success ? uploadedAvatar/*显示新的头像*/ : myAvatarUrl/*显示原来头像*/);
        setResult(RESULT_OK, intent);
    }
}
