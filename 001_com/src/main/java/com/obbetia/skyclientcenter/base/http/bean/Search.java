/*
 * Holds three search results as nested static classes with public fields and no logic. Keyword
 * search, hot search and hot recommend each pair an envelope of result, message and a data list
 * with an item class. Keyword items nest a further list of GetKeyWordFrom entries. Only
 * GetHotRecommendData adds behavior, a toString.
 */
package com.obbetia.skyclientcenter.base.http.bean;

import java.util.List;

/**
 * The type Search.
 */
public class Search {

    /**
     * The type Get key word.
     */
    public static class GetKeyWord {
        public String result;
        /**
         * Stays null until something assigns it; each entry is one GetKeyWordData.
         */
        public List<GetKeyWordData> data;
        public String message;
    }

    /**
     * The type Get key word data.
     */
    public static class GetKeyWordData {
        public int videoId;
        public String score;
        public int categoryId;
        public String posterUrl;
        public String videoName;
        public String categoryName;
        public int totalEpisodes;
        public String actors;
        /**
         * Second level of nesting: each keyword item carries its own list of GetKeyWordFrom
         * entries.
         */
        public List<GetKeyWordFrom> fromList;

    }

    /**
     * The type Get key word from.
     */
    public static class GetKeyWordFrom {
        public String fromName;
        public String fromSite;
        public String fromImageUrl;
        public String firstUrl;
    }

    /**
     * The type Get hot search.
     */
    public static class GetHotSearch {
        public String result;
        public List<GetHotSearchData> data;
        public String message;
    }

    /**
     * The type Get hot search data.
     */
    public static class GetHotSearchData {
        public int videoId;
        public String videoName;
        public String categoryName;
        public String posterUrl;
        /**
         * Unlike GetKeyWordData and GetHotRecommendData, categoryId here is a String rather than
         * an int.
         */
        public String categoryId;
        public String playUrl;
    }

    /**
     * The type Get hot recommend.
     */
    public static class GetHotRecommend {
        public String result;
        public List<GetHotRecommendData> data;
        public String message;
    }

    /**
     * The type Get hot recommend data.
     */
    public static class GetHotRecommendData {
        public int categoryId;
        public String categoryName;
        public String score;
        public int videoId;
        public String videoName;
        public String videoType;
        public String coverImgSize;
        public String coverImgUrl;
        public String posterUrl;
        public String sourceUrl;
        public String sourceType;
        public String openType;


        @Override
        public String toString() {
            // Prints only six of the twelve fields; %s turns an int videoId into its digits and a
            // null string into "null", e.g. videoId 5 with no name gives
            // "videoId:5,videoName:null,...".
            return String.format("videoId:%s,videoName:%s,sourceUrl:%s,categoryId:%s,categoryName:%s,coverImgUrl:%s",
                    videoId, videoName, sourceUrl, categoryId, categoryName, coverImgUrl);
        }
    }

    /**
     * The type Search media.
     */
    public static class SearchMedia {
        /**
         * 类型
         */
        public enum Type {
            /**
             * The lone semicolon declares an enum with no constants, so Type has no values.
             */
            ;
        }
    }

}
