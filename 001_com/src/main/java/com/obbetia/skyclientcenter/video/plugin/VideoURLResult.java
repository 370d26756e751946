/*
 * Holds up to three video URLs (LD, SD, HD) plus a referer for one sniffed page. Each URL setter
 * also records a format guessed from the URL text. Equality and hashing depend on the three URLs
 * alone, and toString lists only the qualities that are present.
 */
package com.obbetia.skyclientcenter.video.plugin;

/**
 * 单个URL筛选结果
 * 
 */
public class VideoURLResult {
	/**
	 * A null URL means that quality is absent, which the hasXxUrl checks rely on.
	 */
	private String ldUrl = null;
	private String ldFormat = null;
	private String sdUrl = null;
	private String sdFormat = null;
	private String hdUrl = null;
	private String hdFormat = null;
	private String referer = null;

	public String getLdUrl() {
		return ldUrl;
	}

	public void setLdUrl(String ldUrl) {
		this.ldUrl = ldUrl;
		setLdFormat(formatOf(ldUrl));
	}

	public void setLdFormat(String format) {
		this.ldFormat = format;
	}

	public String getSdUrl() {
		return sdUrl;
	}

	public void setSdUrl(String sdUrl) {
		this.sdUrl = sdUrl;
		setSdFormat(formatOf(sdUrl));
	}

	public void setSdFormat(String format) {
		this.sdFormat = format;
	}

	public String getHdUrl() {
		return hdUrl;
	}

	public void setHdUrl(String hdUrl) {
		this.hdUrl = hdUrl;
		setHdFormat(formatOf(hdUrl));
	}

	public void setHdFormat(String format) {
		this.hdFormat = format;
	}

	public void setReferer(String referer) {
		this.referer = referer;

	}

	public boolean hasLdUrl() {
		return ldUrl != null;
	}

	public boolean hasSdUrl() {
		return sdUrl != null;
	}

	public boolean hasHdUrl() {
		return hdUrl != null;
	}

	/**
	 * Returns "m3u8" when the URL contains that text and "mp4" in every other case, so "a.flv"
	 * also gets "mp4". A null url throws here, so the URL setters must not be given null.
	 */
	private String formatOf(String url) {
		String res = null;
		if (url.contains("m3u8")) {
			res = "m3u8";
		} else if (url.contains("mp4")) {
			res = "mp4";
		} else {
			res = "mp4";
		}
		return res;
	}

	/**
	 * Builds a new instance field by field instead of calling super.clone, so the class needs no
	 * Cloneable.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		VideoURLResult res = new VideoURLResult();
		res.ldUrl = this.ldUrl;
		res.ldFormat = this.ldFormat;

		res.sdUrl = this.sdUrl;
		res.sdFormat = this.sdFormat;

		res.hdUrl = this.hdUrl;
		res.hdFormat = this.hdFormat;

		res.referer = this.referer;
		return res;
	}

	/**
	 * Formats and referer are ignored, so two results with the same three URLs are equal even if
	 * their referers differ.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof VideoURLResult)) {
			return false;
		}
		VideoURLResult another = (VideoURLResult) o;
		return (same(this.ldUrl, another.ldUrl)
				&& same(this.sdUrl, another.sdUrl) && same(this.hdUrl, another.hdUrl));
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Hashes the same three fields that equals compares, with null counting as 0, which keeps
	 * equal objects on equal hashes.
	 */
	@Override
	public int hashCode() {
		int h = 17;
		h = 31 * h + (ldUrl == null ? 0 : ldUrl.hashCode());
		h = 31 * h + (sdUrl == null ? 0 : sdUrl.hashCode());
		h = 31 * h + (hdUrl == null ? 0 : hdUrl.hashCode());
		return h;
	}

	@Override
	public String toString() {
		String ldStr = "";
		String sdStr = "";
		String hdStr = "";
		StringBuilder str = new StringBuilder();
		if (hasLdUrl()) {
			ldStr = "LD(" + ldFormat + "): " + ldUrl + "\n";
			str.append(ldStr);
		}
		if (hasSdUrl()) {
			sdStr = "SD(" + sdFormat + "): " + sdUrl + "\n";
			str.append(sdStr);
		}
		if (hasHdUrl()) {
			hdStr = "HD(" + hdFormat + "): " + hdUrl + "\n";
			str.append(hdStr);
		}
		// trim drops the last newline. When no URL is set, the builder is empty and the fallback
		// message is returned.
		String res = str.toString().trim();
		if (res == null || res.trim().length() == 0) {
			res = "No URL is existed!";
		}
		return res;
	}
}
