/*
 * Shows the privacy and terms page in a WebView, with JavaScript on and caching off, and keeps
 * every link the page follows inside that view.
 */
package com.zalmerio.android.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalmerio.android.R;

public class PrivancyActivity extends JobBaseActivity {
	WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privancy);
		pageLabel = "Privacy & Terms View";
		title = "私隱政策及細則";
		// The starting Intent must carry extras holding the "showlogin" flag.
		showLoginButton = getIntent().getExtras().getBoolean("showlogin");
		
		setupTitleBar(false);
		webView = (WebView) findViewById(R.id.privancy_webview);
		webView.setWebViewClient(new PrivacyWebViewClient());
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loaded on every resume, so returning here fetches the page again.
		webView.loadUrl("https://www.careerboard.example/portal/static/privacy_terms.html");
	}

	public class PrivacyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads the link in the same view and returns true, so no other app handles it.
			view.loadUrl(url);
			return true;
		}
	}
}
