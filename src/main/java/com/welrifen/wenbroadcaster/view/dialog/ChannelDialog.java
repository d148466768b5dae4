/*
 * Dialog that runs a browser-based OAuth sign-in in a WebView and turns the resulting approval
 * code into stored tokens. onCreate loads the authorization URL held in OAUTH_AUTH2. WebClient
 * keeps every navigation inside the view, and when a finished page's URL contains approvalCode it
 * asks ChannelApiService.requestToken to exchange the code. On success the tokens and a refresh
 * time are saved through OptionHelper, COMP_AUTH is posted on the bus and the dialog cancels
 * itself. On failure an error toast is shown and the dialog stays open.
 */
package com.welrifen.wenbroadcaster.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welrifen.vivider.R;
import com.welrifen.wenbroadcaster.WNBApplication;
import com.welrifen.wenbroadcaster.util.BusProvider;
import com.welrifen.wenbroadcaster.util.OptionHelper;
import com.welrifen.wenbroadcaster.util.RyudUtil;
import com.welrifen.wenbroadcaster.youtube.ChannelApiService;

public class ChannelDialog extends Dialog {

    /**
     * Posted on the bus as an Integer once the tokens have been saved, so listeners can tell that
     * authorization finished.
     */
    public final static int COMP_AUTH = -6012;

    static final String TAG = ChannelDialog.class.getSimpleName();
    String OAUTH_AUTH2= "https://accounts.google.com/o/oauth2/auth?client_id=YOUR_CLIENT_ID.apps.googleusercontent.com&redirect_uri=urn:ietf:wg:oauth:2.0:oob&scope=https://www.googleapis.com/auth/youtube&response_type=code&access_type=offline";

    WebView webView;

    public ChannelDialog(@NonNull Context context) {
        super(context);
    }

    public ChannelDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ChannelDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_webview);

        webView = findViewById(R.id.dw_webview);
        // This client is replaced by the setWebViewClient call below, so only WebClient decides
        // how navigation is handled.
        webView.setWebViewClient(new WebViewClient(){
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true); // Enable JavaScript
        WebSettings settings = webView.getSettings();
        String ua = settings.getUserAgentString();
        // Removes the "; wv" token that Android WebView adds to its user agent, so the page
        // receives a regular browser user agent string.
        settings.setUserAgentString(ua.replace("; wv", "")) ;
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebClient()) ;

        webView.loadUrl(OAUTH_AUTH2);
    }

    class WebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "shouldOverrideUrlLoading\n" + url);
            // Loads every requested URL in this same view and returns true, so redirects during
            // sign-in stay inside the dialog.
            view.loadUrl(url);
            return true ;
        }


        public void onPageFinished(WebView view, String url) {

            Log.d(TAG, "onPageFinished\n" + url);

            super.onPageFinished(view, url) ;
            // The match is a plain substring test on the whole URL. getQueryParameter returns null
            // when approvalCode is not a query parameter, and that null is still passed to
            // requestToken.
            if(url.contains("approvalCode")){
                Uri uri  = Uri.parse(url);
                String code = uri.getQueryParameter("approvalCode");

                ChannelApiService.requestToken(code, new ChannelApiService.AccessTokenListener() {
                    @Override
                    public void onGainAccess(String accessToken, String refreshToken) {
                        OptionHelper.setAccessToken(accessToken);
                        OptionHelper.setRefreshToken(refreshToken);
                        OptionHelper.setRefreshTime();

                        BusProvider.getInstance().post(new Integer(COMP_AUTH));

                        cancel();
                    }

                    @Override
                    public void onFailedAccess(String errorStr) {
                        Log.d(TAG, "onFailedAccess - " + errorStr);
                        RyudUtil.toastText(WNBApplication.getContext(), "ERROR! - " + errorStr, Gravity.CENTER,Toast.LENGTH_SHORT);
                    }
                });

            }

        }
    }
}
