/*
 * Immutable referer, game id and device id, which MasterAPI.getGameParams fills from the config
 * and Settings.Secure.ANDROID_ID; absent config keys give null.
 */
package com.sp.sdk.entity;

public class GameParams {
    private final String referer;
    private final String gameId;
    private final String device_imei;

    public GameParams(String referer, String gameId, String device_imei) {
        this.referer = referer;
        this.gameId = gameId;
        this.device_imei = device_imei;
    }

    public String getReferer() {
        return referer;
    }

    public String getGameId() {
        return gameId;
    }

    public String getDevice_imei() {
        return device_imei;
    }
}
