/*
 * Shows the help menu with two rows. One opens the help page from BaseConfig in the in-app web
 * view, titled with the help string. The other opens the feedback screen.
 */
package com.obtanor.juhan.activity.settings;

import android.os.Bundle;

import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.BaseActivity;
import com.obtanor.juhan.model.bean.BaseConfig;
import com.obtanor.sdk.xwidget.supertextview.SuperTextView;

public class SettingsHelpActivity extends BaseActivity {
	private SuperTextView faqItem;
	private SuperTextView feedbackItem;

	private void initViews() {
		this.faqItem = (SuperTextView) findViewById(R.id.settings_hep_faq);
		this.feedbackItem = (SuperTextView) findViewById(R.id.settings_help_feedback);
		this.faqItem.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
			@Override
			public void onSuperTextViewClick(SuperTextView view) {
				SettingsHelpActivity settingsHelpActivity = SettingsHelpActivity.this;
				// helpPage is read from the static config at click time, not when the screen
				// opens. The leading 0 is passed to openWebView unchanged.
				settingsHelpActivity.openWebView(0, BaseConfig.helpPage,
						settingsHelpActivity.getString(R.string.settings_help));
			}
		});
		this.feedbackItem.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
			@Override
			public void onSuperTextViewClick(SuperTextView view) {
				SettingsHelpActivity.this.openActivity(SettingsHelpFeedbackActivity.class);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_help);
		// The toolbar title and the web page title share the settings_help string.
		setupToolbarById(R.id.toolbar, getString(R.string.settings_help));
		initViews();
	}
}
