/*
 * An ordered list of name/value pairs that the senders form-encode into a query string. The
 * key/value constructors skip a pair when its key or value is null, while addPair and the varargs
 * constructor add exactly what they are given. Insertion order is kept, so query parameters appear
 * in the order they were added.
 */
package com.obbetia.torberel.tools.http.base;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public final class TVPHttpParams {

    private List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();

    public TVPHttpParams() {
    }

    /**
     * With a null key or value the list stays empty, and the sender then appends no query string.
     */
    public TVPHttpParams(String key, String value) {
        List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();

        if (key != null && value != null)
            pairs.add(new BasicNameValuePair(key, value));

        this.pairs = pairs;
    }

    /**
     * 可以存放两对键值对
     */
    public TVPHttpParams(String key1, String value1, String key2, String value2) {
        List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();

        if (key1 != null && value1 != null)
            pairs.add(new BasicNameValuePair(key1, value1));

        if (key2 != null && value2 != null)
            pairs.add(new BasicNameValuePair(key2, value2));

        this.pairs = pairs;
    }

    /**
     * Elements are copied in order, including any null entries.
     */
    public TVPHttpParams(BasicNameValuePair... values) {
        List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();

        for (int i = 0; i < values.length; i++) {
            BasicNameValuePair pair = values[i];
            pairs.add(pair);
        }

        this.pairs = pairs;
    }

    public void addPair(BasicNameValuePair pair) {
        pairs.add(pair);
    }

    public void addPair(String key, String value) {
        BasicNameValuePair pair = new BasicNameValuePair(key, value);
        pairs.add(pair);
    }

    /**
     * The int is turned into decimal text, e.g. 42 becomes "42".
     */
    public void addPair(String key, int value) {
        BasicNameValuePair pair = new BasicNameValuePair(key, value + "");
        pairs.add(pair);
    }

    /**
     * Returns the internal list itself, so changes made through it change these params.
     */
    public List<BasicNameValuePair> getPairs() {
        return pairs;
    }

    /**
     * Produces text like " params: [a=1, b=2]", which TVPHttpRequest.toString appends to the
     * address.
     */
    public String toString() {

        StringBuilder paramsString = new StringBuilder();

        paramsString.append(" params: " + pairs.toString());

        return paramsString.toString();
    }

}
