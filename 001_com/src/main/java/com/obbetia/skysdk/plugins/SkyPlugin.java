/*
 * Base class for plugins loaded at run time. A host calls init with a context and a listener, then
 * reads and writes settings by key through getConfig and setConfig. The plugin sends commands back
 * to the host through callback, and release ends its use.
 */
package com.obbetia.skysdk.plugins;

import android.content.Context;

public abstract class SkyPlugin {

    private ISkyPlugin pluginListener = null;
    protected Context mContext = null;

    public abstract void release() throws SkyPluginException;

    public abstract String getName();

    public abstract int getVersion();

    /**
     * Stores the context and listener before calling the subclass init, so that code can already
     * use both; callback works only after this.
     */
    public void init(Context context, ISkyPlugin listener) throws SkyPluginException {

        try {

            mContext = context;
            pluginListener = listener;

            init();
        }
        catch (SkyPluginException e) {

            throw e;
        }
    }

    public abstract SkyPluginParam getConfig(final String key, SkyPluginParam result) throws SkyPluginException;

    public abstract SkyPluginParam setConfig(final String key, final SkyPluginParam param) throws SkyPluginException;

    protected final SkyPluginParam callback(String cmd, SkyPluginParam param) {

        return pluginListener.onPluginCallback(this, cmd, param);
    }

    protected abstract void init() throws SkyPluginException;

    public interface ISkyPlugin {

        public SkyPluginParam onPluginCallback(SkyPlugin plugin, String cmd, SkyPluginParam param);
    }
}
