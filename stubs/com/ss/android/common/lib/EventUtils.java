// Stand-in for the Toutiao ad-attribution SDK's EventUtils, which no registry serves: it only logs the events.
package com.ss.android.common.lib;

import android.util.Log;

public class EventUtils {

    public static void setRegister(String method, boolean success) {
        Log.i("EventUtils", "setRegister method:" + method + " success:" + success);
    }

    public static void setPurchase(String type, String name, String id, int count, String channel,
                                   String currency, boolean success, int amount) {
        Log.i("EventUtils", "setPurchase count:" + count + " success:" + success + " amount:" + amount);
    }
}
