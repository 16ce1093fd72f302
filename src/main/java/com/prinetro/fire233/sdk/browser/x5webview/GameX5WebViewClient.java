package com.prinetro.fire233.sdk.browser.x5webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.common.lib.EventUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.prinetro.fire233.sdk.GameSDKAndroid;
import com.prinetro.fire233.sdk.browser.base.GameWebViewDelegate;
import com.prinetro.fire233.sdk.util.ImageCacheLoader;
import com.prinetro.fire233.sdk.util.JavaScriptCacheLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.HashMap;

public class GameX5WebViewClient extends WebViewClient {

    /**
     * Supplies the Activity used for intents and assets, and receives the page-start and
     * navigation callbacks.
     */
    private GameWebViewDelegate mWebViewDelegate;

    /**
     * Joined to a cached item's local path with no separator, so a local path "/img/a.png" opens
     * the asset "res/img/a.png".
     */
    public static final String ASSETS_PREFIX = "res";

    /**
     * Amount shared between requests: set by preparepay, set back to "0" when that parameter is
     * absent, and read by any later checkorder or orderreport request until the next preparepay.
     */
    private String money = "0";
    /**
     * The order number and a timestamp are appended to this prefix.
     */
    private String checkOrderUrl = "http://d.game.example/checkorder?callback=checkOrderCallback&order_no=";

