package com.bririrex.app.sdk.sharedata;

/**
 * Keys of the outside SDKs, set once at start (SplashActivity).
 */
public class VSDK {
    public static String baiduMapAK = "";
    public static String baiduTransAppId = "";
    public static String baiduTransSecret = "";

    public static void initBaiduAK(String mapAK, String transAppId, String transSecret) {
        baiduMapAK = mapAK == null ? "" : mapAK;
        baiduTransAppId = transAppId == null ? "" : transAppId;
        baiduTransSecret = transSecret == null ? "" : transSecret;
    }
}
