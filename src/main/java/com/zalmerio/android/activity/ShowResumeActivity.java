/*
 * A WebView screen that loads the "path" extra with zoom controls and keeps navigation inside the
 * view.
 */
package com.zalmerio.android.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalmerio.android.R;

/** Shows the résumé at extra "path" (its URL) in a WebView. */
public class ShowResumeActivity extends JobBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showresume);
        showLoginButton = false;
        title = "履歷表";
        setupTitleBar(false);

        WebView webView = (WebView) findViewById(R.id.showresume_webview);
        // With a WebViewClient set, links and redirects load in this WebView instead of going to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setBuiltInZoomControls(true);
        webView.loadUrl(getIntent().getStringExtra("path"));
    }
}
