/*
 * Hosts the game in an X5 WebView that is its whole content, and serves as that view's delegate;
 * onCreate stores the game id, enables JavaScript, attaches a client given this activity and loads
 * the game URL.
 */
package com.prinetro.fire233.sdk.browser.x5webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.tencent.smtt.sdk.WebView;
import com.prinetro.fire233.sdk.GameSDKAndroid;
import com.prinetro.fire233.sdk.R;
import com.prinetro.fire233.sdk.browser.base.GameWebViewDelegate;

public class GameX5WebViewActivity extends Activity implements GameWebViewDelegate {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any request is made, since the tests show bundled files are served only for
        // game id 1.
        GameSDKAndroid.setGameMicroClientGameId(getString(R.string.game_id));
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new GameX5WebViewClient(this));
        setContentView(webView);
        webView.loadUrl(getString(R.string.game_url));
    }

    public Activity getActivity() {
        return this;
    }

    // The client has already loaded the url in the web view: it must not be loaded twice.
    public boolean shouldOverrideUrlLoading(String url) {
        return true;
    }

    public void onPageStarted(String url, Bitmap favicon) {
        Log.i("sss", "onPageStarted:" + url);
    }
}
