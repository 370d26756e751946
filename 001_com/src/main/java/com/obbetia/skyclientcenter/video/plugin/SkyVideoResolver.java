/*
 * Loads the URL-resolver plugin through the SkyPluginManager base and exposes it through
 * getVideoResolverUrl. The constructor passes the plugin file from PluginUtils and a fixed class
 * name to loadPlugin. Loading then ends in onPluginAllLoaded or onPluginLoadedException, and both
 * set enableResolverUrl. loadedSuccess together with videoResolverPlugin decides whether a URL can
 * be resolved. Callers that ask before either callback has run are held in a polling loop until
 * one of them has run.
 */
package com.obbetia.skyclientcenter.video.plugin;

import android.content.Context;
import android.util.Log;

import com.obbetia.skysdk.plugins.SkyPlugin;
import com.obbetia.skysdk.plugins.SkyPluginException;
import com.obbetia.skysdk.plugins.SkyPluginManager;
import com.obbetia.skysdk.plugins.SkyPluginParam;

import java.util.List;

public class SkyVideoResolver extends SkyPluginManager{

	/**
	 * Process-wide instance, created lazily by the synchronized getInstance; only the Context from
	 * the first call is used for loading.
	 */
	private static SkyVideoResolver instance = null;
    private SkyVideoResolverPlugin videoResolverPlugin;
    
    private String path = "";
	private String pluginClassName = "";
	private boolean loadedSuccess = false;
	/**
	 * Set once loading has ended, whether it succeeded or failed; getVideoResolverUrl waits on it.
	 */
	private boolean enableResolverUrl = false;

    public SkyVideoResolver(Context context) {
        super(context);
        String pluginFile = PluginUtils.getPluginFile(context).getAbsolutePath();
        String pluginClassName = "com.obbetia.url.resolver.plugin.VideoURLSnifferPluginCtl";
        loadPlugin(pluginFile, pluginClassName);
    }
    
    public static synchronized SkyVideoResolver getInstance(Context context){
        if(instance == null){
            instance = new SkyVideoResolver(context);
        }
        return instance;
    }
    
    /**
     * filepath() and pluginClassName() return these fields, so both are set before load() runs.
     */
    public boolean loadPlugin(String path, String pluginClassName){
		this.path = path;
		this.pluginClassName = pluginClassName;
		return load();
	}

    @Override
    public SkyPluginParam onPluginCallback(SkyPlugin plugin, String cmd, SkyPluginParam param) {
        return null;
    }

    @Override
    public boolean ready() {
        return false;
    }

    @Override
    protected String pluginClassName() {
        return pluginClassName;
    }

    @Override
    protected String filepath() {
        return path;
    }

    @Override
    protected void onPluginLoadedException(String file, Exception e) {
    	loadedSuccess = false;
    	// A failed load still sets the flag, so waiting callers stop polling and get null.
    	enableResolverUrl = true;
		
		Log.d("ZC", ">ZC< Load  Video  Plugin  failed");
    }

    @Override
    protected void onPluginReleasedException(SkyPlugin plugin, SkyPluginException e) {
    }

    @Override
    protected void onPluginAllReleased() {
    }

    @Override
    protected void onPluginAllLoaded(List<SkyPlugin> plugins) {
    	// Only the first plugin in the list is used. If it is not a SkyVideoResolverPlugin,
    	// loadedSuccess is still true but the field stays null, and getVideoResolverUrl returns
    	// null.
    	if(plugins.size() > 0 ){
    		SkyPlugin plugin = plugins.get(0);
    		if(plugin != null){
    			Log.d("ZC", ">ZC<  Loaded plugin getName " + plugin.getName());
				Log.d("ZC", ">ZC<  Loaded plugin getVersion " + plugin.getVersion());

				if (plugin instanceof SkyVideoResolverPlugin) {
					videoResolverPlugin = (SkyVideoResolverPlugin)plugin;
				}
				loadedSuccess = true;
    		}else{
    			loadedSuccess = false;
    		}
    	} else {
    		loadedSuccess = false;
    		Log.e("ZC", ">ZC<   onPluginAllLoaded Video plugin size = 0");
    	}
		
		enableResolverUrl = true;
    }
    
    public SkyPlayerVideoUrlResult getVideoResolverUrl(String url) {
		if (enableResolverUrl) {
			if (loadedSuccess && videoResolverPlugin != null) {
				return videoResolverPlugin.getVideoURLResult(url);
			} else {
				return null;
			}
		} else {
			// Wait until plugin loading has finished (successfully or not)
			while (!enableResolverUrl) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					return null;
				}
			}
			
			if (loadedSuccess && videoResolverPlugin != null) {
				return videoResolverPlugin.getVideoURLResult(url);
			} else {
				return null;
			}
		}
    }
}
