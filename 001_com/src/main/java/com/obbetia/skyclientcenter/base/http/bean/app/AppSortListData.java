/*
 * One app row in a category list: it extends AppIData and adds an id, name, icon address, download
 * count, package name, main activity name and a badge string, all stored as given.
 */
package com.obbetia.skyclientcenter.base.http.bean.app;

import com.obbetia.skyclientcenter.application.bean.AppIData;

/**
 * 分类列表中的一个应用，带下载安装状态
 */
public class AppSortListData extends AppIData {

    private String id;
    private String name;
    /** 图标地址 */
    private String lmg;
    /**
     * The download count is kept as text, so it is shown as received and must be parsed before any
     * numeric sort or comparison.
     */
    private String downloads;
    private String packagename;
    /**
     * Stored as given; nothing in this class checks it against packagename.
     */
    private String mainActivity;
    /** 角标，空时显示热门标记 */
    private String superscript;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLmg() { return lmg; }
    public void setLmg(String lmg) { this.lmg = lmg; }
    public String getDownloads() { return downloads; }
    public void setDownloads(String downloads) { this.downloads = downloads; }
    public String getPackagename() { return packagename; }
    public void setPackagename(String packagename) { this.packagename = packagename; }
    public String getMainActivity() { return mainActivity; }
    public void setMainActivity(String mainActivity) { this.mainActivity = mainActivity; }
    public String getSuperscript() { return superscript; }
    public void setSuperscript(String superscript) { this.superscript = superscript; }
}
