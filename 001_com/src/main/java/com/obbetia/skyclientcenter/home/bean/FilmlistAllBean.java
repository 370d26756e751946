/*
 * Carries one collection's id, name and poster address as private fields with JavaBean getters and
 * setters. The object does nothing beyond storing them.
 */
package com.obbetia.skyclientcenter.home.bean;

/**
 * A film list collection of the old discover grid.
 */
public class FilmlistAllBean {
	/**
	 * Reads 0 until set, as an int field has no null.
	 */
	private int collectionId;
	private String collectionName;
	private String collectionPosterUrl;

	public int getCollectionId() {
		return collectionId;
	}

	public void setCollectionId(int collectionId) {
		this.collectionId = collectionId;
	}

	public String getCollectionName() {
		return collectionName;
	}

	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}

	public String getCollectionPosterUrl() {
		return collectionPosterUrl;
	}

	public void setCollectionPosterUrl(String collectionPosterUrl) {
		this.collectionPosterUrl = collectionPosterUrl;
	}

}
