/*
 * A plain bean with an empty and a full constructor and a getter and setter for each of name, pass
 * and avatar; the fields are null until set.
 */
package com.obbetia.skyclientcenter.userCenter;

/**
 * 最近登录的帐号（保存在偏好设置 key_user_info 中）
 */
public class UserInfo {

	private String name;
	private String pass;
	private String avatar;

	public UserInfo() {
	}

	public UserInfo(String name, String pass, String avatar) {
		this.name = name;
		this.pass = pass;
		this.avatar = avatar;
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPass() { return pass; }
	public void setPass(String pass) { this.pass = pass; }
	public String getAvatar() { return avatar; }
	public void setAvatar(String avatar) { this.avatar = avatar; }
}
