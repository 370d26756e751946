/*
 * Creates a home-screen launcher shortcut for the app once, and checks whether the launcher
 * already holds one. createShortcut broadcasts the launcher's install-shortcut intent and records
 * a preference flag, so later calls return early. hasShortcut instead asks the launcher's
 * favorites content provider for a row whose title is the app label.
 */
package com.obbetia.skyclientcenter.home.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.PreferencesUtil;

public class ShortcutUtils {

	/**
	 * The context must be an Activity, because it is cast to build the shortcut's target component
	 * from the activity's local class name.
	 */
	public static void createShortcut(Context context) {
		if(PreferencesUtil.getInstance(context).getBooleanOrDefault("TAG_CREATED_ICON", false)){
			return;
		}
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,"\u7535\u89c6\u6d3e");
		// The "duplicate" extra set to false asks the launcher not to add a second shortcut with
		// the same name.
		shortcut.putExtra("duplicate", false); // 不允许重复创建

		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context,R.drawable.ic_launcher);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

		ComponentName comp = new ComponentName(context.getPackageName(), context.getPackageName() + "."
				+ ((Activity) context).getLocalClassName());
		Intent inResult = new Intent(Intent.ACTION_MAIN).setComponent(comp);
		inResult.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,inResult);

		context.sendBroadcast(shortcut);

		// The flag is set right after the broadcast without any confirmation from the launcher, so
		// a launcher that ignored the broadcast is not asked again.
		PreferencesUtil.getInstance(context).putBoolean("TAG_CREATED_ICON", true);
	}

	/**
	 * 判断是否已经有桌面快捷图标了
	 * 
	 */
	public static boolean hasShortcut(Context context) {
		boolean hasShortcut = false;
		String title = null;
		try {
			final PackageManager pm = context.getPackageManager();
			title = pm.getApplicationLabel(
				    pm.getApplicationInfo(
				      context.getPackageName(), 
				      PackageManager.GET_META_DATA)).toString();
		} catch (Exception e) {
			// title stays null when the label lookup fails
		}
		// Before Froyo the query targets the original launcher's provider; from Froyo on it
		// targets the launcher2 provider.
		String url = Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO ? "content://com.android.launcher.settings/favorites?notify=true"
				: "content://com.android.launcher2.settings/favorites?notify=true";
		final ContentResolver cr = context.getContentResolver();

		Uri CONTENT_URI = Uri.parse(url);
		Cursor c = cr.query(CONTENT_URI, null, "title=?", new String[] {title}, null);
		// A null cursor, as when no such provider exists, counts as no shortcut.
		if (c != null) {
			hasShortcut = c.getCount() > 0;
			c.close();
		}

		return hasShortcut;
	}
}
