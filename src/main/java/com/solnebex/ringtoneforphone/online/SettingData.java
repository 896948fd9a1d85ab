/*
 * Outer wrapper: the entries sit at settings.settings.
 */
package com.solnebex.ringtoneforphone.online;

/**
 * The web API's answer to getSettings.
 */
public class SettingData {
    public APISettings settings;
}
