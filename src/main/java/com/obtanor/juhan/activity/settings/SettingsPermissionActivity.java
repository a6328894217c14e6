/*
 * Helps the user let the app keep running in the background. One item requests a battery
 * optimization exemption, or reports that the app is already exempt. Another item opens the
 * background activity settings. Two images open a photo viewer over example drawables. The
 * exemption request uses request code 1023, and onActivityResult matches that code to toast
 * whether the user allowed or refused. Exceptions from the PermissionUtil calls turn into a toast
 * that points to the system settings.
 */
package com.obtanor.juhan.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.BaseActivity;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.juhan.util.PermissionUtil;
import com.obtanor.sdk.xwidget.photoview.PhotoViewPagerLauncher;
import com.obtanor.sdk.xwidget.supertextview.SuperTextView;

import java.util.ArrayList;

/**
 * 权限设置Activity
 */
public class SettingsPermissionActivity extends BaseActivity {

    // region Widgets
    private SuperTextView batteryItem;
    private SuperTextView backgroundItem;
    private ImageView example1Image;
    private ImageView example2Image;
    /**
     * Both example lists hold the same two drawable resource ids in opposite order, so each image
     * opens the viewer with a different first picture.
     */
    private ArrayList<Integer> example1Drawables;
    private ArrayList<Integer> example2Drawables;
    // endregion Widgets

    /**
     * 初始化控件
     */
    private void initViews() {
        setupToolbarById(R.id.toolbar, getString(R.string.settings_permission));

        // 获取小部件
        batteryItem = findViewById(R.id.stv_battery);
        backgroundItem = findViewById(R.id.stv_background);
        example1Image = findViewById(R.id.iv_example1);
        example2Image = findViewById(R.id.iv_example2);

        // 初始化
        example1Drawables = new ArrayList<Integer>() {{
            // Filled by double-brace initialization, which makes an anonymous ArrayList subclass.
            add(R.drawable.app_info);
            add(R.drawable.app_battery);
        }};

        example2Drawables = new ArrayList<Integer>() {{
            add(R.drawable.app_battery);
            add(R.drawable.app_info);
        }};
    }

    /**
     * 设置控件监听
     */
    private void bindListeners() {
        // 加入电池优化白名单
        batteryItem.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onSuperTextViewClick(SuperTextView view) {
                try {
                    // The current status is checked first, so the system request is made only when
                    // the app is not yet exempt.
                    boolean status = PermissionUtil.isIgnoringBatteryOptimizations(SettingsPermissionActivity.this);
                    if (status) {
                        showToast("已在电池优化白名单中", Gravity.CENTER);
                    } else {
                        // 1023 must stay equal to the code checked in onActivityResult, or the
                        // result toast will not appear.
                        PermissionUtil.requestIgnoreBatteryOptimizations(SettingsPermissionActivity.this, 1023);
                    }
                } catch (Exception ex) {
                    // Any exception from the check or the request falls back to a toast telling
                    // the user to go to the system settings.
                    showToast("请至系统设置中手动操作", Gravity.CENTER);
                }
            }
        });

        // 保持后台活动
        backgroundItem.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onSuperTextViewClick(SuperTextView view) {
                try {
                    PermissionUtil.openBackgroundSettings(SettingsPermissionActivity.this);
                } catch (Exception ex) {
                    showToast("请至系统设置中手动操作", Gravity.CENTER);
                }
            }
        });

        // 示例
        example1Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Exceptions from the viewer are caught and ignored, so the tap simply does
                    // nothing.
                    PhotoViewPagerLauncher.startViewer(SettingsPermissionActivity.this, example1Drawables);
                } catch (Exception ex) {}
            }
        });

        example2Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoViewPagerLauncher.startViewer(SettingsPermissionActivity.this, example2Drawables);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1023 is handled. RESULT_OK shows the allowed toast, and every other result
        // code, including a cancelled screen, shows the refused toast.
        if (requestCode == 1023) {
            if (resultCode == RESULT_OK) {
                showToast("你已允许，操作成功", Gravity.CENTER);
            } else {
                showToast("你已拒绝，操作失败", Gravity.CENTER);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up the widgets.
        setContentView(R.layout.activity_settings_permission);

        // 初始化
        try {
            // initViews must run first, because the listeners are attached to fields it
            // assigns. An exception is logged and leaves the remaining steps undone.
            initViews();
            bindListeners();
        } catch (Exception ex) {
            // The exception is logged, and the page stays open with whatever was set up before it.
            NetworkErrors.logException(ex);
        }
    }

    @Override
    protected void onDestroy() {
        // Nothing beyond the superclass cleanup is done here.
        super.onDestroy();
    }
}
