/*
 * Builds a SkyData whose values are all strings: the five text fields as they are, type by its
 * constant name and parseStatus by its ordinal, then returns that JSON text.
 */
package com.obbetia.deservice.olddata;

/** One media item pushed to an old-protocol device; toString() gives its wire text. */
public class SkyMediaItem {
	public String name;
	public String extra;
	public String preUrl;
	public String url;
	public String subType;
	public SkyMediaType type;
	public SkyMediaParseStatus parseStatus;

	@Override
	public String toString() {
		SkyData data = new SkyData();
		data.putString("name", name);
		data.putString("extra", extra);
		data.putString("preUrl", preUrl);
		data.putString("url", url);
		data.putString("subType", subType);
		// A null type or status puts a null value, which fastjson's default output leaves out.
		data.putString("mediaType", type == null ? null : type.toString());
		data.putString("parseStatus", parseStatus == null ? null : String.valueOf(parseStatus.ordinal()));
		return data.toString();
	}
}
