/*
 * Only getters, so values come in by deserialization alone; each is a string even where it holds a
 * number or a flag, e.g. show_ads as "3".
 */
package com.solnebex.ringtoneforphone.online;

/**
 * One settings entry: the values SplashCreenActivity keeps in "game_preferences".
 */
public class AppAds {
    private String version;
    private String install;
    private String show_ads;
    private String text1;
    private String text2;

    public String getVersion() {
        return version;
    }

    public String getInstall() {
        return install;
    }

    public String getShow_ads() {
        return show_ads;
    }

    public String getText1() {
        return text1;
    }

    public String getText2() {
        return text2;
    }
}
