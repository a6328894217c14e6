/*
 * Shows the main settings list. Each row opens its own settings screen, and the exit row offers a
 * sheet with two actions: logging out or closing the app. onCreate sets the layout, the toolbar,
 * looks up the rows and binds their listeners in that order, because bindListeners uses the fields
 * initViews assigns. Logging out asks for confirmation, then closes every activity in
 * ActivityStack, calls App.logout and opens LoginActivity; closing finishes every activity and
 * ends the process.
 */
package com.obtanor.juhan.activity.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;

import com.obtanor.juhan.App;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.ActivityStack;
import com.obtanor.juhan.activity.BaseActivity;
import com.obtanor.juhan.activity.LoginActivity;
import com.obtanor.sdk.callback.ConfirmCallback;
import com.obtanor.sdk.dialog.ui.AppContextHolder;
import com.obtanor.sdk.dialog.ui.listener.DialogItemListener;
import com.obtanor.sdk.xdialog.dialogui.bean.TieBean;
import com.obtanor.sdk.xutil.DialogUtil;
import com.obtanor.sdk.xwidget.supertextview.SuperTextView;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity {
    private String TAG = SettingsActivity.class.getSimpleName();
    private SuperTextView securityItem;
    private SuperTextView permissionItem;
    private SuperTextView msgNotifyItem;
    private SuperTextView noDisturbItem;

    private SuperTextView commonItem;
    private SuperTextView sheetItem;
    private SuperTextView aboutItem;

    private SuperTextView feedbackItem;

    private SuperTextView exitItem;

    private void initToolbar() {
        setupToolbarById(R.id.toolbar, getResources().getString(R.string.act_settings));
    }

    private void initViews() {
        securityItem = findViewById(R.id.settings_security);
        permissionItem = findViewById(R.id.settings_permission);
        msgNotifyItem = findViewById(R.id.settings_msg_notify);
        noDisturbItem = findViewById(R.id.settings_no_disturb);

        commonItem = findViewById(R.id.settings_common);
        sheetItem = findViewById(R.id.settings_sheet);
        aboutItem = findViewById(R.id.settings_about);

        feedbackItem = findViewById(R.id.settings_feedback);

        exitItem = findViewById(R.id.settings_exit);


    }

    /**
     * Every row except the exit row only starts another activity; the feedback row opens
     * SettingsHelpActivity.
     */
    private void bindListeners() {
        securityItem.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onSuperTextViewClick(SuperTextView v) {
                openActivity(SettingsSecurityActivity.class);
            }
        });
        permissionItem.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onSuperTextViewClick(SuperTextView v) {
                openActivity(SettingsPermissionActivity.class);
            }
        });
        msgNotifyItem.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onSuperTextViewClick(SuperTextView v) {
                openActivity(SettingsMsgNotifyActivity.class);
            }
        });
        noDisturbItem.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onSuperTextViewClick(SuperTextView v) {
                openActivity(SettingsNoDisturbActivity.class);
            }
        });


        commonItem.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onSuperTextViewClick(SuperTextView v) {
                openActivity(SettingsCommonActivity.class);
            }
        });
        sheetItem.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onSuperTextViewClick(SuperTextView v) {
                openActivity(SettingsSheetActivity.class);
            }
        });
        aboutItem.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onSuperTextViewClick(SuperTextView v) {
                openActivity(SettingsAboutActivity.class);
            }
        });


        feedbackItem.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onSuperTextViewClick(SuperTextView v) {
                openActivity(SettingsHelpActivity.class);
            }
        });

        exitItem.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onSuperTextViewClick(SuperTextView v) {
                // The sheet lists entries in this order, so index 0 is the logout text and index 1
                // is the close text; the which checks below depend on that order.
                List<TieBean> items = new ArrayList<>();
                items.add(new TieBean(getString(R.string.settings_exit_logout)));
                items.add(new TieBean(getString(R.string.settings_exit_close)));
                AppContextHolder.buildSheet(SettingsActivity.this, items, "", Gravity.CENTER, true, true, new DialogItemListener() {
                    @Override
                    public void onItemClick(CharSequence title, int which) {

                        if (which==0){
                            // Logout goes through a two-button confirm dialog and acts only from
                            // onConfirm, so nothing changes unless the user confirms.
                            DialogUtil.showDualButtonDialog(SettingsActivity.this, true, getString(R.string.dlg_info), getString(R.string.settings_exit_tip),
                                    getResources().getString(R.string.btn_exit),getResources().getString(R.string.btn_cancel), Color.RED, 0, new ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            // finishAll runs before LoginActivity is started, so
                                            // the new login screen is not among the activities it
                                            // finishes.
                                            ActivityStack.finishAll();
                                            App.logout();
                                            openActivity(LoginActivity.class);
                                        }
                                    });
                        } else if (which==1){
                            // Finishes every tracked activity and this one before System.exit(0)
                            // stops the process; any index other than 0 or 1 does nothing.
                            ActivityStack.finishAll();
                            finish();
                            System.gc();
                            System.exit(0);
                        }

                    }
                }).show();


            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An exception during setup is caught and dropped; the steps after the one that threw are
        // skipped and the screen stays open.
        try {
            setContentView(R.layout.activity_settings);

            initToolbar();
            initViews();

            bindListeners();
        } catch (Exception e) {
        }
    }
}
