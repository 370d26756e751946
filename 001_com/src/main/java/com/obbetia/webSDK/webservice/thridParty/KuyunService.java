/*
 * Wraps the KuyunApp controller in the appstore namespace. Static helpers turn a list of appkeys
 * into the JSON array text that getModuleStatus sends as its list parameter. Other helpers turn
 * the returned KuyunDomain records into an appkey-to-flag map. main shows the order these need:
 * set a session and obtain the service from the factory, build the JSON, query, then map the
 * results.
 */
package com.obbetia.webSDK.webservice.thridParty;

import com.obbetia.webSDK.factory.WebComplexFactory;
import com.obbetia.webSDK.utils.EntryPointEnum;
import com.obbetia.webSDK.webservice.RestClient;
import com.obbetia.webSDK.webservice.base.BaseService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KuyunService extends BaseService{

	public static String FUNCION_NAME_SPACE = "appstore";
	public static String CONTROLLER_NAME = "KuyunApp";
	
	/**
	 * The appkey is inserted as given, so a yields {"appkey":"a"}.
	 */
	static String createAppKeyJson(String appkey){
		String json = "{\"appkey\":\""+appkey+"\"}";
		return json;
	}
	
	// Builds a JSON array of {"appkey": ...} objects; returns "" on failure
	public static String getAppKeyJson(List<String> appkeyList) {
		String result = "";
		String tempJson = "[";
		try {
			Iterator<String> iterator = appkeyList.iterator();
			while (iterator.hasNext()) {
				String appkey = iterator.next();
				String appKeyJson = createAppKeyJson(appkey);
				// tempJson is just "[" (length 1) only before the first element, so a comma goes
				// between elements and never before the first. For a and b the result is
				// [{"appkey":"a"},{"appkey":"b"}], and an empty list gives [].
				if (tempJson.length() > 1) {
					tempJson += ",";
					tempJson += appKeyJson;
				} else {
					tempJson += appKeyJson;
				}
			}
			tempJson += "]";
			result = tempJson;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	// Maps each appkey to whether its status is 0
	public static Map<String, Boolean> getAppKeyMap(List<KuyunDomain> list){
		Map<String, Boolean> map = new HashMap<String, Boolean>();
		for (KuyunDomain domain : list) {
			// Status is parsed as a decimal integer, so a non-numeric or null status throws
			// NumberFormatException out of this method. An appkey seen twice keeps the flag of its
			// last record.
			if (Integer.parseInt(domain.status) == 0) {
				map.put(domain.appkey, true);
			} else {
				map.put(domain.appkey, false);
			}
		}
		return map;
	}


	public KuyunService(String token) {
		super(token, FUNCION_NAME_SPACE, CONTROLLER_NAME);
	}

	
	/**
	 * list is meant to be the JSON text from getAppKeyJson. It is sent under the key "list" to
	 * GetModuleStatus, and the reply is converted to KuyunDomain records.
	 */
	public List<KuyunDomain> getModuleStatus(String list) throws Exception{
		Map<String, String> map = new HashMap<String, String>();
		map.put("list", list);
		return callFunc("GetModuleStatus", map).toList(KuyunDomain.class);
	}
	
	public static void main(String[] args) {

		RestClient restClient = new RestClient(EntryPointEnum.dev.toString(), FUNCION_NAME_SPACE, "");
		// The session is set through a static method before the service is taken from the factory
		// and called.
		RestClient.setSession("SESSION_TOKEN_PLACEHOLDER");
		WebComplexFactory factory = WebComplexFactory.getInstance(EntryPointEnum.dev);
		String className = KuyunService.class.getName();
		KuyunService kuyunService = (KuyunService) factory.getClassInstance(className);

		try {
			List<String> appkeyList = new ArrayList<String>();
			appkeyList.add("com.kuyun.obbetia.androidtv:hudong");
			appkeyList.add("com.kuyun.obbetia.androidtv:worldcup");
			System.out.println("tester---"+KuyunService.getAppKeyJson(appkeyList));
			
			List<KuyunDomain> list = kuyunService.getModuleStatus(KuyunService.getAppKeyJson(appkeyList));
			for (KuyunDomain domain : list) {
				System.out.println(domain.appkey+"======"+domain.status);
			}
			
			Map<String, Boolean> map = KuyunService.getAppKeyMap(list);
			for (String key : map.keySet()) {
				boolean isOpen = map.get(key);
				System.out.println("tester---"+key+":"+isOpen);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
