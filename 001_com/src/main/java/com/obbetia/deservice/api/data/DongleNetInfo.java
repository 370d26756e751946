/*
 * Holds the metadata for one downloadable package as plain public strings set by the constructor;
 * nothing validates or parses them, so sizes and versions stay text.
 */
package com.obbetia.deservice.api.data;

public class DongleNetInfo {
	public String downloadUrl;
	public String md5;
	public String desc;
	public String fileSize;
	public String finalVersion;
	public String packageOwner;

	public DongleNetInfo(String downloadUrl, String md5, String desc, String fileSize, String finalVersion, String packageOwner) {
		super();
		this.downloadUrl = downloadUrl;
		this.md5 = md5;
		this.desc = desc;
		this.fileSize = fileSize;
		this.finalVersion = finalVersion;
		this.packageOwner = packageOwner;
	}
}
