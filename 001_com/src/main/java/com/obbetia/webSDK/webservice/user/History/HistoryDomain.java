/*
 * Bean for one online-play history entry: private fields behind plain getters and setters. It
 * makes no checks and has no defaults beyond Java's zero and null.
 */
package com.obbetia.webSDK.webservice.user.History;

/**
 * 功能：用户的一条在线播放历史
 */
public class HistoryDomain {

	/**
	 * This is a long here, while HistoryService.deleteHistory takes the history id as a string.
	 */
	private long historyId;
	private String userId;
	private String url;
	private String title;
	/**
	 * createTime is a number and lastViewDate is text; nothing in this class converts one into the
	 * other.
	 */
	private long createTime;
	/** 播放位置（秒），看完为 "END" */
	private String point;
	private String lastViewDate;
	private String rsPath;

	public long getHistoryId() { return historyId; }
	public void setHistoryId(long historyId) { this.historyId = historyId; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public long getCreateTime() { return createTime; }
	public void setCreateTime(long createTime) { this.createTime = createTime; }
	public String getPoint() { return point; }
	public void setPoint(String point) { this.point = point; }
	public String getLastViewDate() { return lastViewDate; }
	public void setLastViewDate(String lastViewDate) { this.lastViewDate = lastViewDate; }
	public String getRsPath() { return rsPath; }
	public void setRsPath(String rsPath) { this.rsPath = rsPath; }
}
