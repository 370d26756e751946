/*
 * Holds key-value parameters passed between host and plugin. All instances share one static map
 * and synchronize on it. Each instance prefixes its keys with a random UUID, so equal keys in two
 * instances never meet, and its finalizer removes its own entries.
 */
package com.obbetia.skysdk.plugins;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class SkyPluginParam {

    // Shared by all instances; each key is prefixed with the owning instance's id.
    private static HashMap<String, Object> params = new HashMap<String, Object>();
    private String id = UUID.randomUUID().toString();
    private ArrayList<String> keys = new ArrayList<String>();

    public SkyPluginParam() {
    }

    /**
     * Returns false and keeps the old value when this instance already holds the key.
     */
    public boolean add(String key, Object val) {

        key = createKey(key);
        synchronized (params) {
            if (params.containsKey(key))
                return false;
            params.put(key, val);
        }
        keys.add(key);
        return true;
    }

    /**
     * Returns null when the key is missing or its value is not an instance of clazz, such as an
     * Integer asked for as String.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<T> clazz) {

        key = createKey(key);
        Object obj;
        synchronized (params) {
            obj = params.get(key);
        }
        if (obj == null)
            return null;

        try {

            if (clazz.isInstance(obj))
                return (T) obj;

        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }

        return null;
    }

    public Object get(String key) {

        key = createKey(key);

        synchronized (params) {
            return params.get(key);
        }
    }

    private String createKey(String key) {

        return id + key;
    }

    @Override
    protected void finalize() throws Throwable {

        synchronized (params) {
            for (String key : keys) {

                params.remove(key);
            }
        }
        keys.clear();
        keys = null;

        super.finalize();
    }
}
