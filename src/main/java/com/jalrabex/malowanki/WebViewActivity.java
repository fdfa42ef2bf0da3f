package com.jalrabex.malowanki;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The newsletter page: how to get the code that unlocks the blocked categories.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        setContentView(webView);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The same exit link as on the privacy page closes the activity
                if (url.contains("http://exitactivity")) {
                    finish();
                    return true;
                }
                // Other links open in this same WebView. Returning true stops the WebView from
                // loading the URL a second time.
                view.loadUrl(url);
                return true;
            }
        });

        webView.loadUrl("file:///android_asset/newsletter.html");
    }
}
