/*
 * Full-screen dialog that shows a fixed verification web page in a WebView with JavaScript on,
 * under the title "Stream is not allow". It reads the screen size through the Activity given to
 * its constructor, so that Activity must be non-null when the dialog is created.
 */
package com.welrifen.wenbroadcaster.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welrifen.vivider.R;

public class AllowWDialog extends Dialog {

    Activity activity;
    public AllowWDialog(@NonNull Context context, Activity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_webview);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Multiplying by 1 keeps getSize's pixel values, so the window takes the display's full
        // width and height.
        params.width = size.x * 1 ;
        params.height = size.y * 1 ;
        getWindow().setAttributes(params);

        // webview
        WebView webView = findViewById(R.id.dw_webview);
        webView.setWebViewClient(new WebViewClient(){
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load each followed link itself instead of
                // handing it to another app.
                return false;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true); // Enable JavaScript
        // Cache and history are cleared before the load, so pages and back entries from an earlier
        // session do not carry over.
        webView.clearCache(true);
        webView.clearHistory();

        // for phone number verify
        webView.loadUrl("https://www.youtube.com/verify_phone_number?next_url=http%3A%2F%2Fm.youtube.com%2Flive_streaming_signup%3Fnext_url%3D%252F");

        TextView tvTitle = findViewById(R.id.dw_tv_title);
        tvTitle.setText("Stream is not allow");
    }
}
