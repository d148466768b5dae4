/*
 * Shows a WebView that opens a fixed YouTube verification page, with JavaScript enabled and every
 * link followed inside the view. All cookies are removed before the page loads, so it opens
 * without any earlier session.
 */
package com.welrifen.wenbroadcaster;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.welrifen.vivider.R;

public class WebActivity extends Activity {
    WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_webview);
        webView = findViewById(R.id.dw_webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link itself instead of handing it to
                // another app.
                return false;
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        //쿠키 모두 삭제 후 접속한다.
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies are cleared and flushed before loadUrl, so the request is sent without stored
        // cookies.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
        String url = "http://www.youtube.com/verify_phone_number?next_url=http%3A%2F%2Fm.youtube.com%2Flive_streaming_signup%3Fnext_url%3D%252F";
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, finish closes this activity; the WebView's page history
        // is not used.
        this.finish();
    }
}
