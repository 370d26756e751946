/*
 * Receives JPush broadcasts and, when the KEY_PUSH preference is on (the default), handles them by
 * action. Most actions are only logged, a custom message goes to handleCustomMessage, and an
 * opened notification picks an activity from a JSON extra. The JSON's type field chooses among a
 * web page, a theme page, an app detail page, the message screen and the home screen, with content
 * carrying the URL or app id. bundleToString formats every extra for the log line.
 */
package com.obbetia.thirdparty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.obbetia.skyclientcenter.activity.MessActivity;
import com.obbetia.skyclientcenter.adv.AdvWebActivity;
import com.obbetia.skyclientcenter.application.AppDetailActivity;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.skyclientcenter.base.utils.PreferencesUtil;
import com.obbetia.skyclientcenter.home.HomeActivity;
import com.obbetia.skyclientcenter.web.WebActivity;

import org.json.JSONObject;

public class JpushReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {

		// With push turned off in preferences, every broadcast is ignored, including registration
		// and connection events.
		boolean enable = PreferencesUtil.getInstance(context).getBooleanOrDefault("KEY_PUSH", true);
		if(!enable)
			return;
		Bundle bundle = intent.getExtras();
		Log.d("JPush", "[MyReceiver] onReceive - "+intent.getAction() + ", extras: " + bundleToString(bundle));

		// Actions are compared by calling equals on the constant, so a null action falls through
		// to the unhandled branch.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String registrationId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d("JPush", "[MyReceiver] 接收Registration Id : " + registrationId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d("JPush", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			handleCustomMessage(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d("JPush", "[MyReceiver] 接收到推送下来的通知");
			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d("JPush", "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d("JPush", "[MyReceiver] 用户点击打开了通知");
			
			String  extra=bundle.getString(JPushInterface.EXTRA_EXTRA);
			LogUtil.log("MMHH", extra);
			if(!TextUtils.isEmpty(extra))
			{
				try {
					JSONObject obj=new JSONObject(extra);
					// getString throws JSONException when type or content is missing; for example
					// {"type":"JP_app"} with no content lands in the catch below and opens the
					// home screen.
					String type=obj.getString("type");
					if("JP_movie".equals(type))
					{
						String content=obj.getString("content");
						Intent skyIntent = new Intent(context, WebActivity.class);
						skyIntent.putExtra("url", content);
						// NEW_TASK is needed because a receiver's Context is not an Activity;
						// CLEAR_TOP removes activities above an existing instance of the target.
						skyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(skyIntent);
					}
					else if("JP_theme".equals(type))
					{
						String content=obj.getString("content");
						Intent skyIntent = new Intent(context, AdvWebActivity.class);
						skyIntent.putExtra("url", content);
						skyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(skyIntent);
					}
					else if("JP_app".equals(type))
					{
						String content=obj.getString("content");
						Intent skyIntent = new Intent(context, AppDetailActivity.class);
						// Unlike the two web cases, the content is passed as appId rather than
						// url.
						skyIntent.putExtra("appId", content);
						skyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(skyIntent);
					}
					else if("like".equals(type) || "attention".equals(type) 
							|| "reply".equals(type) || "system".equals(type))
					{
						// The like, attention, reply and system types open the message screen
						// without passing content or extras.
						Intent skyIntent = new Intent(context, MessActivity.class);
						skyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(skyIntent);
					}
					else
					{
						// Any other type falls back to the home screen, with the full notification
						// extras and ACTION_MAIN.
						Intent i = new Intent(context, HomeActivity.class);
						i.putExtras(bundle);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.setAction(Intent.ACTION_MAIN);
						context.startActivity(i);
					}
					
				} catch (Exception e) {
					// Catches JSON errors and any exception from starting the chosen activity,
					// then falls back to the same home launch.
					e.printStackTrace();
					Intent i = new Intent(context, HomeActivity.class);
					i.putExtras(bundle);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.setAction(Intent.ACTION_MAIN);
					context.startActivity(i);
				}
			}
			else
			{
				// An empty or missing extra skips parsing and goes straight to the home screen.
				Intent i = new Intent(context, HomeActivity.class);
				i.putExtras(bundle);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.setAction(Intent.ACTION_MAIN);
				context.startActivity(i);
			}
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d("JPush", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// Defaults to false when the extra is absent, so a missing value logs as disconnected.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w("JPush", "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
			Log.d("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}
	
	private void handleCustomMessage(Context context, Bundle bundle){

	}

	// 打印所有的 intent extra 数据
	private static String bundleToString(Bundle bundle){
		StringBuilder sb = new StringBuilder();
		// The two known non-string keys are read with their own types. Every other key uses
		// getString, which gives null for a value stored under another type, so such values log as
		// null.
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
	        	sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
	        }
		}
		return sb.toString();
	}


	
}
