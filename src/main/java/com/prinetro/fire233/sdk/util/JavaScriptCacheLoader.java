/*
 * Applies the image loader's asset check to .js and .modo requests through its own lazily made
 * instance, and also records each file's name.
 */
package com.prinetro.fire233.sdk.util;

import android.content.Context;
import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

public class JavaScriptCacheLoader {

    private static JavaScriptCacheLoader mInstance;

    private Context mContext;

    public static class JSCacheItem {
        public String jsLocalPath;
        public String jsName;
    }

    private JavaScriptCacheLoader(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized JavaScriptCacheLoader getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new JavaScriptCacheLoader(context);
        }
        return mInstance;
    }

    public boolean shouldLoadFromCache(WebResourceRequest request) {
        String path = request.getUrl().getPath();
        // Case-sensitive suffix test on the path only; a null path gives false.
        return path != null && (path.endsWith(".js") || path.endsWith(".modo"));
    }

    public JSCacheItem getJSCacheItem(Uri uri) {
        // Scripts share the image loader's asset prefix; absent files give null.
        if (!ImageCacheLoader.isBundled(mContext, uri.getPath())) {
            return null;
        }
        JSCacheItem item = new JSCacheItem();
        item.jsLocalPath = uri.getPath();
        // The last path segment, so /game/main.js gives main.js.
        item.jsName = uri.getLastPathSegment();
        return item;
    }
}
