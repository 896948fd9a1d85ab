/*
 * Mutable statics shared by the activities and the tests; Phone.launch rewrites domain and
 * songHost before each launch.
 */
package com.solnebex.ringtoneforphone;

/**
 * Values the screens share: where the web API and the song files are, the key the API wants, the
 * mode chosen on the menu and the back presses counted in the song lists.
 */
public class Contains {
    public static String domain = "https://api.example/";
    public static String songHost = "https://songs.example/";
    /**
     * Replaced at launch; LaunchTest then expects "local-api-key" here.
     */
    public static String SECRET_KEY = "";
    public static int TYPE;
    public static int backCount;
    public static String KEY_BANNER_ADMOB = "banner";
    public static String KEY_INTERSTITIAL_ADMOB = "interstitial";
}
