/*
 * Singleton that warms up data off the main thread: each call to init starts a new background
 * thread that reloads MediaStoreHelper and then initialises WebAdsKiller, so calling init twice
 * starts two threads.
 */
package com.obbetia.torberel.app;

import android.content.Context;

import com.obbetia.skyclientcenter.local.util.MediaStoreHelper;
import com.obbetia.skyclientcenter.web.ad.WebAdsKiller;

public class PreInitDataCenter {
    private static PreInitDataCenter instance = new PreInitDataCenter();

    public static PreInitDataCenter getInstance() {
        if (null == instance) {
            instance = new PreInitDataCenter();
        }
        return instance;
    }


    public void init(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaStoreHelper.reload(context);
                WebAdsKiller.getInstance(context).init();
            }
        }).start();
    }
}
