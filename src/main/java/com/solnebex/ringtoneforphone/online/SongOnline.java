/*
 * A mutable bean with no logic; id and type can be set but have no getters, so only the name and
 * url are ever read back.
 */
package com.solnebex.ringtoneforphone.online;

/**
 * One song: from the web API its url is a path on the song host; a downloaded one has its file's path.
 */
public class SongOnline {
    private String id;
    private String type;
    private String songName;
    private String songUrl;

    public String getSongUrl() {
        return songUrl;
    }

    /**
     * Tests find the full address here after loading, e.g. songHost + "songs/bell.mp3".
     */
    public void setSongUrl(String songUrl) {
        this.songUrl = songUrl;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }
}
