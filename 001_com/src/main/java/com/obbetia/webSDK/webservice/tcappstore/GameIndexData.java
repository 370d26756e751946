/*
 * One game category tile: its id, icons, shape, title and URI.
 */
package com.obbetia.webSDK.webservice.tcappstore;

public class GameIndexData {
    public String classId;
    public String icon;
    public String defaultIconId;
    public String shape;
    public String title;
    public String uri;
}
