/*
 * Holds the URL of one programme picture; it is null until setUrl is called.
 */
package com.obbetia.skyclientcenter.base.http.bean;

/**
 * 节目图片
 */
public class VooleImage {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
