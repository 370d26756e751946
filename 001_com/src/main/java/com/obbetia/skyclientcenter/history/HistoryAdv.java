package com.obbetia.skyclientcenter.history;

/**
 * A video ad ("点播广告") that the history service keeps in the user's history. HistoryActivity
 * loads them once online history is shown and deletes them, by vrsId, when history is cleared.
 */
public class HistoryAdv {

	private String vrsId;

	public String getVrsId() {
		return vrsId;
	}

	public void setVrsId(String vrsId) {
		this.vrsId = vrsId;
	}
}
