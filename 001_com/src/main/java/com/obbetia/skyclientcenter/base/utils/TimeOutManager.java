package com.obbetia.skyclientcenter.base.utils;

import android.os.Handler;

public class TimeOutManager
{
    /**
     * Six seconds, in milliseconds.
     */
    private long defaultTimeout=6000;
    private long currentTimeout;

    
    private Handler handler;
    
    public TimeOutManager() {
        super();
        this.currentTimeout = defaultTimeout;
        // Created in the constructor, so instances must be built on a Looper thread.
        this.handler = new Handler();
    }
    public void setCurrentTimeout(long timeout)
    {
        this.currentTimeout=timeout;
    }

    /**
     * Runs the task on this manager's thread after the given time (ms), in place of any task still
     * waiting.
     */
    public void start(Runnable task, long timeout)
    {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(task, timeout);
    }
    
    
}
