/*
 * Shows toasts in the app's toast_tips layout, centred on screen. Every method inflates that
 * layout, writes the message into its R.id.text view and shows a new Toast. The methods differ
 * only in where the text comes from and in the duration.
 */
package com.obbetia.skyclientcenter.base.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.skyclientcenter.R;

public class ToastUtil
{
    /**
     * Shows the fixed R.string.has_push message for LENGTH_SHORT.
     */
    public static void showPushToast(Context ctx)
    {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // Inflated with no parent because the Toast supplies its own window for the view.
        View v = inflater.inflate(R.layout.toast_tips, null);
        TextView tv = (TextView) v.findViewById(R.id.text);
        tv.setText(R.string.has_push);

        // new Toast(ctx) needs a thread with a Looper, so these methods are meant to be called
        // from the main thread.
        Toast toast = new Toast(ctx);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(v);
        toast.show();
    }

    public static void show(Context ctx, String msg)
    {
        showToast(ctx, msg);
    }

    public static void showToast(Context ctx, String msg)
    {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View v = inflater.inflate(R.layout.toast_tips, null);
        TextView tv = (TextView) v.findViewById(R.id.text);
        tv.setText(msg);

        Toast toast = new Toast(ctx);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(v);
        toast.show();
    }
    public static void showToast(Context ctx, int msgId)
    {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View v = inflater.inflate(R.layout.toast_tips, null);
        TextView tv = (TextView) v.findViewById(R.id.text);
        // msgId is resolved through the context's resources; an unknown id throws
        // Resources.NotFoundException.
        tv.setText(ctx.getResources().getString(msgId));

        Toast toast = new Toast(ctx);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(v);
        toast.show();
    }
    /**
     * duration is passed unchanged to Toast.setDuration, so it should be Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    public static void showToastWithDuration(Context ctx, int msgId,int duration)
    {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View v = inflater.inflate(R.layout.toast_tips, null);
        TextView tv = (TextView) v.findViewById(R.id.text);
        tv.setText(ctx.getResources().getString(msgId));

        Toast toast = new Toast(ctx);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.setView(v);
        toast.show();
    }
    public static void showToastWithDuration(Context ctx, String msg,int duration)
    {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View v = inflater.inflate(R.layout.toast_tips, null);
        TextView tv = (TextView) v.findViewById(R.id.text);
        tv.setText(msg);

        Toast toast = new Toast(ctx);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.setView(v);
        toast.show();
    }
}
