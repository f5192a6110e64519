/*
 * Shows the terms and conditions by loading a fixed web page into a WebView, with the cache
 * cleared first, under a title bar set up with true and no login button.
 */
package com.zalmerio.android.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalmerio.android.R;

public class NewTiaokuan4Activity extends JobBaseActivity {
	
	WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_newtiaokuan);
        
        this.confirmExit=false;
		
		this.showLoginButton=false;
		
		this.title="條款及細則";
		
		this.setupTitleBar(true);

        webView=(WebView)findViewById(R.id.newtiaokuan_tiaokuan_webview);
        
        // Passing true also drops cached disk files, so the page is fetched again each time.
        webView.clearCache(true);
        
        // Setting a WebViewClient keeps link navigation within this WebView rather than handing it
        // to a browser.
        webView.setWebViewClient(new WebViewClient(){
        	@Override
            public void onPageFinished(WebView view, String url) {
        	}

		});
        
        webView.loadUrl("https://www.careers.example/whistle/terms-conditions.html");
    }

}