    public GameX5WebViewClient(GameWebViewDelegate webViewDelegate) {
        mWebViewDelegate = webViewDelegate;
    }

    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        boolean result = true;
        // The scheme match is case-insensitive. If startActivity throws, for example when no app
        // handles the scheme, the error is ignored and true is still returned.
        if ((!TextUtils.isEmpty(url)) && (url.toLowerCase().startsWith("weixin://"))) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                mWebViewDelegate.getActivity().startActivity(intent);
            } catch (Exception e) {
            }
        }
        else if ((!TextUtils.isEmpty(url)) && (url.toLowerCase().startsWith("mqqopensdkapi://"))) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                mWebViewDelegate.getActivity().startActivity(intent);
            } catch (Exception e) {
            }
        } else {
            // The URL is loaded before the delegate is asked, so the page loads whatever the
            // delegate returns.
            webView.loadUrl(url);
            result = mWebViewDelegate.shouldOverrideUrlLoading(url);
        }
        return result;
    }

    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        mWebViewDelegate.onPageStarted(url, bitmap);
    }

    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {

        // Logging runs for every request before any cache lookup, and its exceptions are only
        // printed, so a logging failure never stops the request.
        try {
            if (request.getUrl() != null) {
                toutiaoApplog(request.getUrl().toString());
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        WebResourceResponse response = null;
        // Other game ids, or a null id, skip both caches and get the default response.
        if ((GameSDKAndroid.getGameMicroClientGameId() != null) && (GameSDKAndroid.getGameMicroClientGameId().equals("1"))) {
            try {
                // The image cache is tried first, and the script cache only when the image loader
                // declines the request.
                if (ImageCacheLoader.getInstance(mWebViewDelegate.getActivity()).shouldLoadFromCache(request)) {
                    try {
                        ImageCacheLoader.ImageCacheItem imageItem = ImageCacheLoader.getInstance(mWebViewDelegate.getActivity()).getImageCacheItem(request.getUrl());
                        if (imageItem == null) {
                            return super.shouldInterceptRequest(webView, request);
                        }
                        // The asset is always served as image/png. If open fails, the catch below
                        // falls back to the default response.
                        InputStream inputStream = mWebViewDelegate.getActivity().getAssets().open(ASSETS_PREFIX + imageItem.imageLocalPath);
                        return new WebResourceResponse("image/png", "UTF-8", inputStream);
                    } catch (Exception e) {
                        e.printStackTrace();
                        response = super.shouldInterceptRequest(webView, request);
                    }
                } else {
                    if (JavaScriptCacheLoader.getInstance(mWebViewDelegate.getActivity()).shouldLoadFromCache(request)) {
                        try {
                            JavaScriptCacheLoader.JSCacheItem jsItem = JavaScriptCacheLoader.getInstance(mWebViewDelegate.getActivity()).getJSCacheItem(request.getUrl());
                            if (jsItem == null) {
                                return super.shouldInterceptRequest(webView, request);
                            }
                            InputStream inputStream = mWebViewDelegate.getActivity().getAssets().open(ASSETS_PREFIX + jsItem.jsLocalPath);
                            // Names ending in ".modo" are served as binary data and all other
                            // names as JavaScript.
                            if (jsItem.jsName.endsWith(".modo")) {
                                return new WebResourceResponse("application/octet-stream", "UTF-8", inputStream);
                            } else {
                                return new WebResourceResponse("application/javascript", "UTF-8", inputStream);
                            }
                        } catch (Exception e) {
                            return super.shouldInterceptRequest(webView, request);
                        }
                    } else {
                        Log.i("sss", "shouldOverrideUrlLoading3333");
                    }
                }
            } catch (Exception e) {
                // Any exception from getInstance or shouldLoadFromCache also falls back to the
                // default response.
                return super.shouldInterceptRequest(webView, request);
            }
            response = super.shouldInterceptRequest(webView, request);
        } else {
            response = super.shouldInterceptRequest(webView, request);
        }
        return response;
    }

    // Reports register and purchase events to the Toutiao SDK based on the requested URL.
    private void toutiaoApplog(String url) {
        // The URL checks are independent, so a URL that contains several of these paths triggers
        // each matching branch.
        if (!"".equals(url)) {
            if (url.contains("d.game.example/log/enterGameLog")) {
                EventUtils.setRegister("mobile", true);
            }

            if (url.contains("d.game.example/preparepay")) {
                // If getParameter fails it returns null, which causes a NullPointerException here.
                // The handler in shouldInterceptRequest catches it, and no event is sent.
                money = getParameter(url).get("payment_amount");
                Log.i("sss", "toutiaoApplog:money:" + money);
                if (money == null) {
                    money = "0";
                }
            }

            if (url.contains("d.game.example/checkorder")) {
                // Fetches the checkorder URL again, synchronously, on the request-interception
                // thread.
                String backStr = loadJSON(url);
                Log.i("sss", "toutiaoApplog:setPurchase:" + backStr + " money:" + money);
                // A response containing "400" anywhere reports a failed purchase; any other
                // response, including an empty one from a failed fetch, reports success.
                if (backStr != null && backStr.contains("400")) {
                    // Integer.parseInt turns "600" into 600. A value such as "6.00" throws
                    // NumberFormatException, and the caller's handler skips the event.
                    EventUtils.setPurchase(null, null, null, 1, null, null, false, Integer.parseInt(money));
                } else {
                    EventUtils.setPurchase(null, null, null, 1, null, null, true, Integer.parseInt(money));
                }
            }

            if (url.contains("d.game.example/orderreport")) {
                String order = getParameter(url).get("orderNum");
                // With orderNum=A1 this gives checkOrderUrl + "A1&_=" + millis, so each check URL
                // differs. A missing orderNum appends "null".
                String orderCheckUrl = checkOrderUrl + order + "&_=" + System.currentTimeMillis();
                String backStr = loadJSON(orderCheckUrl);
                Log.i("sss", "toutiaoApplog:setPurchase:" + backStr + " money:" + money);
                if (backStr != null && backStr.contains("400")) {
                    EventUtils.setPurchase(null, null, null, 1, null, null, false, Integer.parseInt(money));
                } else {
                    EventUtils.setPurchase(null, null, null, 1, null, null, true, Integer.parseInt(money));
                }
            }
        }
    }

    /**
     * The whole URL is decoded first, then the text after the first '?' is split on '&' and each
     * pair at its first '='. Example: "h/p?a=1&b=x%3Dy" yields a→1 and b→x=y. No '?' gives an
     * empty map, and a repeated key keeps its last value. A pair with no '=' throws inside
     * substring, and the method returns null.
     */
    public static HashMap<String, String> getParameter(String url) {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            String decoded = URLDecoder.decode(url, "utf-8");
            if (decoded.indexOf('?') != -1) {
                String query = decoded.substring(1 + decoded.indexOf('?'));
                String[] keyValues = query.split("&");
                for (int i = 0; i < keyValues.length; i++) {
                    String key = keyValues[i].substring(0, keyValues[i].indexOf("="));
                    String value = keyValues[i].substring(1 + keyValues[i].indexOf("="));
                    map.put(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            map = null;
        }
        return map;
    }

    /**
     * Reads the response as UTF-8 and joins the lines without separators. On a malformed URL or an
     * I/O error it returns whatever was read so far, possibly an empty string, and never null.
     */
    public static String loadJSON(String url) {
        StringBuilder json = new StringBuilder();
        try {
            URL urlObject = new URL(url);
            URLConnection uc = urlObject.openConnection();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(uc.getInputStream(), "utf-8"))) {
                String inputLine = null;
                while ((inputLine = in.readLine()) != null)
                    json.append(inputLine);
            }
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        }
        return json.toString();
    }

}
