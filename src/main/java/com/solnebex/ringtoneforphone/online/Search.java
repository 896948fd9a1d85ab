/*
 * The list starts empty, not null, before any answer fills it.
 */
package com.solnebex.ringtoneforphone.online;

import java.util.ArrayList;

/**
 * The web API's answer to getSongs and searchByName.
 */
public class Search {
    public ArrayList<SongOnline> list = new ArrayList<>();
}
