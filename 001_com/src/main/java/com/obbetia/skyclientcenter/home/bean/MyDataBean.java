package com.obbetia.skyclientcenter.home.bean;

/**
 * A user in a follow or fan list. sex 1 man, 2 woman; association 0 not followed, 1 followed,
 * 2 both ways.
 */
public class MyDataBean {
	private String user_id;
	private String name;
	private String picUrl;
	private int sex;
	private int association;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getAssociation() {
		return association;
	}

	public void setAssociation(int association) {
		this.association = association;
	}

}
