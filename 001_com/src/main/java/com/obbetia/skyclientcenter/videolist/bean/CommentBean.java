package com.obbetia.skyclientcenter.videolist.bean;

/**
 * One comment on a film list. A commentId of -999 marks the loading footer row of the comment list.
 */
public class CommentBean {

    public int commentId;
    public int userId;
    public String userName;
    public String userIcon;
    public String content;
    public String createTime;
    /** The comment this one answers, 0 when none. */
    public int toCommentId;
    public int toUserId;
    public String toUserName;
    public String toUserIcon;
}
