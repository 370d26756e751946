/*
 * Plain mutable holder for a web entry's url, icon, title, name and link, with no behaviour beyond
 * getters, setters and toString.
 */
package com.obbetia.skyclientcenter.base.provider;

public class Web {
	private String url;
	private String icon;
	private String title;
	private String name;
	private String link;
	public Web() {
	}
	/**
	 * This three-argument constructor leaves url and icon null until their setters are called.
	 */
	public Web(String title, String name, String link){
		this.title = title;
		this.name = name;
		this.link = link;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}

	@Override
	public String toString() {
		// Joins name and title with a space, printing "null" for any field that is unset.
		return name+" "+title;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
}
