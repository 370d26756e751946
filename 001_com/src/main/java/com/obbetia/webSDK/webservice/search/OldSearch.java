/*
 * Calls the Search controller in the aggregation namespace. getFirstchars sends the keyword and
 * the paging values as string parameters to GetFirstchars, then parses the reply into a ResultList
 * of suggestion rows.
 */
package com.obbetia.webSDK.webservice.search;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.TypeReference;
import com.obbetia.webSDK.utils.SkyJSONUtil;
import com.obbetia.webSDK.webservice.base.BaseService;
import com.obbetia.webSDK.webservice.base.ResultList;

/**
 * 功能：搜索服务（aggregation/Search）：关键字联想
 */
public class OldSearch<T> extends BaseService {

	/**
	 * These names are read when a service is constructed, so reassigning them affects only
	 * services built afterwards.
	 */
	public static String FUNCION_NAME_SPACE = "aggregation";
	public static String CONTROLLER_NAME = "Search";

	private Class<T> entityClass;

	public OldSearch(String host, Class<T> _class) {
		super(host, FUNCION_NAME_SPACE, CONTROLLER_NAME);
		entityClass = _class;
	}

	/**
	 * @return titles that start with, or sound like, the keyword; null when the call fails
	 */
	public ResultList<SearchFirstcharsList> getFirstchars(String keyword, int page, int pageSize) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("keyword", keyword);
		// Numbers are sent as text, and the page size goes under the key pagesize.
		param.put("page", String.valueOf(page));
		param.put("pagesize", String.valueOf(pageSize));
		String response = this.callFunc("GetFirstchars", param).toString();
		// Only a non-empty reply is parsed; an empty reply gives null.
		if (response == null || response.length() == 0) {
			return null;
		}
		// The anonymous TypeReference subclass keeps the generic type, so fastjson knows the
		// list's item type.
		return SkyJSONUtil.getInstance().parseObject(response, new TypeReference<ResultList<SearchFirstcharsList>>() {});
	}
}
