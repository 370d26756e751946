/*
 * Holds the URL of one programme play source; it is null until setUrl is called.
 */
package com.obbetia.skyclientcenter.base.http.bean;

/**
 * 节目播放源
 */
public class VooleSource {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
