package com.obbetia.deservice.olddata;

import com.obbetia.deservice.SRTDEBCData;

/**
 * A message of the old protocol, in the "@str:key=value;" form of SRTDEBCData.
 */
public class SRTOldDEData extends SRTDEBCData {

	public SRTOldDEData() {
		super();
	}

	public SRTOldDEData(byte[] bin, int len) {
		super(bin, len);
	}

	public void putValue(String key, String value) {
		putString(key, value);
	}

	/** The value, or null when the key is missing. */
	public String getValue(String key) {
		return hasKey(key) ? getString(key) : null;
	}
}
