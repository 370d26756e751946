/*
 * A plain holder with public fields; icon holds a ready bitmap, not a path.
 */
package com.obbetia.skyclientcenter.userCenter;

import android.graphics.Bitmap;

/**
 * 本机保存过的帐号（登录页的帐号列表）
 */
public class UserData {
	public int id;
	public String account;
	public String name;
	public Bitmap icon;
}
