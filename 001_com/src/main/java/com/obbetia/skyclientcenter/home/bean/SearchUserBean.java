package com.obbetia.skyclientcenter.home.bean;

/**
 * A user found by the search; attention tells whether the searcher follows the user
 * (0 no, 1 yes, 2 both ways).
 */
public class SearchUserBean {
	private int userId;
	private String userName;
	private String userIcon;
	private int attention;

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

	public int getAttention() {
		return attention;
	}

	public void setAttention(int attention) {
		this.attention = attention;
	}

}
