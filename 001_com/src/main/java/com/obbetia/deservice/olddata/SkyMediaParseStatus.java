package com.obbetia.deservice.olddata;

/**
 * Whether a pushed URL can be played as it is or must first be parsed by the TV. The ordinal goes
 * on the wire as "parseStatus": 0 parsed, 1 unparsed.
 */
public enum SkyMediaParseStatus {
	MEDIA_URL_PARSED,
	MEDIA_URL_UNPARSE
}
