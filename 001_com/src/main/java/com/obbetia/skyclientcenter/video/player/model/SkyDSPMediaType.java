/*
 * Kinds of media source; MediaRes.canSaveProgress allows saving only for INTERNET.
 */
package com.obbetia.skyclientcenter.video.player.model;

public enum SkyDSPMediaType {
	ONLINE_CHANNEL, ONLINE_PROGRAM, INTERNET,LOCAL
}
