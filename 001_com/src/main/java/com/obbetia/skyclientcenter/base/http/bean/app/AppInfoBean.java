/*
 * Bean for an app's detail page: package name, icon URL, title and introduction, a list of
 * labelled info rows, and two screenshot URL lists, one for previews and one for full-size
 * pictures.
 */
package com.obbetia.skyclientcenter.base.http.bean.app;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用详情（ctype=details 的 details）。appInfoList 依次为版本、大小、类型、下载次数、支持
 */
public class AppInfoBean {

    private String packageName;
    private String iconUrl;
    private String title;
    private String introduction;
    /**
     * The rows are placed by position, but nothing here checks their count or order, so code that
     * reads a row by index should check the size first.
     */
    private List<AppInfoData> appInfoList;
    /**
     * Declared as ArrayList rather than List, so the setters accept only that type; the preview
     * and large lists are set separately and no code here keeps their indexes in step.
     */
    private ArrayList<String> screenShotsPreview;
    private ArrayList<String> screenShotsBig;

    /**
     * A label and value pair with public fields and no accessors, one row of appInfoList.
     */
    public static class AppInfoData {
        public String key;
        public String val;
    }

    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getIntroduction() { return introduction; }
    public void setIntroduction(String introduction) { this.introduction = introduction; }
    public List<AppInfoData> getAppInfoList() { return appInfoList; }
    public void setAppInfoList(List<AppInfoData> appInfoList) { this.appInfoList = appInfoList; }
    public ArrayList<String> getScreenShotsPreview() { return screenShotsPreview; }
    public void setScreenShotsPreview(ArrayList<String> screenShotsPreview) { this.screenShotsPreview = screenShotsPreview; }
    public ArrayList<String> getScreenShotsBig() { return screenShotsBig; }
    public void setScreenShotsBig(ArrayList<String> screenShotsBig) { this.screenShotsBig = screenShotsBig; }
}
