package com.obbetia.deservice.olddata;

import com.obbetia.deservice.newdata.SRTDEData;

/**
 * A key-value payload of the old protocol (volume, move, sensor, settings values). It is kept in
 * the same JSON text form as SRTDEData.
 */
public class SkyData extends SRTDEData {

	public SkyData() {
		super();
	}

	public SkyData(String data) {
		super(data);
	}

	/** Replaces the values with those of the given text. */
	public void load(String data) {
		getJson().clear();
		getJson().putAll(new SRTDEData(data).getJson());
	}
}
