package com.obbetia.skyclientcenter.collect.bean;

/**
 * One collected or watched film list, as the film-list service returns it (fastjson bean). A bean
 * with isTag set is a date header row of the history list, holding only a title.
 */
public class VideoListBean {

    private int module_id;
    private String title;
    private String postMinUrl;
    /** 1 when the list was deleted on the server. */
    private int moduleStatus;
    private String createTime;
    public boolean isTag;

    public int getModule_id() {
        return module_id;
    }

    public void setModule_id(int module_id) {
        this.module_id = module_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPostMinUrl() {
        return postMinUrl;
    }

    public void setPostMinUrl(String postMinUrl) {
        this.postMinUrl = postMinUrl;
    }

    public int getModuleStatus() {
        return moduleStatus;
    }

    public void setModuleStatus(int moduleStatus) {
        this.moduleStatus = moduleStatus;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
