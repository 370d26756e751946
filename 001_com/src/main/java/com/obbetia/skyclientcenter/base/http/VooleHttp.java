/*
 * Fetches account info, an EPG id and play URLs for a player: the account and play-URL calls go to
 * a service at the given ip, and the EPG id comes from a fixed server. Account info and EPG ids
 * are cached per mac in the two static maps and reused without a new request. The ip service's
 * replies are wrapped in a callback call, so the JSON between the first "(" and the first ")" is
 * cut out before parsing. Valid account info is also written to the app preferences under
 * "VOOLE_OEMID" and "VOOLE_UID" plus the mac. Play-URL results carry a status code that
 * getErrorMessageByStatus turns into a user message.
 */
package com.obbetia.skyclientcenter.base.http;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.obbetia.skyclientcenter.base.app.DSPAplication;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VooleHttp {
    private static final String DEFALUT_OEMID = "200032";// 默认的OemId
    private static final String DEFALUT_EPGID = "100908";// 默认的EpgId
    /**
     * Account info cache keyed by mac and shared by both account lookups, so a hit from either one
     * skips the HTTP request. Only entries whose oemid and uid are both non-empty and not "0" are
     * stored, and nothing in this class removes them.
     */
    private static LinkedHashMap<String, VooleInfo> infos = new LinkedHashMap<String, VooleInfo>();
    /**
     * EPG id cache keyed by mac; only ids that are non-empty and not "0" are stored, so a default
     * or failed lookup is retried on the next call.
     */
    private static LinkedHashMap<String, String> epgids = new LinkedHashMap<String, String>();

    public static class ResultGetPlayUrl {
        public int status;
        public String url;
        public String errorMessage;

        public ResultGetPlayUrl(int status, String url, String errorMessage) {
            super();
            this.status = status;
            this.url = url;
            this.errorMessage = errorMessage;
        }

        /**
         * Starts as a failure (-1 and an empty url); both play-URL methods return this object
         * unchanged when the request yields nothing or the reply can't be parsed.
         */
        public ResultGetPlayUrl() {
            super();
            this.status = -1;
            this.url = "";
            this.errorMessage = "";
        }


        /**
         * Status 0 with a non-empty url is the only success; for example, status 0 with an empty
         * url still counts as a failure.
         */
        public boolean isResultOk() {
            if (!TextUtils.isEmpty(this.url) && this.status == 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Filled by fastjson from the parsed reply; both fields start as "", so a reply that lacks a
     * key leaves that field empty rather than null.
     */
    public static class VooleInfo {
        private String oemid;
        private String uid;

        public VooleInfo() {
            this.oemid = "";
            this.uid = "";
        }

        public String getOemid() {
            return oemid;
        }

        public void setOemid(String oemid) {
            this.oemid = oemid;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }

    /**
     * 获取获取优朋普乐的账户信息接口的返回信息
     * 
     * @param ip
     * @param mac
     * @return 请求不到有效信息时返回默认的信息
     */
    public static VooleInfo getVooleGetInfo(String ip, String mac) {
        // A new default object is built on each call and is never cached, so callers can't tell a
        // default from a cached result except by its empty uid.
        VooleInfo defaultInfo = new VooleInfo();
        defaultInfo.setOemid(DEFALUT_OEMID);// 默认的OemId
        defaultInfo.setUid("");
        VooleInfo vooleInfo = defaultInfo;
        // With an empty ip or mac no request is made and the default is returned.
        if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(mac)) {
            vooleInfo = infos.get(mac);
            if (vooleInfo == null) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("method", "VooleGetInfo");
                map.put("jsonp", "VooleGetInfoCallback");
                map.put("callback", "VooleGetInfo");
                // The ip is put into Urls.VOOLE_URL with String.format; the method and callback
                // names are sent as query parameters.
                String result = BaseHttp.get(String.format(Urls.VOOLE_URL, ip), map);
                if (TextUtils.isEmpty(result)) {
                    vooleInfo = defaultInfo;
                } else {
                    try {
                        // For a reply such as VooleGetInfoCallback({"oemid":"1","uid":"2"}) this
                        // keeps {"oemid":"1","uid":"2"}. If there is no ")", substring gets -1 as
                        // its end and throws; the catch then sets null, which falls through to the
                        // default.
                        String temp = result.substring(result.indexOf("(") + 1, result.indexOf(")"));
                        vooleInfo = JSON.parseObject(temp, VooleInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        vooleInfo = null;
                    }
                    if (vooleInfo != null) {
                        String oemid = vooleInfo.getOemid();
                        String uid = vooleInfo.getUid();
                        // "0" counts as invalid, the same as empty; such replies are neither
                        // cached nor saved, and the default replaces them.
                        if (!TextUtils.isEmpty(oemid) && !TextUtils.isEmpty(uid) && !"0".equals(oemid)
                                && !"0".equals(uid)) {
                            // Each key is written with its own edit and commit, so the two values
                            // are saved one after the other.
                            DSPAplication.getInstance().getPreferences().edit().putString("VOOLE_OEMID" + mac, oemid).commit();
                            DSPAplication.getInstance().getPreferences().edit().putString("VOOLE_UID" + mac, uid).commit();
                            infos.put(mac, vooleInfo);
                        } else {
                        	// 如果vooleInfo有问题，返回一个默认的信息
                            vooleInfo = defaultInfo;
                        }
                    } else {
                        vooleInfo = defaultInfo;
                    }
                }
            }
        }
        return vooleInfo;
    }

    /**
     * 获取获取优朋普乐的账户信息接口的返回信息
     *
     * @param ip
     * @param mac
     * @return 不带有默认数据，请求不到信息，返回null
     */
    public static VooleInfo getNoDefaultVooleGetInfo(String ip, String mac) {
    	// Logs the ip and mac at info level on every call, even on a cache hit.
    	Log.i("VooleHttp", "ip="+ip+";mac="+mac);
        // Unlike getVooleGetInfo, this returns null when ip or mac is empty, when the reply is
        // empty, or when parsing fails.
        VooleInfo vooleInfo = null;
        if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(mac)) {
            vooleInfo = infos.get(mac);
            if (vooleInfo == null) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("method", "VooleGetInfo");
                map.put("jsonp", "VooleGetInfoCallback");
                map.put("callback", "VooleGetInfo");
                String result = BaseHttp.get(String.format(Urls.VOOLE_URL, ip), map);
                if (TextUtils.isEmpty(result)) {
                    vooleInfo = null;
                } else {
                    // The slice here is inside the try, so a reply lacking "(" or ")" returns
                    // null.
                    try {
                        String temp = result.substring(result.indexOf("(") + 1, result.indexOf(")"));
                        vooleInfo = JSON.parseObject(temp, VooleInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        vooleInfo = null;
                    }
                    // If the reply parses but oemid or uid is empty or "0", the parsed object is
                    // still returned to the caller; it is only left out of the cache and the
                    // preferences.
                    if (vooleInfo != null) {
                        String oemid = vooleInfo.getOemid();
                        String uid = vooleInfo.getUid();
                        if (!TextUtils.isEmpty(oemid) && !TextUtils.isEmpty(uid) && !"0".equals(oemid)
                                && !"0".equals(uid)) {
                            DSPAplication.getInstance().getPreferences().edit().putString("VOOLE_OEMID" + mac, oemid).commit();
                            DSPAplication.getInstance().getPreferences().edit().putString("VOOLE_UID" + mac, uid).commit();
                            infos.put(mac, vooleInfo);
                        }
                    }

                }
            }
        }
        return vooleInfo;
    }

    /**
     * 获取用户的 EPG ID
     *
     * @param mac
     * @param voole_uid
     * @return 获取不到时返回默认的EpgId
     */
    public static String getEpgid(String mac, String voole_uid) {
        // The default is returned when the uid or mac is empty, when the request fails, or when
        // the reply has no usable id.
        String epgid = DEFALUT_EPGID;// 默认的EpgId
        if (!TextUtils.isEmpty(voole_uid) && !TextUtils.isEmpty(mac)) {
            epgid = epgids.get(mac);
            if (TextUtils.isEmpty(epgid)) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("_r", "vooleLive/VooleLive/GetVooleUser");
                map.put("voole_uid", voole_uid);
                // This request goes to the fixed Urls.URL server with a route in "_r"; its reply
                // is plain JSON, so no callback wrapper is cut off.
                String result = BaseHttp.get(Urls.URL, map);
                if (TextUtils.isEmpty(result)) {
                    epgid = DEFALUT_EPGID;// 默认的EpgId
                } else {
                    JSONObject obj;
                    try {
                        obj = new JSONObject(result);
                        // optString gives "" for a missing key, which the next check turns into
                        // the default id.
                        epgid = obj.optString("epgid");
                        if (TextUtils.isEmpty(epgid) || "0".equals(epgid)) {
                            epgid = DEFALUT_EPGID;// 默认的EpgId
                        }else{
                            epgids.put(mac, epgid);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        epgid = DEFALUT_EPGID;// 默认的EpgId
                    }
                }
            }
        }
        return epgid;
    }

    /**
     * 实时节目获取播放URL信息
     *
     * @param ip 服务器IP地址
     * @param mid
     *            节目ID
     * @param fid
     *            业务类型
     * @param sid
     *            频道ID
     * @param pid
     *            产品ID
     * @param ptype
     *            节目类型
     * @param cost
     *            节目消费状态
     * @return (status,url)
     */
    public static ResultGetPlayUrl getLiveVooleGetPlayUrl(String ip, String mid, String fid, String sid, String pid,
            String ptype, int cost) {
    	// The result starts as the failure value, so any error below leaves status -1 with an
    	// empty url and message.
    	ResultGetPlayUrl resultGetPlayUrl = new ResultGetPlayUrl();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("method", "VooleGetPlayUrl");
        map.put("jsonp", "VooleGetPlayUrlCallback");
        map.put("callback", "VooleGetPlayUrl");
        JSONObject obj = new JSONObject();
        try {
            obj.put("mid", mid);
            obj.put("fid", fid);
            obj.put("sid", sid);
            obj.put("pid", pid);
            obj.put("ptype", ptype);
            obj.put("cost", "" + cost);
            // The parameter JSON is URL-encoded into one "params" value, and cost goes in as a
            // string. If building or encoding fails, the exception is only printed and the request
            // is still sent without "params".
            map.put("params", URLEncoder.encode(obj.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        
        String result = BaseHttp.get(String.format(Urls.VOOLE_URL, ip), map);
        if (!TextUtils.isEmpty(result)) {
            try {
                // A reply with no ")" throws StringIndexOutOfBoundsException, which is caught
                // below and leaves the failure result.
                String temp = result.substring(result.indexOf("(") + 1, result.indexOf(")"));
                JSONObject jsonObject = new JSONObject(temp);
                // A missing status becomes -1, so the result stays a failure; the url arrives
                // URL-encoded and is decoded next (for example "%2F" becomes "/").
                int status = jsonObject.optInt("status", -1);
                String url = jsonObject.optString("url");
                url = URLDecoder.decode(url, "utf-8");
                resultGetPlayUrl.status = status;
                resultGetPlayUrl.url = url;
                // Status 0 isn't a case in getErrorMessageByStatus, so a successful result gets an
                // empty message.
                resultGetPlayUrl.errorMessage = getErrorMessageByStatus(status);
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return resultGetPlayUrl;
    }

    /**
     * 获取播放URL信息
     * 
     * @param ip
     *            服务器IP地址
     * @param mid
     *            节目ID
     * @param fid
     *            业务类型
     * @param sid
     *            频道ID
     * @param durl
     *            播放地址
     * @param cost
     *            节目消费类型
     * @return (status,url)
     */
    public static ResultGetPlayUrl getVooleGetPlayUrl(String ip, String mid, String fid, String sid,String durl, int cost) {
    	ResultGetPlayUrl resultGetPlayUrl = new ResultGetPlayUrl();
        // A LinkedHashMap keeps the query parameters in the order they are put in.
        HashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("method", "VooleGetPlayUrl");
        map.put("jsonp", "VooleGetPlayUrlCallback");
        map.put("callback", "VooleGetPlayUrl");
        JSONObject obj = new JSONObject();
        try {
            obj.put("mid", mid);
            obj.put("fid", fid);
            obj.put("sid", sid);
            // Unlike the live variant, pid and ptype are fixed here rather than passed in, and the
            // playback address durl is added to the parameters.
            obj.put("pid", "101003");
            obj.put("ptype", "0");
            obj.put("durl", durl);
            obj.put("cost", "" + cost);
            map.put("params", URLEncoder.encode(obj.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Same request and reply handling as getLiveVooleGetPlayUrl: failures only print their
        // exception and return the -1 result.
        String result = BaseHttp.get(String.format(Urls.VOOLE_URL, ip), map);
        if (!TextUtils.isEmpty(result)) {
            try {
                String temp = result.substring(result.indexOf("(") + 1, result.indexOf(")"));
                JSONObject jsonObject = new JSONObject(temp);
                int status = jsonObject.optInt("status", -1);
                String url = jsonObject.optString("url");
				url = URLDecoder.decode(url, "utf-8");
				resultGetPlayUrl.status = status;
				resultGetPlayUrl.url = url;
				resultGetPlayUrl.errorMessage = getErrorMessageByStatus(status);
			} catch (StringIndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        }
        return resultGetPlayUrl;
    }

    /**
     * 根据错误码获取错误信息
     * 
     * @param stauts
     * @return 错误信息，未知错误码返回空字符串
     */
    public static String getErrorMessageByStatus(int stauts) {
        // Any code without a case, including 0, gives an empty string. Some messages hold a user
        // text, then a tab, then a short detail, and -1 and 256 map to the same text.
        String message = "";
        switch (stauts) {
            case -1:
            	message = "抱歉, 未知错误";
            	break;
            case 1:
            	message = "抱歉，此节目暂时无法观看，或已移除，试试其它节目吧。";
            	break;
            case 2:
            	message = "抱歉，系统出错啦，请稍后再尝试吧。";
            	break;
            case 3:
            	message = "抱歉，网络出错啦，请检查网络连接是否正常后重试。";
            	break;
            case 4:
            	message = "抱歉，操作超时啦，请稍后再尝试吧。";
            	break;
            case 101:
            	message = "抱歉，服务器出错啦，请试试其它节目吧。\t查询数据库失败";
            	break;
            case 102:
            	message = "抱歉，登录认证平台失败，请稍后再尝试吧。";
            	break;
            case 103:
            	message = "抱歉，您没有订购该产品，请试试其它节目吧。";
            	break;
            case 104:
            	message = "抱歉, 访问http服务器失败";
            	break;
            case 105:
            	message = "抱歉，登录认证平台失败，请稍后重试。\t登录会话错误(心跳超时或mac重复)";
            	break;
            case 106:
            	message = "抱歉，登录认证平台失败，请稍后重试。\t终端类型不匹配";
            	break;
            case 107:
            	message = "抱歉, 无效的终端类型";
            	break;
            case 108:
            	message = "抱歉, 用户id分配出错";
            	break;
            case 109:
            	message = "抱歉, 注册失败, OEMID与上次注册时不同";
            	break;
            case 110:
            	message = "抱歉, 终端不存在";
            	break;
            case 111:
            	message = "抱歉,参数异常";
            	break;
            case 112:
            	message = "抱歉，此节目暂时无法观看，或已移除，请试试其它节目吧";
            	break;
            case 113:
            	message = "抱歉，当前节目不属于您的订购产品，请试试其它节目吧。";
            	break;
            case 114:
            	message = "抱歉，余额不足，请您及时充值。";
            	break;
            case 115:
            	message = "抱歉，服务器出错啦，请试试其它节目吧。";
            	break;
            case 119:
            	message = "抱歉，服务器出错啦，请试试其它节目吧。\t扣费失败";
            	break;
            case 121:
            	message = "抱歉，服务器出错啦，请试试其它节目吧。\t消息格式错误";
            	break;
            case 123:
            	message = "抱歉，您已被强制下线，请检查账号是否被滥用，如有疑问，请致电客服。";
            	break;
            case 256:
            	message = "抱歉, 未知错误";
            	break;
            default:
        }
        return message;
    }
}
