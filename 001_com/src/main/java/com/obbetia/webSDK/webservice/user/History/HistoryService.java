/*
 * Calls the user/History controller through XRestClient.xcallFunc with string parameters.
 * getHistoryList turns a 200 result into HistoryDomain objects and gives null otherwise.
 * deleteHistory returns either the error code or the server's integer.
 */
package com.obbetia.webSDK.webservice.user.History;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.obbetia.webSDK.webservice.RestCallResult;
import com.obbetia.webSDK.webservice.XRestClient;

/**
 * 功能：用户在线播放历史服务
 */
public class HistoryService extends XRestClient {

	/**
	 * Read by the constructor, so a reassignment reaches only instances made later.
	 */
	public static String FUNCION_NAME_SPACE = "user";
	public static String CONTROLLER_NAME = "History";

	public HistoryService(String address) {
		super(address, FUNCION_NAME_SPACE, CONTROLLER_NAME);
	}

	/**
	 * @return one page of the user's history of the given type, or null on any error
	 */
	public List<HistoryDomain> getHistoryList(String userId, String type, int page, int pageSize) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("type", type);
		params.put("page", String.valueOf(page));
		params.put("pagesize", String.valueOf(pageSize));
		// Any exception from the call or the conversion is printed and becomes null, so callers
		// see every failure only as null.
		try {
			RestCallResult result = xcallFunc("getHistoryList", params);
			if (result.getErrorCode() != 200) {
				return null;
			}
			return result.toList(HistoryDomain.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @return the server's result code (1 = deleted), or the call's error code
	 */
	public int deleteHistory(String userId, String historyId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("historyId", historyId);
		// Unlike getHistoryList, this call is not wrapped in try, so exceptions reach the caller.
		RestCallResult result = xcallFunc("deleteHistory", params);
		// A non-200 code such as 500 is returned as it is, so the caller must tell it apart from
		// the server's own result, such as 1.
		if (result.getErrorCode() != 200) {
			return result.getErrorCode();
		}
		return result.toInt();
	}
}
