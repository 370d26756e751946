/*
 * Holds fixed identifier strings for an advertising app and its banner, interstitial, splash,
 * native and app-wall positions; GridAppWallPosID carries the same value as APPWallPosID.
 */
package com.obbetia.skyclientcenter.application.data;

public class Constants {
    public static final String APPID="YOUR_APP_ID";
    public static final String BannerPosID = "YOUR_BANNER_POS_ID";
    public static final String InterteristalPosID = "YOUR_INTERSTITIAL_POS_ID";
    public static final String SplashPosID = "YOUR_SPLASH_POS_ID";
    public static final String NativePosID = "YOUR_NATIVE_POS_ID";
    public static final String APPWallPosID = "YOUR_APP_WALL_POS_ID";
    public static final String GridAppWallPosID="YOUR_APP_WALL_POS_ID";

}
