/*
 * Wraps one SharedPreferences file, "SkyClientCenterPreferences", behind a single shared instance.
 * One Editor is made in the constructor and reused by every put and remove. Each write calls
 * commit(), so the value is written synchronously before the method returns.
 */
package com.obbetia.skyclientcenter.base.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PreferencesUtil
{

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private static PreferencesUtil instance;

    private PreferencesUtil(Context context)
    {
        // MODE_PRIVATE keeps the file readable by this app only.
        prefs = context.getSharedPreferences("SkyClientCenterPreferences", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public static PreferencesUtil getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new PreferencesUtil(context);
        }
        return instance;
    }

    public void putString(String key, String value)
    {
        if (editor != null)
        {
            editor.putString(key, value);
            editor.commit();
        }
    }

    public void putInt(String key, int value)
    {
        if (editor != null)
        {
            editor.putInt(key, value);
            editor.commit();
        }
    }

    public void putBoolean(String key, boolean value)
    {
        if (editor != null)
        {
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    public void putLong(String key, long value)
    {
        if (editor != null)
        {
            editor.putLong(key, value);
            editor.commit();
        }
    }

    /**
     * When a key is absent, the getters return "" for strings, Integer.MIN_VALUE for ints,
     * Long.MIN_VALUE for longs and false for booleans. A stored value equal to one of these can be
     * told apart from a missing key only through contains.
     */
    public String getString(String key)
    {
        return prefs.getString(key, "");
    }

    public int getInt(String key)
    {
        return prefs.getInt(key, Integer.MIN_VALUE);
    }

    public boolean getBoolean(String key)
    {
        return prefs.getBoolean(key, false);
    }

    public boolean getBooleanOrDefault(String key, boolean defaultValue)
    {
        return prefs.getBoolean(key, defaultValue);
    }

    public long getLong(String key)
    {
        return prefs.getLong(key, Long.MIN_VALUE);
    }

    public boolean contains(String key)
    {
        return prefs.contains(key);
    }

    public void remove(String key)
    {
        if (editor != null)
        {
            editor.remove(key);
            editor.commit();
        }
    }

}
