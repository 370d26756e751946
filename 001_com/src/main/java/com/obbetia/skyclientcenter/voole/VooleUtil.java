/*
 * Parses channel ids shaped like "prefix/voole" by splitting on "/", either testing the second
 * part or returning the first. queryVooleInfo asks the given system manager for system info and,
 * when the reply arrives, reads mac and ip from its JSON and builds a request parameter map.
 */
package com.obbetia.skyclientcenter.voole;

import com.obbetia.deservice.SRTAPIManagerBase;
import com.obbetia.deservice.api.SKYSystemManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VooleUtil {
    /**
     * 判断是否是优朋频道，如: 2-7/voole 返回true
     *
     * @param channelId
     * @return
     */
    public static boolean isVooleChannel(String channelId) {
        // "2-7/voole" splits to ["2-7", "voole"] and gives true. "2-7" has one part and gives
        // false. "a/voole/x" also gives true, since only index 1 is checked. A null id throws.
        String[] channelIdParts = channelId.split("/");
        if (channelIdParts.length >= 2) {
            return channelIdParts[1].equals("voole");
        }
        return false;
    }

    /**
     * 获取优朋前缀如: 2-7/voole 返回2-7
     *
     * @param channelId
     * @return
     */
    public static String getChannelPrefix(String channelId) {
        String[] channelIdParts = channelId.split("/");
        if (channelIdParts.length >= 2) {
            return channelIdParts[0];
        }
        // With no "/" there is no prefix, so an empty string is returned.
        return "";
    }

    public static void queryVooleInfo(SKYSystemManager systemManager) {
        systemManager.querySystemInfo(new SRTAPIManagerBase.OnQueryListener() {
            @Override
            public void onReceive(String s, String s1) {
                try {
                    // The second callback argument is parsed as JSON; optString yields "" for a
                    // missing key, and malformed JSON is caught and printed.
                    JSONObject infoJson = new JSONObject(s1);
                    String mac = infoJson.optString("mac");
                    String ip = infoJson.optString("ip");
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("method", "VooleGetInfo");
                    params.put("jsonp", "VooleGetInfoCallback");
                    params.put("callback", "VooleGetInfo");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
