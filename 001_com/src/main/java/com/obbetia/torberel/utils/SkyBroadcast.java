/*
 * Sends and receives broadcasts whose action string is a SkyAction's name, through the context's
 * sendBroadcast and registerReceiver.
 */
package com.obbetia.torberel.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 应用内广播：动作名为 SkyAction 的 toString()
 */
public class SkyBroadcast {

	public enum SkyAction {
		SUBMIT_VIDEOLIST, SUBMIT_VIDEOLIST_SUCCESS, SUBMIT_VIDEOLIST_FAILED,
		FOLLOW_RESULT, UNFOLLOW_RESULT, GOT_APP_VERSION,
		DEVICE_CONNECTED, DEVICE_DISCONNECTED,
		BOTTOM_AD_GONE, BOTTOM_AD_VISIABLE, COUNT_OF_LOCAL_IMAGE;
	}

	public static void send(Context context, SkyAction action) {
		send(context, action, new Intent());
	}

	/** Sends the intent, with its action set to the given one, so that its extras travel with it. */
	public static void send(Context context, SkyAction action, Intent intent) {
		// An enum's toString() is its constant name, so sender and receiver agree on strings such
		// as "SUBMIT_VIDEOLIST"; renaming a constant changes the action.
		intent.setAction(action.toString());
		context.sendBroadcast(intent);
	}

	public static void register(Context context, BroadcastReceiver receiver, SkyAction... actions) {
		IntentFilter filter = new IntentFilter();
		for (SkyAction action : actions) {
			filter.addAction(action.toString());
		}
		context.registerReceiver(receiver, filter);
	}

	public static void unregister(Context context, BroadcastReceiver receiver) {
		// Unregistering a receiver that was never registered, or unregistering it twice, throws
		// IllegalArgumentException; it is ignored here, so repeated calls do nothing.
		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// not registered
		}
	}
}
