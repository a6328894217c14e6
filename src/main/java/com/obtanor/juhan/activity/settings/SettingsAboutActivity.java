package com.obtanor.juhan.activity.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.BaseActivity;
import com.obtanor.juhan.util.UpgradeChecker;
import com.obtanor.sdk.base.AppConfig;
import com.obtanor.sdk.listener.ViewClickListener;
import com.obtanor.sdk.xutil.AppUtil;
import com.obtanor.sdk.xutil.DateUtil;
import com.obtanor.sdk.xutil.ResourceUtil;
import com.obtanor.sdk.xwidget.supertextview.SuperTextView;

public class SettingsAboutActivity extends BaseActivity {
    private TextView copyrightText;
    private SuperTextView checkVersionItem;
    private SuperTextView versionNoteItem;
    private SuperTextView featuresItem;
    private TextView versionText;
    /**
     * Flipped on every tap of the version text; false means the trimmed version is shown.
     */
    private boolean showFullVersion = false;
    /**
     * Full version without its last dot-separated part; stays null when the full version is empty.
     */
    private String shortVersion;
    private String fullVersion;

    private TextView softwareLicenseText;
    private TextView privacyPolicyText;

    private void initToolbar() {
        setupToolbarById(R.id.toolbar, getString(R.string.settings_about));
    }

    private void initViews() {
        versionNoteItem = findViewById(R.id.about_version_note);
        featuresItem = findViewById(R.id.about_features);
        checkVersionItem = findViewById(R.id.about_check_version);
        versionText = findViewById(R.id.about_version);
        softwareLicenseText = findViewById(R.id.about_software_license);
        privacyPolicyText = findViewById(R.id.about_privacy_policy);
        copyrightText = findViewById(R.id.about_copyright);

        fullVersion = AppUtil.getVersion(this, true);
        if (!TextUtils.isEmpty(fullVersion)) {
            // Cuts at the last dot, e.g. "1.4.2" becomes "1.4"; a version with no dot is used as
            // is.
            shortVersion = fullVersion.contains(".") ? fullVersion.substring(0, fullVersion.lastIndexOf(".")) : fullVersion;
        }
        String versionDesc = String.format("", getResources().getString(R.string.app_name), shortVersion);
        versionText.setText(versionDesc);

        // The year is the first four characters of the current date string in the GMT+08 zone;
        // "2020" is kept only when that string is empty.
        String date = DateUtil.currentTimeInZone("GMT+08");
        String year = "2020";
        if (!TextUtils.isEmpty(date)) {
            year = date.substring(0, 4);
        }
        String company = ResourceUtil.getString(this, R.string.company);
        String copyright = ResourceUtil.getString(this, R.string.about_software_copyright);
        copyrightText.setText(String.format(copyright, year, company));


    }

    private void bindListeners() {
        versionText.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // Each tap alternates between the two strings worked out in initViews; the first
                // tap picks the full version because the flag starts false.
                showFullVersion = !showFullVersion;
                String versionDesc = String.format("", getResources().getString(R.string.app_name), showFullVersion?fullVersion:shortVersion);
                versionText.setText(versionDesc);
            }
        });
        softwareLicenseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebView(0, AppConfig.serviceTermsUrl, getString(R.string.about_software_license));
            }
        });
        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebView(0, AppConfig.privacyPolicyUrl, getString(R.string.about_privacy_policy));
            }
        });
        featuresItem.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onSuperTextViewClick(SuperTextView v) {
                openWebView(0, AppConfig.moduleUrl, getString(R.string.about_features));
            }
        });
        versionNoteItem.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onSuperTextViewClick(SuperTextView v) {
                openWebView(0, AppConfig.versionUrl, getString(R.string.about_version_note));
            }
        });
        checkVersionItem.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onSuperTextViewClick(SuperTextView v) {
                UpgradeChecker.requestVersionCheck(SettingsAboutActivity.this, false, true, true);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_about);

        initToolbar();
        initViews();
        bindListeners();
    }
}
