/*
 * Lets the user pick a font scale with a seek bar and previews it on two sample texts. On open,
 * the stored scale is read and shown on the bar as a percentage. Each later bar change is snapped
 * into the 0.9–1.2 range, saved to preferences and the static config, applied to the previews and
 * announced with a sync event.
 */
package com.obtanor.juhan.activity.settings;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.BaseActivity;
import com.obtanor.juhan.listener.eventbus.DataSyncEvent;
import com.obtanor.juhan.model.bean.BaseConfig;
import com.obtanor.sdk.xutil.ScreenUtil;
import com.obtanor.sdk.xwidget.seekbar.IndicatorSeekBar;
import com.obtanor.sdk.xwidget.seekbar.OnSeekChangeListener;
import com.obtanor.sdk.xwidget.seekbar.SeekParams;

import org.greenrobot.eventbus.EventBus;

public class SettingsFontSizeActivity extends BaseActivity {
	private IndicatorSeekBar fontSeekBar;
	private TextView previewText1;
	private TextView previewText2;
	/**
	 * Preview size at scale 1.0. applyFontScale multiplies it by the current scale.
	 */
	private float baseTextSize = 16.0f;
	private TextView fontTip;

	private void saveFontScale(float fontScale) {
		try {
			BaseConfig.fontScale = fontScale;
			// A mode value of 1.0 is written alongside the scale itself on every save.
			this.prefs.putFloat("font_size_mode", 1.0f);
			this.prefs.putFloat("font_size_scale", fontScale);
			ScreenUtil.update(this);
			applyFontScale(fontScale);
			// Event 101 with flag true is posted only after BaseConfig and the preferences both
			// hold the new scale.
			EventBus.getDefault().post(new DataSyncEvent(101, true));
		} catch (Exception e) {
			showToast(e.toString());
		}
	}

	/**
	 * Maps the stored scale to seek progress, for example 1.15 becomes 115. A missing value gives
	 * 1.0, which becomes 100, and any exception also falls back to 100. The finally block sets the
	 * bar in every case.
	 */
	private void loadFontScale() {
		float cur = 100.0f;
		try {
			float s = this.prefs.getFloat("font_size_scale", 1.0f);
			cur = s * 100.0f;
			applyFontScale(s);
		} catch (Exception e) {
			cur = 100.0f;
		} finally {
			this.fontSeekBar.setProgress(cur);
		}
	}

	private void initToolbar() {
		setupToolbarById(R.id.toolbar, getString(R.string.settings_font_size));
	}

	private void initViews() {
		this.fontTip = (TextView) findViewById(R.id.fontTip);
		this.fontTip.setVisibility(View.INVISIBLE);
		this.previewText1 = (TextView) findViewById(R.id.chat_font_tv1);
		this.previewText2 = (TextView) findViewById(R.id.chat_font_tv2);
		this.fontSeekBar = (IndicatorSeekBar) findViewById(R.id.indicatorSeekBar);
		// Runs before bindListeners, so setting the initial progress here triggers no save.
		loadFontScale();
	}

	private void bindListeners() {
		this.fontSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
			@Override
			public void onStartDrag(IndicatorSeekBar indicatorSeekBar) {
			}

			@Override
			public void onStopDrag(IndicatorSeekBar indicatorSeekBar) {
			}

			@Override
			public void onProgressChanged(SeekParams p) {
				// Progress 100 maps to scale 1.0, and each step adds 0.01. For example, 115 gives
				// 1.15, 80 gives 0.8, which is then raised to 0.9, and 130 is lowered to 1.2.
				float progress = (((float) p.progress - 100.0f) * 0.01f) + 1.0f;
				// Snap the scale to the supported steps and range
				if (((double) progress) < 0.9d) {
					progress = 0.9f;
				} else if (progress == 1.05f) {
					progress = 1.1f;
				} else if (progress == 1.125f) {
					progress = 1.15f;
				} else if (((double) progress) > 1.2d) {
					progress = 1.2f;
				}
				SettingsFontSizeActivity.this.saveFontScale(progress);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_font_size);
		try {
			initToolbar();
			initViews();
			bindListeners();
		} catch (Exception e) {
			showToast(e.toString(), Gravity.BOTTOM);
		}
	}

	private void applyFontScale(float fontScale) {
		float size = this.baseTextSize * fontScale;
		this.previewText1.setTextSize(size);
		this.previewText2.setTextSize(size);
		// The tip appears only above 1.1, which after snapping means 1.15 and 1.2. At 1.2 the
		// previews get 16 × 1.2 = 19.2.
		this.fontTip.setVisibility(fontScale > 1.1f ? View.VISIBLE : View.INVISIBLE);
	}
}
