/*
 * Static helpers that put request parameters into insertion-ordered maps, send them through
 * BaseHttp and turn the JSON reply into beans with fastjson, returning null when nothing usable
 * comes back. Most methods first call VooleHttp.getNoDefaultVooleGetInfo(ip, mac); when it returns
 * null they send no request at all. When it does return info, they take the uid from it and the
 * oemid from a second lookup, getVooleGetInfo, with the same arguments. GetUserVooleOrder reads
 * uid and oemid cached in the application preferences under keys built from the mac first, and
 * looks them up only when they are empty.
 */
package com.obbetia.skyclientcenter.base.http;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.obbetia.skyclientcenter.base.app.DSPAplication;
import com.obbetia.skyclientcenter.base.http.bean.BuyRecordDetailBean;
import com.obbetia.skyclientcenter.base.http.bean.ChannelInfo;
import com.obbetia.skyclientcenter.base.http.bean.InsertOrderBean;
import com.obbetia.skyclientcenter.base.http.bean.IsZKBean;
import com.obbetia.skyclientcenter.base.http.bean.Price;
import com.obbetia.skyclientcenter.base.http.bean.ResponseBean;
import com.obbetia.skyclientcenter.base.http.bean.UserVooleOrderBean;
import com.obbetia.skyclientcenter.base.http.parser.ChannelParser;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PayHttp {

	public static String ORDERNO = "";

	/**
	 * Joins the channel ids with commas, for example {"a","b"} builds "a,b," and the last
	 * character is then cut to give "a,b"; a null array sends an empty cid.
	 */
	public static List<ChannelInfo> getPayList(String[] cids) {
		String cidsStr = "";

		if (null != cids) {
			for (String cid : cids) {
				cidsStr += cid + ",";
			}

			cidsStr = cidsStr.substring(0, cidsStr.length() - 1);
		}

		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("action", "livebroadcast");
		params.put("oemid", Urls.OEMID);
		params.put("cid", cidsStr);

		// This request goes to PAY_URL as a POST, unlike the others here, and the raw stream is
		// handed to ChannelParser without being read as a string.
		InputStream result = BaseHttp.readerPost(Urls.PAY_URL, params);
		return ChannelParser.parser(result);
	}

	/**
	 * 查询ZK价格列表
	 * 
	 * @param mac
	 * @param ip
	 * @return
	 */
	public static List<Price> GetPrice(String mac, String ip) {
		// Stays null when there is no VooleInfo, when the reply is empty or when it fails to parse
		// as a JSON array of Price.
		List<Price> list = null;

		String d_cibn_uid = null;
		String d_cibn_oemid = null;

		VooleHttp.VooleInfo vooleInfo = VooleHttp.getNoDefaultVooleGetInfo(ip,
				mac);
		if (vooleInfo != null) {
			d_cibn_uid = vooleInfo.getUid();
			// The uid comes from the no-default lookup, but the oemid comes from a separate
			// getVooleGetInfo call, so two lookups run for each request.
			d_cibn_oemid = VooleHttp.getVooleGetInfo(ip, mac).getOemid();
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("_r", "vooleLive/VooleLive/ZKPrice");
			params.put("oemid", d_cibn_oemid);
			params.put("mac", mac);
			params.put("uid", d_cibn_uid);
			String result = BaseHttp.get(Urls.URL, params);

			if (!TextUtils.isEmpty(result)) {
				try {
					list = JSON.parseArray(result, Price.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return list;
	}

	/**
	 * 下单
	 * 
	 * @param ip
	 *            IP地址
	 * @param hid
	 *            tvid
	 * @param skyid
	 *            skyid
	 * @param totalfee
	 *            下单的价格
	 * @param devname
	 *            机顶盒名称
	 * @param buytype
	 *            购买的包月类型
	 * @param city
	 *            城市地址
	 * @param mobile
	 *            手机号
	 * @return
	 */
	public static InsertOrderBean InsertOrder(String ip, String hid,
			String skyid, String totalfee, String devname, String buytype,
			String city, String mobile) {
		// Null is returned when there is no VooleInfo or the reply is empty.
		InsertOrderBean bean = null;
		try {
			// devname is URL-encoded before it goes into the map; if encoding throws, the
			// unencoded value is sent.
			devname = URLEncoder.encode(devname, "UTF-8");
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String d_cibn_uid = null;
		String d_cibn_oemid = null;

		VooleHttp.VooleInfo vooleInfo = VooleHttp.getNoDefaultVooleGetInfo(ip,
				hid);
		if (vooleInfo != null) {
			d_cibn_uid = vooleInfo.getUid();
			d_cibn_oemid = VooleHttp.getVooleGetInfo(ip, hid).getOemid();
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("_r", "vooleLive/VooleLive/insertOrder");
			params.put("ip", ip);
			params.put("mac", hid);
			params.put("skyid", skyid);
			params.put("totalfee", totalfee);
			params.put("skyid", skyid);
			params.put("devname", devname);
			params.put("buytype", buytype);
			params.put("voole_uid", d_cibn_uid);
			params.put("device_type", "2");
			params.put("mobile", mobile);
			params.put("oemid", d_cibn_oemid);
			String result = BaseHttp.get(Urls.URL, params);

			if (!TextUtils.isEmpty(result)) {
				// This parse is not inside a try, so a malformed reply throws to the caller
				// instead of giving null.
				bean = JSON.parseObject(result, InsertOrderBean.class);
			}
		}

		return bean;
	}

	/**
	 * 获取支付订单串
	 * 
	 * @param hid
	 * @param uid
	 *            skyid
	 * @param mobile
	 *            手机号
	 * @param orderno
	 *            订单号
	 * @param subject
	 *            商品名称
	 * @param body
	 *            商品具体描述
	 * @param totalfee
	 *            下单的价格
	 * @param ip
	 *            IP地址
	 * @return
	 */
	public static String GetOrderString(String hid, String uid,
			String mobile, String orderno, String subject, String body,
			String totalfee, String ip) {
		try {
			// subject and body are URL-encoded here, while the other values are put into the map
			// as given.
			subject = URLEncoder.encode(subject, "UTF-8");
			body = URLEncoder.encode(body, "UTF-8");
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String d_cibn_uid = null;
		String d_cibn_oemid = null;

		String result = null;

		VooleHttp.VooleInfo vooleInfo = VooleHttp.getNoDefaultVooleGetInfo(ip,
				hid);
		if (vooleInfo != null) {
			d_cibn_uid = vooleInfo.getUid();
			d_cibn_oemid = VooleHttp.getVooleGetInfo(ip, hid).getOemid();
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("_r", "vooleLive/VooleLive/GetOrderString");
			params.put("mac", hid);
			params.put("voole_uid", d_cibn_uid);
			params.put("skyid", uid);
			params.put("mobile", mobile);
			params.put("orderid", orderno);
			params.put("ordername", subject);
			params.put("orderbody", body);
			params.put("totalfee", totalfee);
			params.put("oemid", d_cibn_oemid);
			params.put("device_type", "2");
			params.put("pay_type", "1");
			params.put("ip", ip);
			// The reply is returned as the raw string, not parsed, and is null when there is no
			// VooleInfo.
			result = BaseHttp.get(Urls.URL, params);
		}

		return result;
	}

	/**
	 * 反馈充值结果
	 * 
	 * @param totalfee
	 * @param orderid
	 * @param buytype
	 * @param hid
	 * @param pay_type
	 * @param ip
	 */
	public static void cbOrderStat(String totalfee, String orderid,
			String buytype, String hid, String pay_type, String ip) {
		String d_cibn_uid = null;
		String d_cibn_oemid = null;

		VooleHttp.VooleInfo vooleInfo = VooleHttp.getNoDefaultVooleGetInfo(ip,
				hid);
		if (vooleInfo != null) {
			d_cibn_uid = vooleInfo.getUid();
			d_cibn_oemid = VooleHttp.getVooleGetInfo(ip, hid).getOemid();
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("_r", "vooleLive/VooleLive/CbOrderStat");
			params.put("voole_uid", d_cibn_uid);
			params.put("totalfee", totalfee);
			params.put("orderid", orderid);
			params.put("buytype", buytype);
			params.put("mac", hid);
			params.put("pay_type", pay_type);
			params.put("oemid", d_cibn_oemid);
			// The reply is ignored, so the caller cannot tell whether the result was accepted.
			BaseHttp.get(Urls.URL, params);
		}
	}

	/**
	 * 充值卡充值
	 * 
	 * @param ip
	 *            IP地址
	 * @param hid
	 * @param mobile
	 *            手机号
	 * @param skyid
	 * @param cardpwd
	 *            充值卡密码
	 * @return
	 */
	public static ResponseBean vooleCard(String ip, String hid,
			String mobile, String skyid, String cardpwd) {
		ResponseBean bean = null;

		String d_cibn_uid = null;
		VooleHttp.VooleInfo vooleInfo = VooleHttp.getNoDefaultVooleGetInfo(ip,
				hid);
		if (vooleInfo != null) {
			// Only the uid is taken from the lookup; this request sends no oemid and no ip.
			d_cibn_uid = vooleInfo.getUid();
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("_r", "vooleLive/VooleLive/VooleCard");
			params.put("voole_uid", d_cibn_uid);
			params.put("mac", hid);
			params.put("skyid", skyid);
			params.put("cardpwd", cardpwd);
			params.put("mobile", mobile);
			String result = BaseHttp.get(Urls.URL, params);

			if (!TextUtils.isEmpty(result)) {
				bean = JSON.parseObject(result, ResponseBean.class);
			}
		}

		return bean;
	}

	/**
	 * 查询SkyId的订单列表
	 * 
	 * @param skyid
	 *            用户SKYID
	 * @return
	 */
	public static List<BuyRecordDetailBean> GetUserOrder(String skyid) {
		List<BuyRecordDetailBean> list = null;

		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("_r", "vooleLive/VooleLive/GetUserOrder");
		params.put("skyid", skyid);
		// No VooleInfo lookup is made; the list depends only on skyid, and a malformed reply
		// throws out of parseArray.
		String result = BaseHttp.get(Urls.URL, params);

		if (!TextUtils.isEmpty(result)) {
			list = JSON.parseArray(result, BuyRecordDetailBean.class);
		}

		return list;
	}

	/**
	 * 获取订单详细信息
	 * 
	 * @param orderNO
	 *            订单号
	 * @return
	 */
	public static BuyRecordDetailBean GetUserOrderDetail(String orderNO) {
		BuyRecordDetailBean bean;

		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("_r", "vooleLive/VooleLive/GetUserOrderDetail");
		params.put("orderid", orderNO);
		// Looked up by order id alone; an empty reply gives null and a malformed one throws.
		String result = BaseHttp.get(Urls.URL, params);

		if (TextUtils.isEmpty(result)) {
			bean = null;
		} else {
			bean = JSON.parseObject(result, BuyRecordDetailBean.class);
		}

		return bean;
	}

	/**
	 * 查询用户的Voole订单，优先使用本地缓存的oemid和uid
	 * 
	 * @param mac
	 * @param ip
	 */
	public static UserVooleOrderBean GetUserVooleOrder(String mac, String ip) {
		UserVooleOrderBean bean;

		DSPAplication.getInstance();
		// The cache key is the prefix joined to the mac, for example mac "aa" reads
		// "VOOLE_OEMIDaa"; the "" default sends a missing entry down the network path below.
		String oemid = DSPAplication.getPreferences().getString(
				"VOOLE_OEMID" + mac, "");
		DSPAplication.getInstance();
		String uid = DSPAplication.getPreferences().getString("VOOLE_UID" + mac,
				"");

		if (TextUtils.isEmpty(oemid)) {
			// Fallback when no oemid is cached; this method does not write the fetched value back
			// to the preferences.
			oemid = VooleHttp.getVooleGetInfo(ip, mac).getOemid();
		}

		if(TextUtils.isEmpty(uid)){
			// Only an empty cached uid triggers this lookup, and a null result ends the method
			// with null before any request is sent.
			VooleHttp.VooleInfo vooleInfo = VooleHttp.getNoDefaultVooleGetInfo(ip, mac);
			if (vooleInfo == null)
				return null;
			else
				uid = vooleInfo.getUid();
		}

		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("_r", "vooleLive/VooleLive/GetUserVooleOrder");
		params.put("mac", mac);
		params.put("voole_uid", uid);
		params.put("ip", ip);
		params.put("oemid", oemid);
		String result = BaseHttp.get(Urls.URL, params);

		if (TextUtils.isEmpty(result)) {
			bean = null;
		} else {
			// The empty bean is replaced by the parse result; if parsing throws, this empty bean
			// is returned rather than null.
			bean = new UserVooleOrderBean();
			try {
				bean = JSON.parseObject(result, UserVooleOrderBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return bean;
	}

	public static IsZKBean isZK(String hid, String ip) {
		IsZKBean bean = null;

		String d_cibn_uid = null;
		String d_cibn_oemid = null;

		VooleHttp.VooleInfo vooleInfo = VooleHttp.getNoDefaultVooleGetInfo(ip,
				hid);
		if (vooleInfo != null) {
			d_cibn_uid = vooleInfo.getUid();
			// Unlike the other methods, both uid and oemid come from the single no-default lookup,
			// and the mac is sent under the name hid.
			d_cibn_oemid = vooleInfo.getOemid();
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("_r", "vooleLive/VooleLive/IsZK");
			params.put("oemid", d_cibn_oemid);
			params.put("voole_uid", d_cibn_uid);
			params.put("hid", hid);
			String result = BaseHttp.get(Urls.URL, params);

			if (!TextUtils.isEmpty(result)) {
				try {
					bean = JSON.parseObject(result, IsZKBean.class);
				} catch (Exception e) {
					e.printStackTrace();
					// A reply that fails to parse gives null, just as an empty reply or a missing
					// VooleInfo does.
					bean = null;
				}
			}
		}

		return bean;
	}

}
