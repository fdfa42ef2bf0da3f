package com.jalrabex.malowanki;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PrivacyPolicyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create the WebView programmatically
        WebView webView = new WebView(this);

        // Show it and enable JavaScript
        setContentView(webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                // URLs containing this marker close the activity
                if (url.contains("http://exitactivity")) {
                    finish();
                    return true; // Return true to interrupt loading
                }
                // Any other link is loaded in this WebView
                view.loadUrl(url);

                // Returning true after loadUrl keeps every link inside this WebView.
                return true;
            }
        });

        // Load the local asset for the requested language
        String language = getIntent().getStringExtra("language");
        // A language with no matching asset file gives a page that fails to load; a missing extra
        // yields "privacy_policy_null.html".
        String filename = "privacy_policy_" + language + ".html";
        webView.loadUrl("file:///android_asset/" + filename);
    }
}
