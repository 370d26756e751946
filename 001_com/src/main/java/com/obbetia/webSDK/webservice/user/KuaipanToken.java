/*
 * Gets a token for a user id and refreshes an old token through the "kuaipan" service group. Each
 * method sends a one-entry map through callFunc, converts the result to TokenDomain, prints it,
 * and returns null if anything throws.
 */
package com.obbetia.webSDK.webservice.user;

import com.obbetia.webSDK.factory.WebSimpleFactory;
import com.obbetia.webSDK.utils.EntryPointEnum;
import com.obbetia.webSDK.webservice.RestClient;
import com.obbetia.webSDK.webservice.base.BaseService;

import java.util.HashMap;
import java.util.Map;

public class KuaipanToken extends BaseService{
	public static String FUNCION_NAME_SPACE = "kuaipan";
	public static String CONTROLLER_NAME = "Kuaipan";

	public KuaipanToken(String baseUrl) {
		super(baseUrl, FUNCION_NAME_SPACE, CONTROLLER_NAME);
	}
	
	public TokenDomain getToken(String u_id){
		Map<String, String> map = new  HashMap<String, String>();
		map.put("u_id", u_id);
		TokenDomain token = null;
		try {
			token = callFunc("get_kuaipan_token",map).toObject(TokenDomain.class);
			// If toObject yields null, this toString call throws, the catch absorbs it, and the
			// method still returns null.
			System.out.println("getToken, " + token.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}
	
	public TokenDomain refreshToken(String oldToken){
		Map<String, String> map = new  HashMap<String, String>();
		map.put("old_token", oldToken);
		TokenDomain token = null;
		try {
			token = callFunc("refresh_kuaipan_token",map).toObject(TokenDomain.class);
			System.out.println("refresh, " + token.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}

	public static void main(String[] args) {
		RestClient.setSession("YOUR_SESSION_ID:" + "YOUR_DEVICE_MAC");
		System.out.println("================== start ======================");
		KuaipanToken t = WebSimpleFactory.getInstance(EntryPointEnum.skyTvos).createKuaipanService();
		TokenDomain token = t.getToken("YOUR_USER_ID");
		// The demo passes the token field from getToken's result into refreshToken, so it depends
		// on getToken succeeding.
		t.refreshToken(token.token);
		System.out.println("================== end ======================");
	}
}
