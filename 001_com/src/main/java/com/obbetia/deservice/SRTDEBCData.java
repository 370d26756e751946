/*
 * A string-keyed map serialized as "@str:" followed by key=value pairs, each ending in ';'. The
 * byte constructor decodes UTF-8 and parses. getString, putString and toString use the platform
 * default charset, and toString emits keys in HashMap order, not insertion order.
 */
package com.obbetia.deservice;

import java.nio.charset.Charset;
import java.util.HashMap;

public class SRTDEBCData {
    final String prefix = "@str:";
    private HashMap<String, byte[]> entries;

    public SRTDEBCData() {
        entries = new HashMap<String, byte[]>();
    }

    public SRTDEBCData(final byte[] bin, int len) {
        parse(new String(bin, 0, len, Charset.forName("utf-8")));
    }

    // format: "@str:key1=value1;key2=value2;"
    private void parse(String str) {
        // Input must start with the five-character prefix; shorter text throws
        // StringIndexOutOfBoundsException.
        str = str.substring(prefix.length());
        entries = new HashMap<String, byte[]>();
        if (str != null) {
            String[] pairs = str.split(";");
            for (int j = 0; j < pairs.length; j++) {
                if (pairs[j].length() > 0) {
                    String[] kv = pairs[j].split("=");
                    // Only exact pairs survive: "a=b=c" splits into three parts and "a=" into one,
                    // so both are dropped. Values holding ';' or '=' cannot round-trip.
                    if (kv != null && kv.length == 2)
                        entries.put(kv[0], (kv[1].getBytes()));
                }
            }
        }
    }

    public String getString(String key) {
        if (!hasKey(key))
            return "";
        return new String(entries.get(key));
    }

    public boolean hasKey(String key) {
        return entries.containsKey(key);
    }

    public void putString(String key, String data) {
        entries.put(key, data.getBytes());
    }

    @Override
    public String toString() {
        String[] keyarr = new String[entries.size()];
        entries.keySet().toArray(keyarr);
        String ret = "";
        ret += prefix;
        for (int i = 0; i < keyarr.length; i++) {
            ret += keyarr[i] + "=" + new String(entries.get(keyarr[i])) + ";";
        }
        return ret;
    }

    public byte[] toBytes() {
        return toString().getBytes();
    }
}
