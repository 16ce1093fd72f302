package com.prinetro.fire233.sdk;

public class GameSDKAndroid {

    private static String mGameMicroClientGameId;

    public static String gethGameMicroClientGameId() {
        return mGameMicroClientGameId;
    }

    public static void sethGameMicroClientGameId(String gameId) {
        mGameMicroClientGameId = gameId;
    }
}
