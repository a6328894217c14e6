/*
 * Fills a toolbar and a WebView from intent extras, and frees the WebView when the screen is
 * destroyed.
 */
package com.obtanor.juhan.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obtanor.juhan.R;

/**
 * Shows a web page under a toolbar titled by the "wv_title" extra: the page at "wv_url" when
 * "wv_data_type" is 0, the HTML text in "wv_html" when it is 1.
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        String title = getIntent().getStringExtra("wv_title");
        // The activity's title is what the toolbar shows once the screen has started.
        setTitle(title);
        setupToolbarById(R.id.toolbar, title);

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());

        int dataType = getIntent().getIntExtra("wv_data_type", 0);
        // A data type other than 0 or 1 loads nothing, leaving the page blank.
        if (dataType == 0) {
            webView.loadUrl(getIntent().getStringExtra("wv_url"));
        } else if (dataType == 1) {
            // A null base URL means relative links in the HTML text have no page to resolve
            // against.
            webView.loadDataWithBaseURL(null, getIntent().getStringExtra("wv_html"), "text/html", "UTF-8", null);
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The view is destroyed before super.onDestroy and the field is cleared, so it is not
            // destroyed twice.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
