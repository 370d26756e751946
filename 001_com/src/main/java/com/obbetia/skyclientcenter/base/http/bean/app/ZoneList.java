/*
 * Holds a zone-list response as public fields with no logic: ret and msg strings plus a data list
 * of AppData entries, whose fields, downloads and sizes included, are all strings.
 */
package com.obbetia.skyclientcenter.base.http.bean.app;

import java.util.List;

/**
 * The type Zone list.
 */
public class ZoneList {

    public String ret;
    public List<AppData> data;
    public String msg;

    /**
     * The type App data.
     */
    public static class AppData {
        public String id;
        public String name;
        public String lmg;
        public String downloads;
        public String version;
        public String packagename;
        public String updatetime;
        public String softwaresize;
        public String superscript;
    }
}
