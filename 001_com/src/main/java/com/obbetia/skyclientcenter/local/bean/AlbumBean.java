/*
 * Holds an album's name and its video count, the count kept as text.
 */
package com.obbetia.skyclientcenter.local.bean;

public class AlbumBean {
    /** 专辑名称 */
    public String name;
    /** 视频个数 */
    public String count;
}
