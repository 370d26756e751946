/*
 * Client for the remote history functions under namespace "res" and controller "History". Every
 * method puts its arguments into a string map, sends it with callFunc under a function name, turns
 * the reply into a string and parses it with fastjson. All exceptions are swallowed, so the
 * boolean methods return false and the query methods return null on any failure. main is a manual
 * run that sets the RestClient session and then makes one paged query.
 */
package com.obbetia.webSDK.webservice.member;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obbetia.webSDK.factory.WebSimpleFactory;
import com.obbetia.webSDK.utils.EntryPointEnum;
import com.obbetia.webSDK.webservice.RestClient;
import com.obbetia.webSDK.webservice.base.BaseService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryService extends BaseService {

	/**
	 * These public static fields are read only when the constructor runs, so changing them affects
	 * instances created afterwards.
	 */
	public static String FUNCION_NAME_SPACE = "res";

	public static String CONTROLLER_NAME = "History";

	public HistoryService() {
		// Without an argument the service uses a built-in default domain.
		super("api.tvos.example", FUNCION_NAME_SPACE, CONTROLLER_NAME);
	}

	public HistoryService(String base_domain) {
		super(base_domain, FUNCION_NAME_SPACE, CONTROLLER_NAME);
	}

	/**
	 * 添加历史记录
	 * 
	 * @param jsonConStr 历史记录
	 * @return 成功：true 失败：false
	 * */
	public boolean addHistory(String jsonConStr) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("jsonConStr", jsonConStr);
		boolean res = false;
		try {
			// If callFunc returns null, toString throws and the catch leaves res false.
			String resultStr = this.callFunc("AddHistory", params).toString();
			System.out.println("AddHistory, result = " + resultStr);
			if (resultStr != null && !resultStr.equals("")) {
				// The reply must be a JSON integer. "3" gives true and "0" gives false.
				// Non-numeric text throws, and a JSON null reply fails when unboxed; both cases
				// are caught and return false.
				Integer data = JSON.parseObject(resultStr, Integer.class);
				res = data > 0? true : false;
			}
		} catch (Exception e) {
		}

		return res;
	}

	/**
	 * 删除指定url的历史记录
	 * */
	public boolean deleteHistory(String url) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("url", url);

		boolean res = false;
		try {
			// Same reply handling as addHistory, only the function name and the url parameter
			// differ.
			String resultStr = this.callFunc("DeleteHistory", params).toString();
			System.out.println("deleteHistory, result = " + resultStr);
			if (resultStr != null && !resultStr.equals("")) {
				Integer data = JSON.parseObject(resultStr, Integer.class);
				res = data > 0? true : false;
			}
		} catch (Exception e) {

		}

		return res;
	}


	/**
	 * 删除type类型的历史记录
	 */
	public boolean clearHistory(String type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);

		boolean res = false;
		try {
			// Calls the DeleteHistoryType function, removing by type instead of by url.
			String resultStr = this.callFunc("DeleteHistoryType", params).toString();
			System.out.println("clearHistory, result = " + resultStr);
			if (resultStr != null && !resultStr.equals("")) {
				Integer data = JSON.parseObject(resultStr, Integer.class);
				res = data > 0? true : false;
			}
		} catch (Exception e) {

		}

		return res;
	}


	/**
	 * 获取type类型历史记录按照天分页
	 * 
	 * @param page_index 分页页码
	 * @param page_size 分页大小
	 * @param per_day_size 每天显示的个数
	 * @return HistoryResultList<HistoryOfDay<HistoryContent>> 历史记录
	 * */
	public HistoryResultList<HistoryOfDay<HistoryContent>> getHistoryByPage(
			String type, int page_index, int page_size, int per_day_size) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		// Numeric arguments are sent as decimal strings, because the parameter map only holds
		// strings.
		params.put("page_index", String.valueOf(page_index));
		params.put("page_size", String.valueOf(page_size));
		params.put("per_day_size", String.valueOf(per_day_size));
		
		HistoryResultList<HistoryOfDay<HistoryContent>> list = null;
		try {
			String resultStrTmp = this.callFunc("GetHistoryList", params).toString();
			System.out.println(resultStrTmp);
			if (resultStrTmp != null && !resultStrTmp.equals("")) {
				// The anonymous TypeReference subclass keeps the full nested generic type, so
				// fastjson builds HistoryOfDay and HistoryContent objects instead of plain maps.
				TypeReference<HistoryResultList<HistoryOfDay<HistoryContent>>> tr = new TypeReference<HistoryResultList<HistoryOfDay<HistoryContent>>>() {
				};
				list = JSON.parseObject(resultStrTmp, tr);
			}
		} catch (Exception e) {
			System.out.println("Exception = " + e.getMessage());
		}
		return list;
	}


	/**
	 * 查询某一天的列表数据
	 */
	public List<HistoryContent> getHistoryByLine(String type, int page_index, int page_size,
	                                             String query_date) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("page_index", String.valueOf(page_index));
		params.put("page_size", String.valueOf(page_size));
		params.put("query_date", query_date);

		List<HistoryContent> resList = null;
		try {
			// Expects the reply to be a JSON array of history entries; a reply of another shape
			// makes parsing fail, and the caught failure leaves null.
			String resultStr = this.callFunc("GetOneDayHistory", params).toString();
			if (resultStr != null && !resultStr.equals("")) {
				TypeReference<List<HistoryContent>> tr = new TypeReference<List<HistoryContent>>() {
				};
				resList = JSON.parseObject(resultStr, tr);
			}
		} catch (Exception e) {
			System.out.println("Exception = " + e.getMessage());
		}

		return resList;
	}


	/**
	 * 查询某一天的列表数据
	 */
	public HistoryOfDay<HistoryContent> getHistoryByLine0(String type, int page_index, int page_size,
	                                                      String query_date) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("page_index", String.valueOf(page_index));
		params.put("page_size", String.valueOf(page_size));
		params.put("query_date", query_date);

		HistoryOfDay<HistoryContent> historyOfDay = null;
		try {
			// Calls the same GetOneDayHistory function as getHistoryByLine but parses the reply as
			// a single HistoryOfDay object; a parse failure is caught and gives null.
			String resultStr = this.callFunc("GetOneDayHistory", params).toString();
			if (resultStr != null && !resultStr.equals("")) {
				TypeReference<HistoryOfDay<HistoryContent>> tr = new TypeReference<HistoryOfDay<HistoryContent>>() {
				};
				historyOfDay = JSON.parseObject(resultStr, tr);
			}
		} catch (Exception e) {
			System.out.println("Exception = " + e.getMessage());
		}

		return historyOfDay;
	}

	/**
	 * 获取所有历史记录（分页）
	 */
	public List<HistoryContent> getAllHistory(String type, int page_index, int page_size) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("page_index", String.valueOf(page_index));
		params.put("page_size", String.valueOf(page_size));
				
		List<HistoryContent> list = null;
		try {
			// Uses the getHistoryRes function with the same type and paging parameters, with no
			// per-day grouping.
			String resultStr = this.callFunc("getHistoryRes", params).toString();
			if (resultStr != null && !resultStr.equals("")) {
				TypeReference<List<HistoryContent>> tr = new TypeReference<List<HistoryContent>>() {
				};
				list = JSON.parseObject(resultStr, tr);
			}
		} catch (Exception e) {
			System.out.println("Exception = " + e.getMessage());
		}

		return list;
	}


	public static void main(String[] args) throws ClassNotFoundException {
		System.out.println("===========start===========");
		
		// The session is static on RestClient and is set before any service call, so the calls run
		// under it.
		RestClient.setSession("SESSION_PLACEHOLDER-forold");

		// 创建实例对象
		WebSimpleFactory factory = WebSimpleFactory.getInstance(EntryPointEnum.skyTvos);
		HistoryService service = factory.createHistoryService();

		// Asks for page 0 with page size 3 and 6 entries per day, for every type (empty type
		// string).
		testPage(service);
		
		System.out.println("=========== end ===========");
	}

	/**
	 * Deletes one url and prints the boolean result.
	 */
	private static void del(HistoryService service, String url) {
		boolean delRes = service.deleteHistory(url);
		System.out.println("delete, result = " + delRes);
	}

	private static void testAll(HistoryService service) {
		List<HistoryContent> list = service.getAllHistory("", 0, 10);
		System.out.println("<<< list = " + list.size());

		HistoryContent hc;
		for (int i = 0; i < list.size(); i++) {
			hc = list.get(i);
			System.out.println(hc.create_time + ", " + hc.history_url);
		}
	}
	
	private void testLine(HistoryService service) {
		List<HistoryContent> line = service.getHistoryByLine("", 0, 10, "2014-04-01");
		if (line != null) {
			System.out.println(line.size());
		}
	}

	private static void testPage(HistoryService service) throws ClassNotFoundException {
		HistoryResultList<HistoryOfDay<HistoryContent>> page = service.getHistoryByPage("", 0, 3, 6);
		// A null result, from a failure or an empty reply, is reported the same way as a total of
		// zero.
		if (page != null && page.total != 0) {
			System.out.println("total = " + page.total);
		} else {
			System.out.println("get result is empty");
		}
	}
}
