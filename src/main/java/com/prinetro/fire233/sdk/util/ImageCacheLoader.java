/*
 * Recognises image requests by extension and checks whether the app's assets bundle a copy at the
 * request's path, using one lazily made instance that holds the application context.
 */
package com.prinetro.fire233.sdk.util;

import android.content.Context;
import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.prinetro.fire233.sdk.browser.x5webview.GameX5WebViewClient;

import java.io.IOException;

public class ImageCacheLoader {

    private static ImageCacheLoader mInstance;

    private Context mContext;

    public static class ImageCacheItem {
        public String imageLocalPath;
    }

    private ImageCacheLoader(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Later calls ignore their context argument; only the first one's application context is kept.
     */
    public static synchronized ImageCacheLoader getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ImageCacheLoader(context);
        }
        return mInstance;
    }

    public boolean shouldLoadFromCache(WebResourceRequest request) {
        String path = request.getUrl().getPath();
        // Case-sensitive and blind to the query: /game/logo.png?v=2 passes, /game/LOGO.PNG fails,
        // and a null path fails.
        return path != null && (path.endsWith(".png") || path.endsWith(".jpg"));
    }

    public ImageCacheItem getImageCacheItem(Uri uri) {
        // Null when no asset exists; imageLocalPath keeps the URL path, not the asset name.
        if (!isBundled(mContext, uri.getPath())) {
            return null;
        }
        ImageCacheItem item = new ImageCacheItem();
        item.imageLocalPath = uri.getPath();
        return item;
    }

    // Whether the app's assets hold the bundled copy of the file at this URL path.
    static boolean isBundled(Context context, String path) {
        try {
            // /game/logo.png is appended to the prefix with its leading slash.
            context.getAssets().open(GameX5WebViewClient.ASSETS_PREFIX + path).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
