/*
 * Opens a web link in a Custom Tab tinted with the app's dark primary colour, or, when the
 * "chrome_custom_tabs" preference is off, in whatever app handles an ACTION_VIEW intent.
 */
package com.obtanor.juhan.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.obtanor.juhan.R;

public class LinkOpener
{
    public static void openLink(Context context, String link) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The preference defaults to true, so Custom Tabs are used until the user turns the
        // setting off.
        if (sp.getBoolean("chrome_custom_tabs", true)) {
            //custom
            CustomTabsIntent.Builder tabsIntent = new CustomTabsIntent.Builder();
            tabsIntent.setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
            CustomTabsIntent customTabsIntent = tabsIntent.build();
            customTabsIntent.launchUrl(context, Uri.parse(link));
        } else {
            //System browser
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(link));
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Only this branch catches a missing handler, showing a short toast instead of
                // letting the exception escape.
                Toast.makeText(context, R.string.error_no_browser, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
