/*
 * Base type for loaded plugins: SkyVideoResolver casts a plugin to it and calls getVideoURLResult
 * with the address to resolve.
 */
package com.obbetia.skyclientcenter.video.plugin;

import com.obbetia.skysdk.plugins.SkyPlugin;

public abstract class SkyVideoResolverPlugin extends SkyPlugin {
	
	public abstract SkyPlayerVideoUrlResult getVideoURLResult(String url);
	
}
