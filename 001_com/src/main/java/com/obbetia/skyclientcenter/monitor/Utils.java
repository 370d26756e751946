/*
 * Strips every non-digit character from a string, e.g. "a1b2 3" gives "123"; null or empty input
 * returns an empty string.
 */
package com.obbetia.skyclientcenter.monitor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    public static String extractDigits(String str){
        String digits = "";
        if(str != null && !str.equals("")){
            String regEx="[^0-9]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(str);
            digits = m.replaceAll("").trim();
        }
        return digits;
    }
}
