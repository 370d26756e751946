/*
 * Holds one video's title, cover and url as plain strings with getters and setters. Each field is
 * null until it is set, and nothing checks what is stored.
 */
package com.obbetia.skyclientcenter.videolist.bean;

public class VideoBean {

    String title;
    String cover;
    String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
