/*
 * Plain data holder for one ad: its id, image URLs and link.
 */
package com.obbetia.webSDK.webservice.tcappstore;

public class AppAdInfo {
    public Integer adId;
    public String picUrl;
    public String linkUrl;

    public String smallPicUrl;
}
