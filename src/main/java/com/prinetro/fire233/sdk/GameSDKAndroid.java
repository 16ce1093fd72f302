/*
 * Holds one process-wide game id in a static field, set and read through two static accessors.
 */
package com.prinetro.fire233.sdk;

public class GameSDKAndroid {

    private static String mGameMicroClientGameId;

    public static String getGameMicroClientGameId() {
        return mGameMicroClientGameId;
    }

    public static void setGameMicroClientGameId(String gameId) {
        mGameMicroClientGameId = gameId;
    }
}
