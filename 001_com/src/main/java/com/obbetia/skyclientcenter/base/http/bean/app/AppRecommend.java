/*
 * Holds a recommendation response as public fields with no logic: ret and message strings plus a
 * list of AppRecommendData theme entries, all of them strings.
 */
package com.obbetia.skyclientcenter.base.http.bean.app;

import java.util.List;

/**
 * The type App recommend.
 */
public class AppRecommend {
    public String ret;
    public List<AppRecommendData> data;
    public String message;

    /**
     * The type App recommend data.
     */
    public static class AppRecommendData {
        public String themeId;
        public String themeName;
        public String themeUpdate;
        public String themeImgUrl;
        public String themeData;
        public String openType;
    }
}
