/*
 * Client for the upgrade calls of the "base/upgrade" service group. Each method fills a
 * string-to-string parameter map, sends it through the inherited callFunc under a remote function
 * name, and converts the RestCallResult into an upgrade domain object, a list or an int. Several
 * lookups catch any exception, print it and return null. getUpgradeInfoNew, getIPtvUpgradeInfo,
 * submitSoftInfo and UnRegisterSoft let failures reach the caller, and UpgradeCallback discards
 * them and returns -3. main sets the session through the static setSession before it makes its
 * call.
 */
package com.obbetia.webSDK.webservice.upgrade;

import com.alibaba.fastjson.JSONObject;
import com.obbetia.webSDK.factory.WebSimpleFactory;
import com.obbetia.webSDK.utils.EntryPointEnum;
import com.obbetia.webSDK.utils.SkyJSONUtil;
import com.obbetia.webSDK.webservice.RestCallResult;
import com.obbetia.webSDK.webservice.base.BaseService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpgradeService extends BaseService {
	/**
	 * These two values go to the BaseService constructor along with the base URL. They are
	 * non-final statics, so reassigning them changes what later-constructed instances receive.
	 */
	private static String FUNCION_NAME_SPACE = "base/upgrade";
	private static String CONTROLLER_NAME = "upgradeAction";

	/**
	 * 版本升级
	 * baseurl:endpoint
	 */
	public UpgradeService(String baseurl) {
		super(baseurl, FUNCION_NAME_SPACE, CONTROLLER_NAME);
	}

	/**
	 * 获取升级信息
	 * 
	 * @param mac
	 *            :机顶盒mac
	 * @return
	 */
	public UpgradeDomain getUpgradeInfo(String mac) {
		// On failure it returns null, so the caller can tell a failure from an empty answer.
		UpgradeDomain info = null;
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("mac", mac);
			RestCallResult result = callFunc("getUpgradeInfo", map);
			info = result.toObject(UpgradeDomain.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 获取升级信息
	 * 
	 * @param mac
	 *            :机顶盒mac
	 * @return
	 */
	public RestCallResult getUpgradeInfoNew(String mac) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("mac", mac);
		// Sends the same "getUpgradeInfo" call and parameters as getUpgradeInfo(String), but
		// returns the raw result without converting or catching, so the caller chooses the
		// conversion and handles failures.
		return callFunc("getUpgradeInfo", map);
	}

	/**
	 * 获取模块升级信息
	 * 
	 * @param mac
	 *            :机顶盒mac
	 * @param bag_name
	 *            : 模块包名称，不同模块名称必须不同
	 * @return
	 */
	public ModuleUpgradeDomain getUpgradeInfo(String mac, String bag_name) {
		// Calls "getModuleInfo". On failure it returns null, as getModuleUpgradeList does.
		ModuleUpgradeDomain info = null;
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("mac", mac);
			map.put("bag_name", bag_name);
			RestCallResult result = callFunc("getModuleInfo", map);
			info = result.toObject(ModuleUpgradeDomain.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 获取模块升级信息列表
	 * 
	 * @param mac
	 *            :机顶盒mac
	 * @return
	 */
	public List<ModuleUpgradeDomain> getModuleUpgradeList(String mac) {
		// Like the single-object calls, this returns null on failure, so callers must check for
		// null.
		List<ModuleUpgradeDomain> info = null;
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("mac", mac);
			RestCallResult result = callFunc("GetModuleUpgradeLists", map);
			info = result.toList(ModuleUpgradeDomain.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 获取DTV升级信息
	 * 
	 * @param dtvCode
	 * @param dtvVersion
	 * @param hwVersion
	 * @return
	 */
	public DTVDomain getDtvUpgradeInfo(String dtvCode, String dtvVersion, String hwVersion) {
		// Sends the three versions under dtv_code, dtv_version and hw_version, and returns null if
		// the call or the conversion throws.
		DTVDomain info = null;
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("dtv_code", dtvCode);
			map.put("dtv_version", dtvVersion);
			map.put("hw_version", hwVersion);
			RestCallResult result = callFunc("getDtvUpgradeInfo", map);
			info = result.toObject(DTVDomain.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 获取IPTV升级信息
	 * 
	 * @param iptvPackageVersionCode
	 *            :上一次执行过的IPTV包版本号
	 * @param iptvPackageVersion
	 *            :上一次执行过的IPTV包版本名
	 * @return
	 */
	public IPTVDomain getIPtvUpgradeInfo(String iptvPackageVersionCode, String iptvPackageVersion) throws Exception {
		// Unlike the other object lookups it has no catch, so a failure reaches the caller instead
		// of becoming a null result.
		Map<String, String> map = new HashMap<String, String>();
		map.put("iptv_package_version_code", iptvPackageVersionCode);
		map.put("iptv_package_version", iptvPackageVersion);
		RestCallResult result = callFunc("GetIPTVUpgradeInfo", map);
		IPTVDomain info = result.toObject(IPTVDomain.class);
		return info;
	}

	public int submitSoftInfo(SoftType soft_type, String dev_mac, String user_id, Map<String, String> params) {
		// Writes dev_mac and user_id into the caller's map, so params must be non-null and
		// mutable, and the caller sees the added entries afterwards.
		params.put("dev_mac", dev_mac);
		// Concatenating with "" turns a null user_id into the text "null".
		params.put("user_id", user_id + "");
		// The whole map, including the two added entries, is sent as one JSON text under "params"
		// rather than as separate parameters.
		Object data_str = JSONObject.toJSON(params);
		Map<String, String> map = new HashMap<String, String>();
		// The enum constant's name is sent, for example SoftType.dtv becomes "dtv".
		map.put("soft_type", soft_type.toString());
		map.put("params", data_str.toString());
		RestCallResult result = callFunc("SubmitInfo", map);
		return result.toInt();
	}

	public UpgradeDomain GetAllUserUpgradeVesion(Map<String, String> params) {
		UpgradeDomain info = null;
		try {
			// As in submitSoftInfo, the caller's map travels as a single JSON string under
			// "params".
			Object data_str = JSONObject.toJSON(params);
			Map<String, String> map = new HashMap<String, String>();
			map.put("params", data_str.toString());
			RestCallResult result = callFunc("GetAllUserUpgradeVesion", map);
			info = result.toObject(UpgradeDomain.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 升级反馈
	 * 
	 * @param mac
	 * @param PackageType
	 *            //0 iptv 1 core 2 image-spec 3 image-all
	 * @param type
	 *            //1 3g 2 wifi 3 usb 4 userclick 5 inactive 6直播源 【请注意】目前只支持3个，数据库中无法直接使用
	 * @param resule_code
	 *            //0 fail 1 download_success 2upgrade_success 3 等待安装 4 安装中
	 * @return
	 */
	public int UpgradeCallback(String mac, int PackageId, int PackageType, int type, int resule_code, int pushmsg) {
		// Each int is turned into its decimal text, for example PackageType 1 becomes "1", and
		// pushmsg is sent under the key "PushMsgId". The map is this method's own HashMap, so the
		// overload below can add "mac" to it.
		Map<String, String> map = new HashMap<String, String>();
		map.put("PackageId", "" + PackageId);
		map.put("PackageType", "" + PackageType);
		map.put("type", "" + type);
		map.put("resule_code", "" + resule_code);
		map.put("PushMsgId", "" + pushmsg);
		return UpgradeCallback(mac, map);
	}

	public int UpgradeCallback(String mac, Map<String, String> params) {
		// Adds "mac" to the caller's map, so the map must be mutable.
		params.put("mac", mac);

		// -3 is returned when callFunc or toInt throws. The exception is dropped without printing,
		// so this value is the only sign of the failure.
		int result = -3;
		try {
			RestCallResult resultObject = callFunc("UpgradeCallback", params);
			result = resultObject.toInt();
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * toString of a constant yields its name, which submitSoftInfo sends as soft_type and
	 * UnRegisterSoft sends as softType.
	 */
	public enum SoftType {
		system, dtv, iptv, appstore, module, epg, video_plugin,
	}

	public static void main(String[] args) {

		// Demo: builds the service through the factory for EntryPointEnum.skyTvos, sets a session
		// of the form "session:mac", then fetches the system upgrade info and prints it as JSON.
		UpgradeService upgradeService = WebSimpleFactory.getInstance(EntryPointEnum.skyTvos).createUpgradeService();

		setSession("YOUR_SESSION_ID" + ":" + "YOUR_DEVICE_MAC");
		UpgradeDomain systemInfo = upgradeService.getUpgradeInfo("YOUR_DEVICE_MAC");
		System.out.println(SkyJSONUtil.getInstance().compile(systemInfo));
	}

	static void print(String key, String value) {
		// Prints the pair as "key:value".
		System.out.println(key + ":" + value);
	}

	public int UnRegisterSoft(SoftType soft_type, String mac, Map<String, String> params) {
		// Uses the key "softType", not "soft_type" as submitSoftInfo does, and leaves the caller's
		// params map unchanged.
		Map<String, String> map = new HashMap<String, String>();
		map.put("softType", soft_type.toString());
		map.put("mac", mac);
		Object data_str = JSONObject.toJSON(params);
		map.put("params", data_str.toString());
		RestCallResult result = callFunc("UnRegisterSoft", map);
		return result.toInt();
	}

}
