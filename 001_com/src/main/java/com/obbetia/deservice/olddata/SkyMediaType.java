package com.obbetia.deservice.olddata;

/** What a pushed media item is; the name goes on the wire as "mediaType". */
public enum SkyMediaType {
	MEDIA_LIVE,
	MEDIA_AUDIO,
	MEDIA_VIDEO,
	MEDIA_PICTURE,
	MEDIA_DLNA_RENDER_PICTURE,
	MEDIA_PHONE_RENDER_AUDIO,
	MEDIA_PHONE_RENDER_VIDEO
}
