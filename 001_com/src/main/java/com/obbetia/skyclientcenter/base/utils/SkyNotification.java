/*
 * Builds and posts one status-bar notification whose tap target is an activity, a service or a
 * broadcast, chosen by type. Callers set the ticker, title, text and an optional delay, then call
 * show. Every instance posts and cancels notification id 0, so a new notification replaces
 * whatever this class showed before.
 */
package com.obbetia.skyclientcenter.base.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class SkyNotification
{
    @SuppressWarnings("unused")
    private final int flags = 0;

    private NotificationManager notificationManager;
    private Context context;
    private Notification notification;
    private PendingIntent pendingIntent;
    private CharSequence contentTitle, contentText;
    private long delay = 0l;

    public SkyNotification(Context context, Intent intent, int type, int iconResId)
    {
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.context = context;
        notification = new Notification();
        notification.icon = iconResId;
        // Types 0, 1 and 2 pick activity, service and broadcast; any other value leaves
        // pendingIntent null. Activity intents get CLEAR_TOP and NEW_TASK, and NEW_TASK is
        // required because the context may not be an Activity.
        switch (type)
        {
            case 0:
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                break;
            case 1:
                pendingIntent = PendingIntent.getService(context, 0, intent, 0);
                break;
            case 2:
                pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
                break;
        }
    }

    public void setTicker(CharSequence ticker)
    {
        notification.tickerText = ticker;
    }

    public void setContentText(CharSequence contentText)
    {
        this.contentText = contentText;
    }

    public void setContentTitle(CharSequence contentTitle)
    {
        this.contentTitle = contentTitle;
    }

    public void setDelay(long delay)
    {
        this.delay = delay;
    }

    public void show()
    {
        notification.setLatestEventInfo(context, contentTitle, contentText, pendingIntent);
        notificationManager.notify(0, notification);

        if (delay != 0l)
        {
            // The Handler binds to the calling thread's Looper, so show must run on a thread that
            // has one, such as the main thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    cancel();
                }
            }, delay);
            // Reset so that a later show on the same object schedules no further cancel unless
            // setDelay is called again.
            delay = 0;
        }
    }

    public void cancel()
    {
        notificationManager.cancel(0);
    }
}
