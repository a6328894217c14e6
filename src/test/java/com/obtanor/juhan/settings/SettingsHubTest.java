package com.obtanor.juhan.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obtanor.juhan.App;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.LoginActivity;
import com.obtanor.juhan.activity.SplashActivity;
import com.obtanor.juhan.activity.WebViewActivity;
import com.obtanor.juhan.activity.settings.*;
import com.obtanor.sdk.net.http.HttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

/** The settings hub (Exit logs out for good), About (copyright, the four pages) and Help (the FAQ page). */
@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest extends SettingsTestBase {

    @Test
    public void eachRowOpensItsScreen() {
        SettingsActivity settings = start(SettingsActivity.class);
        // rows and screens are parallel arrays: the row at index i must start the screen at the
        // same index, so keep their order in step.
        int[] rows = {R.id.settings_security, R.id.settings_permission, R.id.settings_msg_notify,
                R.id.settings_no_disturb, R.id.settings_common, R.id.settings_sheet, R.id.settings_about,
                R.id.settings_feedback};
        Class<?>[] screens = {SettingsSecurityActivity.class, SettingsPermissionActivity.class,
                SettingsMsgNotifyActivity.class, SettingsNoDisturbActivity.class, SettingsCommonActivity.class,
                SettingsSheetActivity.class, SettingsAboutActivity.class, SettingsHelpActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(settings, rows[i]);
            // nextStarted takes the next started intent, so each loop pass checks only the screen
            // opened by its own click.
            assertEquals(screens[i].getName(), nextStarted(settings).getComponent().getClassName());
        }
    }

    @Test
    public void logOutOpensLoginAndTheNextLaunchAsksForIt() {
        signedIn("li@juhan.test", "secret12");
        // Marks the app as launched before, so the splash start below counts as a later launch
        // rather than the first.
        App.getPrefs().putBoolean("app_first_launched", true);
        SettingsActivity settings = start(SettingsActivity.class);

        click(settings, R.id.settings_exit);
        // Exit shows a list sheet; its first item is picked, and the confirmation dialog that
        // follows is accepted.
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.sheet_list);
        shadowOf(items).performItemClick(0);
        idle();
        confirm();

        assertStarted(LoginActivity.class, settings);
        assertNull(App.getLoginToken());
        // The Authorization header is left as an empty string rather than removed.
        assertEquals("", HttpClient.getInstance().getCommonHeaders().get("Authorization"));
        Activity splash = start(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertStarted(LoginActivity.class, splash);
        // Only the signIn above logged in; the launch after logging out made no login call of its
        // own.
        assertEquals(1, server.count("user.login"));
    }

    /** Clicks the row, checks WebViewActivity opens the page and that the server serves it. */
    private void assertPage(Activity from, int row, String path) throws Exception {
        // Every check here runs on the intent this click started, so the row must start exactly
        // one activity.
        click(from, row);
        Intent intent = nextStarted(from);
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        String url = intent.getStringExtra("wv_url");
        assertEquals("http://localhost:" + server.getHttpPort() + path, url);
        // The page is fetched for real, and it must answer 200 with an HTML content type.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(page.getContentType().startsWith("text/html"));
    }

    @Test
    public void aboutShowsTheCopyrightAndOpensTheFourPages() throws Exception {
        // A version name without a dot is shown as it is.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "2";
        SettingsAboutActivity about = start(SettingsAboutActivity.class);
        String copyright = ((TextView) about.findViewById(R.id.about_copyright)).getText().toString();
        // Accepts any year from 2000 to 2099, so the check does not depend on the current date.
        assertTrue(copyright, copyright.matches("Copyright © 20\\d\\d 巨函科技"));

        assertPage(about, R.id.about_software_license, "/Help/ServiceTerms");
        assertPage(about, R.id.about_privacy_policy, "/Help/PrivacyPolicy");
        // The path includes its query string, and it must match exactly.
        assertPage(about, R.id.about_features, "/Features/Module?c=0");
        assertPage(about, R.id.about_version_note, "/Features/Version");
    }

    @Test
    public void helpOpensTheFaqPageAndTheFeedbackForm() throws Exception {
        SettingsHelpActivity help = start(SettingsHelpActivity.class);
        assertPage(help, R.id.settings_hep_faq, "/Help/Faq");
        click(help, R.id.settings_help_feedback);
        assertEquals(SettingsHelpFeedbackActivity.class.getName(), nextStarted(help).getComponent().getClassName());
    }
}
