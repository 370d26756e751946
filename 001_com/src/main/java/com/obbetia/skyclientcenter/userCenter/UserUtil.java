/*
 * Keeps the last logged-in user as one JSON string under "key_user_info" in the app preferences,
 * converted to and from UserInfo with fastjson. A missing or empty entry reads back as null, and
 * save ignores a null user.
 */
package com.obbetia.skyclientcenter.userCenter;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.obbetia.skyclientcenter.base.utils.PreferencesUtil;

public class UserUtil {

    public static void save(Context c, UserInfo user){
        if (null != user) {
            String _user = JSON.toJSONString(user);
            PreferencesUtil.getInstance(c).putString("key_user_info",
                    _user);
        }
    }

    public static UserInfo getLastUsre(Context c){
        String user_info = PreferencesUtil.getInstance(c)
                .getString("key_user_info");
        if (TextUtils.isEmpty(user_info)) {
            return null;
        } else {
            return JSON.parseObject(user_info, UserInfo.class);
        }
    }

    public static void clearLastUser(Context c){
        PreferencesUtil.getInstance(c).remove("key_user_info");
    }

    /**
     * Blanks only the stored password and writes the record back; does nothing when no user is
     * saved.
     */
    public static void clearUserPassword(Context c){
        UserInfo user = getLastUsre(c);
        if(user != null){
            user.setPass("");
            save(c, user);
        }
    }
}
