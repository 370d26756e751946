package com.obbetia.skyclientcenter.web;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

public class WebUtils {

    /**
     * Text counts as a URL when it has an optional http/https scheme, two dot-joined lowercase
     * parts and one more character. "a.bc" passes; "hello" and "Example.com" become searches. The
     * query is appended URL-encoded as UTF-8, and null throws.
     */
    public static String toSearchOrUrl(String urlOrKey) {
        if (Pattern
                .compile("^(http://|https://){0,1}?([a-z0-9_\\-]+\\.)?([a-z0-9_]+\\.)([a-z0-9_]+).+")
                .matcher(urlOrKey).matches()) {
            // is url
            return urlOrKey;
        }
        try {
            return "http://www.baidu.com/s?wd=" + URLEncoder.encode(urlOrKey, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
    
    public static String toSokuSearchOrUrl(String urlOrKey) {
        if (Pattern
                .compile("^(http://|https://){0,1}?([a-z0-9_\\-]+\\.)?([a-z0-9_]+\\.)([a-z0-9_]+).+")
                .matcher(urlOrKey).matches()) {
            // is url
            return urlOrKey;
        }
        try {
            return "http://www.soku.com/m/y/video?q=" + URLEncoder.encode(urlOrKey, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean isUrl(String urlOrKey) {
        return Pattern.compile("^(http://|https://){0,1}?([a-z0-9_\\-]+\\.)?([a-z0-9_]+\\.)([a-z0-9_]+).+").matcher(urlOrKey).matches();
    }
}
