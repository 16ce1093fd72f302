/*
 * Callbacks through which a web view client reaches its hosting Activity.
 */
package com.prinetro.fire233.sdk.browser.base;

import android.app.Activity;
import android.graphics.Bitmap;

public interface GameWebViewDelegate {

    Activity getActivity();

    boolean shouldOverrideUrlLoading(String url);

    void onPageStarted(String url, Bitmap favicon);
}
