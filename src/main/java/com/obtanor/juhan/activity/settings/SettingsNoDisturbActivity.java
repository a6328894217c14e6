/*
 * Lets the user turn a do-not-disturb period on or off and choose its start and end times. The
 * values are stored in prefs under no_disturb, no_disturb_begin and no_disturb_end. The start time
 * defaults to 23:00 and the end time to 08:00. onCreate must run initViews before loadSettings and
 * bindListeners, since both use the widget fields. The time items are shown while the switch is
 * on, and tapping either one opens a time picker that starts at the stored value.
 */
package com.obtanor.juhan.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.BaseActivity;
import com.obtanor.sdk.xutil.DateUtil;
import com.obtanor.sdk.xwidget.datepicker.DatePickerHelper;
import com.obtanor.sdk.xwidget.supertextview.SuperTextView;

/**
 * 免打扰设置Activity
 */
public class SettingsNoDisturbActivity extends BaseActivity {

    // region Widgets
    private SuperTextView disturbSwitch;
    private SuperTextView beginTimeItem;
    private SuperTextView endTimeItem;
    // endregion Widgets

    /**
     * 初始化控件状态
     */
    private void loadSettings() {
        // Defaults to off; the message notification page can set this key to true when reception
        // is turned off.
        boolean value = prefs.getBoolean("no_disturb",false);
        disturbSwitch.setSwitchIsChecked(value);
        // Stored times are HH:mm strings, and the same defaults are used again by pickTime.
        String time = prefs.getString("no_disturb_begin", "23:00");
        beginTimeItem.setRightString(time);
        time = prefs.getString("no_disturb_end", "08:00");
        endTimeItem.setRightString(time);
        // When the period is enabled, both time items are made visible so they can be edited.
        if (value) {
            beginTimeItem.setVisibility(value ? View.VISIBLE : View.GONE);
            endTimeItem.setVisibility(value ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        setupToolbarById(R.id.toolbar, getString(R.string.settings_no_disturb));
        disturbSwitch = findViewById(R.id.settings_disturb_switch);
        beginTimeItem = findViewById(R.id.settings_no_disturb_begin);
        endTimeItem = findViewById(R.id.settings_no_disturb_end);
    }

    /**
     * 设置控件监听
     */
    private void bindListeners() {
        // 免打扰
        disturbSwitch.setSwitchCheckedChangeListener(new SuperTextView.OnSwitchCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean value) {
                // The flag is saved at once, and the time items are shown or hidden to match it.
                prefs.putBoolean("no_disturb", value);
                beginTimeItem.setVisibility(value ? View.VISIBLE : View.GONE);
                endTimeItem.setVisibility(value ? View.VISIBLE : View.GONE);
            }
        });

        // 免打扰开始时间
        beginTimeItem.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onSuperTextViewClick(SuperTextView view) {
                // true selects the begin key and its 23:00 default; the end item passes false.
                pickTime(beginTimeItem, true);
            }
        });

        // 免打扰结束时间
        endTimeItem.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onSuperTextViewClick(SuperTextView view) {
                pickTime(endTimeItem, false);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_no_disturb);

        // 页面初始化
        initViews();

        // 初始化控件状态
        loadSettings();

        // 设置监听
        bindListeners();
    }

    /**
     * 显示时间选择器对话框
     * @param superTextView 时间文本视图
     * @param isBegin 是否为起始时间
     */
    private void pickTime(final SuperTextView superTextView, final boolean isBegin) {
        // 初始化
        // These keys match the ones read in loadSettings, so a stored time is shown on the
        // next visit.
        final String key = isBegin ? "no_disturb_begin" : "no_disturb_end";
        // Builds a full timestamp from today's date, the stored HH:mm and a seconds part. For
        // example, a stored 23:00 becomes today's date followed by 23:00:00, which seeds the
        // picker.
        final String defValue = DateUtil.nowFormatted("yyyy-MM-dd ") + prefs.getString(key, isBegin ? "23:00" : "08:00") + ":00";
        // The picker is set to the HH:mm format, the same format as the stored strings.
        DatePickerHelper helper = new DatePickerHelper(this, defValue, "HH:mm");
        // The helper receives the tapped view, prefs and the key, so the picked time can update
        // both.
        helper.show(superTextView, prefs, key);
    }
}
