package com.obbetia.skyclientcenter.videolist.bean;

/**
 * One user as the film-list services return it (the like list of a film list). Fields are filled
 * by hand from the JSON, so they are public.
 */
public class UserBean {

    public int userId;
    public String name;
    public String picUrl;
    /** 1 male, 2 female, anything else unknown. */
    public int sex;
    public int association;
    public String slogan;
    public int attentionCount;
    public int fansCount;
    public int favoriteCount;
    public int msgCount;
    public int yingdanCount;
}
