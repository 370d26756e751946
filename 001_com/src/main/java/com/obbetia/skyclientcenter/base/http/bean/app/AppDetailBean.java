/*
 * One app found by package name: its package name and icon URL, held through one-line getters and
 * setters with no checks on either value.
 */
package com.obbetia.skyclientcenter.base.http.bean.app;

/**
 * 按包名查到的应用（ctype=detailsbypkname 的 data 元素）
 */
public class AppDetailBean {

    private String packageName;
    private String iconUrl;

    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
}
