/*
 * Holds one message-centre entry as private fields with a getter and setter each. It computes
 * nothing, so the meaning of each flag value lives with the code that reads it.
 */
package com.obbetia.skyclientcenter.home.bean;

/**
 * A message of the message centre (attention, comment, like or system). isRead 1 means unread;
 * attentionFlag 0 means the sender is not followed yet.
 */
public class NewMessBean {
	/**
	 * Every int field here reads 0 until set, and every String field reads null.
	 */
	private int message_id;
	private int userId;
	private String userName;
	private String userIcon;
	private String content;
	private int contentId;
	/**
	 * Kept as the text it arrived as. Nothing here parses or formats the time.
	 */
	private String createTime;
	/**
	 * An entry whose isRead was never set holds 0, so it does not carry the unread value 1.
	 */
	private int isRead;
	/**
	 * A missing attentionFlag also holds 0, which is the not-followed value.
	 */
	private int attentionFlag;
	private int yingdanId;
	private String yingdanName;
	/**
	 * The film list's status as a plain int. No value range is checked here.
	 */
	private int yingdanStatus;
	private String picUrl;
	/**
	 * The three toComment fields hold their defaults, 0, 0 and null, when never set.
	 */
	private int toCommentId;
	private int toCommentUserId;
	private String toCommentUserName;

	public int getMessage_id() {
		return message_id;
	}

	public void setMessage_id(int message_id) {
		this.message_id = message_id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getAttentionFlag() {
		return attentionFlag;
	}

	public void setAttentionFlag(int attentionFlag) {
		this.attentionFlag = attentionFlag;
	}

	public int getYingdanId() {
		return yingdanId;
	}

	public void setYingdanId(int yingdanId) {
		this.yingdanId = yingdanId;
	}

	public String getYingdanName() {
		return yingdanName;
	}

	public void setYingdanName(String yingdanName) {
		this.yingdanName = yingdanName;
	}

	public int getYingdanStatus() {
		return yingdanStatus;
	}

	public void setYingdanStatus(int yingdanStatus) {
		this.yingdanStatus = yingdanStatus;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public int getToCommentId() {
		return toCommentId;
	}

	public void setToCommentId(int toCommentId) {
		this.toCommentId = toCommentId;
	}

	public int getToCommentUserId() {
		return toCommentUserId;
	}

	public void setToCommentUserId(int toCommentUserId) {
		this.toCommentUserId = toCommentUserId;
	}

	public String getToCommentUserName() {
		return toCommentUserName;
	}

	public void setToCommentUserName(String toCommentUserName) {
		this.toCommentUserName = toCommentUserName;
	}

}
