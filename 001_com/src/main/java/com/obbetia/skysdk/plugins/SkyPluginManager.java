/*
 * Loads plugin classes from files at a configured path, keeps them in a list and releases them
 * again. load runs loadProcess on a background thread and loadSync on the caller's thread. Each
 * file is instantiated through its own DexClassLoader and initialised with this manager as
 * callback listener. Any failure releases what was loaded and leaves the manager unloaded. release
 * frees everything on another thread so loading can start over.
 */
package com.obbetia.skysdk.plugins;

import android.content.Context;
import android.os.Looper;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class SkyPluginManager implements SkyPlugin.ISkyPlugin {

    private static final String TAG = "SkyPluginManager";
    private ArrayList<SkyPlugin> list = new ArrayList<SkyPlugin>();
    protected Context mContext = null;
    private Thread loadThread = null;
    private boolean bLoaded = false;
    private Thread releaseThread = null;

    public SkyPluginManager(Context context) {

        mContext = context;
    }

    protected abstract String filepath();

    protected abstract String pluginClassName();

    protected abstract void onPluginLoadedException(String plugin, Exception e);

    protected abstract void onPluginAllLoaded(List<SkyPlugin> list);

    protected abstract void onPluginReleasedException(SkyPlugin plugin, SkyPluginException e);

    protected abstract void onPluginAllReleased();

    public abstract boolean ready();

    public final boolean loadSync() {

        return loadProcess();
    }

    /**
     * Returns true even when no thread starts; a load already running or done makes this a no-op,
     * while a failed one may be tried again.
     */
    public final boolean load() {

        if (loadThread == null && !bLoaded) {

            loadThread = new Thread(filepath() + " plugin loading thread") {

                @Override
                public void run() {

                    // A thread without a Looper gets one, so code run during loading that needs a
                    // Looper on this thread works; Looper.loop then keeps the thread serving
                    // messages after loading.
                    if (Looper.myLooper() == null) {

                        Looper.prepare();

                        loadProcess();

                        loadThread = null;

                        Looper.loop();
                    } else {

                        loadProcess();
                    }
                    loadThread = null;

                }
            };
            loadThread.start();
        }
        return true;
    }

    private boolean loadProcess() {

        // Creates a dex directory beside the plugin files: inside the path if it is a directory,
        // next to it if it is a file.
        getDexDirPath();

        // With MODE_PRIVATE, optimized dex output stays in the app-private "dex"
        // directory.
        File dexOutputDir = mContext.getDir("dex", Context.MODE_PRIVATE);

        List<String> pluginsPath = getPlugins();

        for (String pluginPath : pluginsPath) {

            // The app's class loader is the parent, so plugin code resolves SkyPlugin and the
            // other host classes through it.
            DexClassLoader loader = new DexClassLoader(pluginPath,
                    dexOutputDir.getAbsolutePath(), null,
                    mContext.getClassLoader());

            Class<?> pluginClass = null;

            try {

                pluginClass = loader.loadClass(pluginClassName());

                SkyPlugin plugin = (SkyPlugin) pluginClass.newInstance();

                // The plugin is added before init, so one whose init throws is released below too.
                list.add(plugin);

                plugin.init(mContext, this);

            } catch (Exception e) {

                // Any failure undoes the whole load, whether a missing class, a wrong type or a
                // failed init; bLoaded stays false, so a later load call can try again.
                e.printStackTrace();
                onPluginLoadedException(pluginPath, e);

                for (SkyPlugin loaded : list) {
                    try {
                        loaded.release();
                    } catch (SkyPluginException re) {
                        onPluginReleasedException(loaded, re);
                        re.printStackTrace();
                    }
                }
                list.clear();

                return false;
            }
        }

        bLoaded = true;

        // With no plugin files found, this still runs, with an empty list.
        onPluginAllLoaded(list);

        return true;
    }

    private List<String> getPlugins() {

        ArrayList<String> ret = new ArrayList<String>();

        File pluginDir = new File(filepath());

        // A single file is the only plugin; otherwise every regular file directly inside the
        // directory counts, and subdirectories are skipped.
        if (pluginDir.isFile()) {

            ret.add(filepath());
        } else {

            String[] strs = pluginDir.list();

            if (strs != null)
                for (String str : strs) {
                    // Names are joined without a separator, so a directory path needs a trailing
                    // one: "/sdcard/plugins/" plus "a.apk" gives "/sdcard/plugins/a.apk".
                    String pluginFile = filepath() + str;

                    if (new File(pluginFile).isFile()) {

                        ret.add(pluginFile);
                    }
                }
        }
        return ret;
    }

    private String getDexDirPath() {

        File file = new File(filepath());

        String ret = "";

        if (file.isDirectory()) {

            ret = file.getAbsolutePath() + "/dex";
        } else {

            ret = file.getParent() + "/dex";
        }

        File dexDir = new File(ret);

        if (!dexDir.exists()) {

            // mkdir makes only the last level, so the parent must already exist.
            dexDir.mkdir();
        }

        return ret;
    }

    public final boolean release() {

        // Returns false when nothing is loaded or a release is already running; otherwise the
        // release happens in the background and onPluginAllReleased signals its end.
        if (bLoaded && releaseThread == null) {

            releaseThread = new Thread(filepath() + " plugin release thread") {

                @Override
                public void run() {

                    for (SkyPlugin plugin : list) {

                        try {
                            plugin.release();
                        } catch (SkyPluginException e) {
                            onPluginReleasedException(plugin, e);
                            e.printStackTrace();
                        }
                    }

                    list.clear();

                    bLoaded = false;

                    releaseThread = null;

                    onPluginAllReleased();
                }
            };
            releaseThread.start();

            return true;
        }

        return false;
    }
}
