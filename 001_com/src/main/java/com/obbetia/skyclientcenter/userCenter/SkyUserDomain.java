package com.obbetia.skyclientcenter.userCenter;

import android.content.Context;
import android.database.Cursor;

import com.obbetia.skyclientcenter.base.app.DSPAplication;
import com.obbetia.skyclientcenter.base.provider.DataBaseHelper;

/**
 * 当前登录用户。登录时写入 provider 的 User 表（present=1 的一行），这里从该行读出并缓存。
 */
public class SkyUserDomain {

	private static SkyUserDomain instance;
	/** Set by clear: the object is kept, its user read again on the next getInstance. */
	private static boolean stale;

	public String session = "";
	public String access_token = "";
	public String phoneNo = "";
	public String email = "";
	/** 省;市 */
	public String address = "";
	public String birthday = "";
	public String nickname = "";
	public String openId = "";
	public String skyId = "";
	public String avator = "";
	public String slogan = "";
	/** AES 加密后的密码 */
	public String password = "";
	public int sex;
	public int user_id;

	private boolean isLogin = false;

	/**
	 * @return the current user, read from the User table on first use; an empty, logged-out user
	 *         when no row is present. A null context falls back to the application.
	 */
	public static synchronized SkyUserDomain getInstance(Context context) {
		if (instance == null) {
			instance = load(context);
		} else if (stale) {
			instance.copy(load(context));
		}
		stale = false;
		return instance;
	}

	/**
	 * @return a new, empty user that is not yet the current one
	 */
	public static SkyUserDomain create() {
		return new SkyUserDomain();
	}

	/**
	 * Forgets the cached user; the next getInstance reads the User table again, into the same
	 * object (see updateUser).
	 */
	public static synchronized void clear() {
		if (instance != null) {
			instance.copy(new SkyUserDomain());
			stale = true;
		}
	}

	/**
	 * Reads the current user again from the User table, into the same object: screens keep the
	 * instance they got (the Mine tab, settings) and see the new login through it.
	 */
	public static synchronized void updateUser(Context context) {
		SkyUserDomain user = load(context);
		stale = false;
		if (instance == null) {
			instance = user;
		} else {
			instance.copy(user);
		}
	}

	private void copy(SkyUserDomain user) {
		session = user.session;
		access_token = user.access_token;
		phoneNo = user.phoneNo;
		email = user.email;
		address = user.address;
		birthday = user.birthday;
		nickname = user.nickname;
		openId = user.openId;
		skyId = user.skyId;
		avator = user.avator;
		slogan = user.slogan;
		password = user.password;
		sex = user.sex;
		user_id = user.user_id;
		isLogin = user.isLogin;
	}

	public static boolean isLogin() {
		return getInstance(null).getIsLogin();
	}

	public static int getUserId() {
		return getInstance(null).user_id;
	}

	public boolean getIsLogin() {
		return isLogin;
	}

	public void setIsLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	private static SkyUserDomain load(Context context) {
		SkyUserDomain user = new SkyUserDomain();
		if (context == null) {
			context = DSPAplication.getInstance();
		}
		if (context == null) {
			return user;
		}
		Cursor c = null;
		try {
			c = context.getContentResolver().query(DataBaseHelper.User.contentUri, null, "present=?",
					new String[] { "1" }, null);
			if (c != null && c.moveToFirst()) {
				user.openId = text(c, "account");
				user.password = text(c, "password");
				user.skyId = text(c, "accountId");
				user.nickname = text(c, "nickName");
				user.avator = text(c, "iconPath");
				user.birthday = text(c, "birthday");
				user.address = text(c, "address");
				user.phoneNo = text(c, "phoneNo");
				user.email = text(c, "email");
				user.session = text(c, "session");
				user.access_token = text(c, "token");
				user.slogan = text(c, "slogan");
				user.sex = c.getInt(c.getColumnIndex("sex"));
				user.user_id = c.getInt(c.getColumnIndex("user_id"));
				user.isLogin = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return user;
	}

	private static String text(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		String s = i < 0 ? null : c.getString(i);
		return s == null ? "" : s;
	}
}
