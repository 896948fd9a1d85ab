/*
 * The entry list of the settings answer; launch keeps only the first entry.
 */
package com.solnebex.ringtoneforphone.online;

import java.util.List;

public class APISettings {
    public List<AppAds> settings;
}
