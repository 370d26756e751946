package com.obbetia.skyclientcenter.base.http.bean.app;

import com.obbetia.skyclientcenter.application.bean.AppIData;

import java.util.List;

/**
 * The type Seach result bean.
 */
public class SeachResultBean {
    /**
     * count is set apart from list, and the setters never keep them in step. count may differ from
     * the list size, and list may be null while count is nonzero.
     */
    private int count;
    private List<SeachResultData> list;

    /**
     * Gets count.
     *
     * @return the count
     */
    public int getCount() {
        return count;
    }

    /**
     * Sets count.
     *
     * @param count the count
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Gets list.
     *
     * @return the list
     */
    public List<SeachResultData> getList() {
        return list;
    }

    /**
     * Sets list.
     *
     * @param list the list
     */
    public void setList(List<SeachResultData> list) {
        // Stores the caller's list itself, so later edits to that list show through getList.
        this.list = list;
    }


    /**
     * The type Seach result data.
     */
    public static class SeachResultData extends AppIData {
        /**
         * As a static nested class, an instance needs no enclosing SeachResultBean and can be
         * created on its own. downloads and softwaresize are text, not numbers, so sorting or
         * summing by them needs parsing.
         */
        private String id;
        private String name;
        private String lmg;
        private String downloads;
        private String softwaresize;
        private String packagename;
        private String mainActivity;

        /**
         * Gets id.
         *
         * @return the id
         */
        public String getId() {
            return id;
        }

        /**
         * Sets id.
         *
         * @param id the id
         */
        public void setId(String id) {
            this.id = id;
        }

        /**
         * Gets name.
         *
         * @return the name
         */
        public String getName() {
            return name;
        }

        /**
         * Sets name.
         *
         * @param name the name
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * Gets lmg.
         *
         * @return the lmg
         */
        public String getLmg() {
            return lmg;
        }

        /**
         * Sets lmg.
         *
         * @param lmg the lmg
         */
        public void setLmg(String lmg) {
            this.lmg = lmg;
        }

        /**
         * Gets downloads.
         *
         * @return the downloads
         */
        public String getDownloads() {
            return downloads;
        }

        /**
         * Sets downloads.
         *
         * @param downloads the downloads
         */
        public void setDownloads(String downloads) {
            this.downloads = downloads;
        }

        /**
         * Gets softwaresize.
         *
         * @return the softwaresize
         */
        public String getSoftwaresize() {
            return softwaresize;
        }

        /**
         * Sets softwaresize.
         *
         * @param softwaresize the softwaresize
         */
        public void setSoftwaresize(String softwaresize) {
            this.softwaresize = softwaresize;
        }

        /**
         * Gets packagename.
         *
         * @return the packagename
         */
        public String getPackagename() {
            return packagename;
        }

        /**
         * Sets packagename.
         *
         * @param packagename the packagename
         */
        public void setPackagename(String packagename) {
            this.packagename = packagename;
        }

        /**
         * Gets main activity.
         *
         * @return the main activity
         */
        public String getMainActivity() {
            return mainActivity;
        }

        /**
         * Sets main activity.
         *
         * @param mainActivity the main activity
         */
        public void setMainActivity(String mainActivity) {
            this.mainActivity = mainActivity;
        }
    }
}
