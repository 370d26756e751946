/*
 * Client for the user-account calls of the "base/user" service group: login, registration,
 * sub-account lists, profile and password updates, device-info submission and user-device
 * unlinking. Each method fills a string map and calls callFunc. Methods that take appID and
 * authKey first store them with setAppID and setAuthKey, then call the three-argument callFunc
 * with true. The other methods use the two-argument form. Some methods catch failures and return
 * null, 0 or an empty object, while register, the four-argument login, userLogin, deluserDevMap,
 * checkUserEmail, findPasswordBack and updateUserPassword let exceptions reach the caller.
 */
package com.obbetia.webSDK.webservice.user;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obbetia.webSDK.webservice.RestCallResult;
import com.obbetia.webSDK.webservice.base.BaseService;
import com.obbetia.webSDK.webservice.device.DeviceDomain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserService extends BaseService {

	private static String FUNCION_NAME_SPACE = "base/user";
	private static String CONTROLLER_NAME = "publicPlatformUser";

	public UserService(String baseUrl) {
		super(baseUrl, FUNCION_NAME_SPACE, CONTROLLER_NAME);
	}

	/**
	 * Description:获取主账号
	 * 
	 * @param mac
	 * @return userId
	 */
	public String getAdminUserId(String mac, String appID, String authKey) {
		// The credentials are stored before callFunc so that the flagged call made below runs with
		// them set.
		setAppID(appID);
		setAuthKey(authKey);
		Map<String, String> map = new HashMap<String, String>();
		map.put("mac", mac);
		String result = null;
		try {
			RestCallResult myreturn = callFunc("getAdminUserId", map, true);
			result = myreturn.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Description:根据用户id获取关联的用户id列表
	 * 
	 * @param userId
	 * @return userId列表
	 */
	public List<String> getUserList(String userId) {
		// The list starts empty, so a failure in callFunc or toList returns an empty list rather
		// than null.
		List<String> aList = new ArrayList<String>();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("adminUserId", String.valueOf(userId));
			RestCallResult result = callFunc("getUserList", map);
			List<String> list_str = result.toList(String.class);
			// The given id is added first, and only after the call has succeeded. For example, id
			// "7" with server items {"userId":8} and {"userId":9} yields ["7","8","9"].
			aList.add("" + userId);
			if (list_str != null) {
				for (String a : list_str) {
					// Each item is parsed as a JSON object and only its userId is kept. If one
					// item fails to parse, the catch returns the entries added so far.
					JSONObject obj = JSON.parseObject(a);
					aList.add(obj.get("userId").toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aList;
	}

	/**
	 * Description:创建用户
	 * 
	 * @param userName
	 * @param passWord
	 * @return 用户id
	 */
	public String createUser(String userName, String passWord, String userId, String appID, String authKey) {
		setAppID(appID);
		setAuthKey(authKey);
		Map<String, String> map = new HashMap<String, String>();
		map.put("userName", userName);
		map.put("passWord", passWord);
		map.put("adminUserId", String.valueOf(userId));
		String result = null;
		try {
			RestCallResult myreturn = callFunc("createUser", map, true);
			result = myreturn.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Description:创建个人用户
	 * 
	 * @param userName
	 * @param passWord
	 * @return 用户id
	 */
	public String register(String userName, String passWord, String appID, String authKey) {
		setAppID(appID);
		setAuthKey(authKey);
		Map<String, String> map = new HashMap<String, String>();
		map.put("userName", userName);
		map.put("passWord", passWord);
		String result = null;
		RestCallResult myreturn = callFunc("register", map, true);
		result = myreturn.toString();
		return result;
	}

	/**
	 * 更新用户信息
	 * 
	 * @param domain
	 * @return >0,成功
	 */
	public int updateUser(UserDomain domain, String appID, String authKey) {
		setAppID(appID);
		setAuthKey(authKey);
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", String.valueOf(domain.getUserId()));
		map.put("email", domain.getEmail());
		map.put("password", domain.getPassWord());
		map.put("autoLogin", String.valueOf(domain.getAutoLogin()));
		map.put("icon", domain.getUserIcon());
		map.put("birthday", domain.getBirthday());
		map.put("sex", String.valueOf(domain.getSex()));
		map.put("realName", domain.getUserRealName());
		map.put("nickName", domain.getUserNickName());
		map.put("address", domain.getAddress());
		map.put("telephoneNo", domain.getTelephoneNo());
		map.put("personalTab", domain.getPersonalTab());
		map.put("signature", domain.getSignature());
		map.put("height", domain.getHeight());
		map.put("weight", domain.getWeight());
		// Stays 0 when the call or toInt throws, which the documented ">0 means success" rule
		// reads as a failure.
		int result = 0;
		try {
			RestCallResult myreturn = callFunc("updateUser", map, true);
			result = myreturn.toInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Description:登陆
	 * 
	 * @param loginId
	 *            (注册用户名及邮箱)
	 * @param password
	 * @return 用户id
	 */
	public String login(String loginId, String password, String appID, String authKey) {
		setAppID(appID);
		setAuthKey(authKey);
		Map<String, String> map = new HashMap<String, String>();
		map.put("loginId", loginId);
		map.put("password", password);
		// Exceptions are not caught here, unlike in the five-argument login, which catches them
		// and returns null.
		RestCallResult myreturn = callFunc("userLogin", map, true);
		String result = myreturn.toString();
		return result;
	}

	/**
	 * Description:登陆
	 * 
	 * @param userId
	 * @param password
	 * @return 用户id
	 */
	public String userLogin(String userId, String password, String userName, String appID, String authKey) {
		setAppID(appID);
		setAuthKey(authKey);
		Map<String, String> map = new HashMap<String, String>();
		map.put("loginId", userId);
		map.put("password", password);
		// Same "userLogin" call as login(loginId, password, ...), with the userName parameter also
		// sent as "deviceId".
		map.put("deviceId", userName);
		RestCallResult myreturn = callFunc("userLogin", map, true);
		String result = myreturn.toString();
		return result;
	}

	/**
	 * Description:登陆(主账号)
	 * 
	 * @param userId
	 * @param password
	 * @return 用户id
	 */
	public String login(String userId, String password, String userName, String appId, String authKey) {
		setAppID(appId);
		setAuthKey(authKey);
		Map<String, String> map = new HashMap<String, String>();
		map.put("loginId", userId);
		map.put("password", password);
		// Sends the userName parameter under the key "mac", and the call goes to "adminLogin"
		// rather than "userLogin".
		map.put("mac", userName);
		String result = null;
		try {
			RestCallResult myreturn = callFunc("adminLogin", map, true);
			result = myreturn.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 根据用户id获取用户信息
	 * 
	 * @param userId
	 * @return 用户信息
	 */
	public UserDomain getUserInfo(String userId) {
		// Starts from an empty UserDomain, so a failed call returns that empty object instead of
		// null.
		UserDomain userInfo = new UserDomain();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userId);
			RestCallResult result = callFunc("getUserInfo", map);
			userInfo = result.toObject(UserDomain.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	/**
	 * 用户的机器信息提交接口
	 * 
	 * @param info
	 *            填写的机器数据信息
	 * @param user_id
	 *            当前在机机器的用户id
	 * @return 执行结果的大于0则说明执行成功，小于0则不成功
	 */
	public int submitTVInfo(DeviceDomain info, String user_id, String appID, String authKey) {
		// info is dereferenced before the try, so a null info throws to the caller instead of
		// giving 0.
		Map<String, String> map = new HashMap<String, String>();
		setAppID(appID);
		setAuthKey(authKey);
		map.put("user_id", String.valueOf(user_id));
		map.put("dev_mac", info.getDevMac());
		map.put("chip", info.getChip());
		map.put("model", info.getModel());
		map.put("system_version", String.valueOf(info.getSystemVersion()));
		map.put("platform", info.getPlatform());
		map.put("barcode", info.getBarcode());
		map.put("screen_size", info.getScreenSize());
		map.put("resolution", info.getResolution());
		// The device's getTianciVersion value is sent under the key tc_version.
		map.put("tc_version", String.valueOf(info.getTianciVersion()));
		int result = 0;
		try {
			RestCallResult myreturn = callFunc("submitTVInfo", map, true);
			result = myreturn.toInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 删除用户主账号下的子账号
	 * 
	 * @param userId
	 * @param deleteUserId
	 * @param password
	 * @return
	 */
	public int delUser(String userId, String deleteUserId, String password, String appID, String authKey) {
		setAppID(appID);
		setAuthKey(authKey);
		int result = 0;
		Map<String, String> map = new HashMap<String, String>();
		map.put("adminUserId", String.valueOf(userId));
		// The id of the sub-account to delete is sent as "loginId", and the owning main account is
		// sent as "adminUserId".
		map.put("loginId", String.valueOf(deleteUserId));
		map.put("passWord", password);
		try {
			RestCallResult myreturn = callFunc("delUser", map, true);
			result = myreturn.toInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 根据用户id获取主账号号
	 * 
	 * @param userId
	 * @return
	 */
	public String getUserAdminUserId(String userId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", String.valueOf(userId));
		String result = null;
		try {
			// The remote function is "getUserAdminId". The result is null if the call throws.
			RestCallResult myreturn = callFunc("getUserAdminId", map);
			result = myreturn.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 删除user-device映射关系
	 * 
	 * @param userId
	 * @param mac
	 * @return >0,成功
	 */
	public int deluserDevMap(String userId, String mac, String appID, String authKey) {
		setAppID(appID);
		setAuthKey(authKey);
		int result = 0;
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", String.valueOf(userId));
		map.put("mac", mac);
		// There is no catch, so a failure reaches the caller rather than leaving result at 0.
		RestCallResult myreturn = callFunc("delUserDevMap", map, true);
		result = myreturn.toInt();
		return result;
	}

	/**
	 * @param email
	 * @return if result>0,已注册，反之未注册
	 */
	public int checkUserEmail(String email) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("email", email);
		// Uses the two-argument callFunc and sets no app credentials. Exceptions propagate.
		RestCallResult result = callFunc("checkUserEmail", map);
		return result.toInt();
	}

	/**
	 * 通过邮箱找回密码
	 * 
	 * @param userName
	 * @return
	 */
	public String findPasswordBack(String userName, String appID, String authKey) {
		setAppID(appID);
		setAuthKey(authKey);
		String result = null;
		Map<String, String> map = new HashMap<String, String>();
		// The userName parameter is sent under the key "userId".
		map.put("userId", userName);
		RestCallResult myreturn = callFunc("findPasswordBack", map, true);
		result = myreturn.toString();
		return result;
	}

	/**
	 * 根据用户修改密码
	 * 
	 * @param userId
	 * @param NewPsd
	 * @return
	 */
	public int updateUserPassword(String userId, String NewPsd, String appID, String authKey) {
		setAppID(appID);
		setAuthKey(authKey);
		int result = 0;
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		// The new password goes under "newPassword", while updateUser uses "password". Exceptions
		// propagate.
		map.put("newPassword", NewPsd);
		RestCallResult myreturn = callFunc("updateUserPassword", map, true);
		result = myreturn.toInt();
		return result;
	}
}
