/*
 * Holds one upgrade answer from the server: the version range it covers, the terminal model and
 * chip, where to download the package, its integrity code, its description page and text, and its
 * file size. UpgradeService fills it by converting a call result with
 * toObject(UpgradeDomain.class). Every field is public, so callers can read or set it directly as
 * well as through the accessors.
 */
package com.obbetia.webSDK.webservice.upgrade;

public class UpgradeDomain {

	public int init_version;// 最低版本号

	public int final_version;// 最高版本号

	public String core_style;// 终端型号

	public String core_chip;// 芯片类型

	public int tc_version;// TC版本

	/**
	 * depend_sys_version has no accessor, and neither do tc_version, package_owner, valid_mac,
	 * HandlerFlag or publish_date, so these are reached only as public fields.
	 */
	public int depend_sys_version;

	public String download_url;// 下载地址

	public String md5;// 完整性校验码

	public String introduce_page;// 版本说明页面

	public String desc;// 版本描述

	public int filesize;

	/**
	 * getCore_style/setCore_style and getCoreStyle/setCoreStyle work on the same core_style field,
	 * so a value set through either pair is seen by both. The same holds for the core_chip,
	 * download_url and introduce_page pairs.
	 */
	public String getCore_style() {
		return core_style;
	}

	public void setCore_style(String core_style) {
		this.core_style = core_style;
	}
	
	public String getCore_chip() {
		return core_chip;
	}
	
	public void setCore_chip(String core_chip) {
		this.core_chip = core_chip;
	}
	
	public String getDownload_url() {
		return download_url;
	}
	
	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

	public String package_owner;// "custom"/"base"基础版本/定制版本

	public String valid_mac;// 有效MAC地址

	public String HandlerFlag;

	public String publish_date;

	public String getIntroduce_page() {
		return introduce_page;
	}

	public void setIntroduce_page(String introduce_page) {
		this.introduce_page = introduce_page;
	}

	public int getInitVersion() {
		return init_version;
	}

	public void setInitVersion(int init_version) {
		this.init_version = init_version;
	}

	public int getFinalVersion() {
		return final_version;
	}

	public void setFinalVersion(int final_version) {
		this.final_version = final_version;
	}

	public String getCoreStyle() {
		return core_style;
	}

	public void setCoreStyle(String core_style) {
		this.core_style = core_style;
	}

	public String getCoreChip() {
		return core_chip;
	}

	public void setCoreChip(String core_chip) {
		this.core_chip = core_chip;
	}

	public String getDownloadUrl() {
		return download_url;
	}

	public void setDownloadUrl(String download_url) {
		this.download_url = download_url;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getIntroducePage() {
		return introduce_page;
	}

	public void setIntroducePage(String introduce_page) {
		this.introduce_page = introduce_page;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getFilesize() {
		return filesize;
	}

	public void setFilesize(int filesize) {
		this.filesize = filesize;
	}

}
