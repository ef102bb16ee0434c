/*
 * Holds four strings for one song through plain getters and setters; nothing is parsed or checked,
 * and each field is null until set.
 */
package com.lannenor.mycontrolcenter.model;

/** One MediaStore song: file path, title, artist and duration in milliseconds, as read. */
public class RowListSong {
    private String data;
    private String title;
    private String artist;
    /**
     * Kept as a string, so a number of milliseconds needs parsing, for example with
     * Long.parseLong, before any arithmetic.
     */
    private String duration;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
