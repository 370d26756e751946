package com.obbetia.skyclientcenter.base.http.bean;

/**
 * The type Live bean.
 */
public class LiveBean {
    /**
     * Every field is text and starts as null. Nothing here checks that url, logo or time are well
     * formed.
     */
    private String logo;
    private String channel_title;
    private String tv_id;
    private String time;
    private String url;
    /**
     * Here isfree is a String, while ChannelInfo keeps its isfree as a boolean. The two do not
     * convert directly, and a flag check on this one depends on the exact text received.
     */
    private String isfree;
    private String program_name;

    /**
     * Get url string.
     *
     * @return the string
     */
    public String getUrl() {
        // Returns the stored value as is, so a caller that opens the url has to handle null first.
        return url;
    }

    /**
     * Sets url.
     *
     * @param url the url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Gets logo.
     *
     * @return the logo
     */
    public String getLogo() {
        return logo;
    }

    /**
     * Sets logo.
     *
     * @param logo the logo
     */
    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * Gets channel title.
     *
     * @return the channel title
     */
    public String getChannel_title() {
        return channel_title;
    }

    /**
     * Sets channel title.
     *
     * @param channel_title the channel title
     */
    public void setChannel_title(String channel_title) {
        this.channel_title = channel_title;
    }

    /**
     * Get tv id string.
     *
     * @return the string
     */
    public String getTv_id() {
        return tv_id;
    }

    /**
     * Sets tv id.
     *
     * @param tv_id the tv id
     */
    public void setTv_id(String tv_id) {
        this.tv_id = tv_id;
    }

    /**
     * Gets time.
     *
     * @return the time
     */
    public String getTime() {
        return time;
    }

    /**
     * Sets time.
     *
     * @param time the time
     */
    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Gets isfree.
     *
     * @return the isfree
     */
    public String getIsfree() {
        return isfree;
    }

    /**
     * Sets isfree.
     *
     * @param isfree the isfree
     */
    public void setIsfree(String isfree) {
        this.isfree = isfree;
    }

    /**
     * Gets program name.
     *
     * @return the program name
     */
    public String getProgram_name() {
        return program_name;
    }

    /**
     * Sets program name.
     *
     * @param program_name the program name
     */
    public void setProgram_name(String program_name) {
        this.program_name = program_name;
    }
}
