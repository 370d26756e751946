/*
 * Holds one ranking entry with its id, rank, title, trend and link. Its getter and setter pairs
 * let fastjson fill it from the JSON keys of the same names. The adapters and TopListItem only
 * read these values.
 */
package com.obbetia.skyclientcenter.TopList;

public class TopListDetailModel {
    private int mediaId;
    /**
     * The rank number shown in the row. TopListItem gives values 1, 2 and 3 a coloured badge.
     */
    private int mediaIndex;
    private String mediaTitle;
    /**
     * Kept as a string, which TopListItem compares against "1", "0" and "-1" to choose the trend
     * icon.
     */
    private String mediaType;
    private String mediaUrl;

    public int getMediaId() {
        return mediaId;
    }

    public int getMediaIndex() {
        return mediaIndex;
    }

    public String getMediaTitle() {
        return mediaTitle;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public void setMediaIndex(int mediaIndex) {
        this.mediaIndex = mediaIndex;
    }

    public void setMediaTitle(String mediaTitle) {
        this.mediaTitle = mediaTitle;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }
}
