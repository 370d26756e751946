/*
 * Client wrapper for the app-store web service: each public method packs its arguments into a
 * string-to-string map, names a server function and hands both to the inherited callFunc. The
 * reply becomes domain objects in one of two ways. Either its text is reparsed through SkyJSONUtil
 * with a TypeReference, or the result object's own toList, toObject or toResultList converter is
 * used. The class keeps no instance fields; all connection state lives in the superclass, set up
 * by the constructor.
 */
package com.obbetia.webSDK.webservice.appstore;

import com.alibaba.fastjson.TypeReference;
import com.obbetia.webSDK.utils.SkyJSONUtil;
import com.obbetia.webSDK.webservice.base.BaseService;
import com.obbetia.webSDK.webservice.base.ResultList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppStoreService extends BaseService
{

	/**
	 * Sort direction, sent as its constant name, so DESC goes over the wire as the text DESC.
	 */
	public static enum sord
	{
		DESC, ASC
	};

	/**
	 * Each constant's name is sent verbatim as the orderByField value, for example
	 * product_download_num.
	 */
	public static enum orderByField
	{
		product_score, product_download_num, sequence, product_add_time
	};
	
	/**
	 * These are public and not final, but reassigning them only reaches services built afterwards,
	 * because the constructor passes their current values up.
	 */
	public static String FUNCION_NAME_SPACE = "appstore";
	public static String CONTROLLER_NAME = "AppStore";

	public AppStoreService(String domain)
	{
		super(domain, FUNCION_NAME_SPACE, CONTROLLER_NAME);
	}

	/**
	 * @param type_id
	 *            类别ID
	 * @param field
	 *            排序字段，取值为product_score,product_download_num,sequence,product_add_time
	 * @param order
	 *            排序方式，取值为desc,asc
	 * 
	 * @param page
	 *            页码
	 * 
	 * @param pagesize
	 *            每页的数据量
	 * 
	 * @return 应用商店应用列表
	 * @throws Exception
	 */
	public ResultList<AppStoreDomain> listApp(String type_id, orderByField field, sord order, int page, int pagesize) throws Exception
	{

		// String.valueOf turns a null type_id, field or order into the text null rather than
		// failing; page 2 with pagesize 20 go out as the texts 2 and 20.
		Map<String, String> prp = new HashMap<String, String>();
		prp.put("productTypeId", String.valueOf(type_id));
		prp.put("orderByField", String.valueOf(field));
		prp.put("sord", String.valueOf(order));
		prp.put("page", String.valueOf(page));
		prp.put("pagesize", String.valueOf(pagesize));

		// The reply is turned into text and reparsed because the target type is generic; the
		// anonymous TypeReference subclass keeps ResultList<AppStoreDomain> visible at run time,
		// so the elements are built as AppStoreDomain.
		String json = callFunc("listApp", prp).toString();

		return SkyJSONUtil.getInstance().parseObject(json, new TypeReference<ResultList<AppStoreDomain>>()
		{
		});
	}
	
	/**
	 * 热门应用列表数据
	 * @param key
	 * @param startPos 分页的开始处（值得多少个之前）
	 * @param len
	 * @return
	 * @throws Exception
	 */
	public ResultList<HotAppDomain> getHotAppList(String key,int startPos,int len) throws Exception
	{
		Map<String, String> prp = new HashMap<String, String>();
		prp.put("key", String.valueOf(key));
		// The server key is lowercase startpos; startPos is the offset and len the count, so 20
		// and 10 ask for up to ten items after the first twenty.
		prp.put("startpos", String.valueOf(startPos));
		prp.put("len", String.valueOf(len));

		String json2 = callFunc("HotApp", prp).toString();
		return SkyJSONUtil.getInstance().parseObject(json2, new TypeReference<ResultList<HotAppDomain>>()
		{ });
	}
	
	/**
	 * 
	 * @param Product_ID
	 *            应用商品ID
	 * @param score
	 *            打分数值
	 * @return
	 */
	public List<AppStoreDomain> setAppScore(int Product_ID, int score) throws Exception
	{

		Map<String, String> prp = new HashMap<String, String>();
		// The product id goes out under the key appid, and the reply is read as a list rather than
		// a single record.
		prp.put("appid", String.valueOf(Product_ID));
		prp.put("score", String.valueOf(score));

		return callFunc("setAppScore", prp).toList(AppStoreDomain.class);
	}

	/**
	 * 
	 * @param appname
	 *            查询关键字
	 * @param field
	 *            排序字段,取值为product_score,product_download_num,sequence,product_add_time
	 * @param order
	 *            排序方式,取值为desc,asc
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public ResultList<AppStoreDomain> listSearchApp(String appname, orderByField field, sord order, int page, int pagesize) throws Exception
	{

		Map<String, String> prp = new HashMap<String, String>();
		// Unlike listApp, appname is stored without String.valueOf, so a null keyword stays null
		// in the map.
		prp.put("appname", appname);
		prp.put("orderByField", String.valueOf(field));
		prp.put("sord", String.valueOf(order));
		prp.put("page", String.valueOf(page));
		prp.put("pagesize", String.valueOf(pagesize));

		String json = callFunc("listSearchApp", prp).toString();

		return SkyJSONUtil.getInstance().parseObject(json, new TypeReference<ResultList<AppStoreDomain>>()
		{
		});
	}

	/**
	 * 获取应用商店类别
	 * @return
	 * @throws Exception
	 */
	public List<CategoryDomain> listCategory() throws Exception
	{
		// An empty map is passed, so the call carries no arguments of its own.
		return callFunc("listCategory", new HashMap<String, String>()).toList(CategoryDomain.class);
	}
	
	/**
	 * 查询应用详情
	 * @param condition
	 * @return
	 * @throws Exception
	 */
	public AppStoreDomain showAppDetail(String condition) throws Exception
	{
		Map<String, String> prp = new HashMap<String, String>();
		// The StringBuilder only copies the text; as with valueOf, a null condition is sent as the
		// text null.
		prp.put("Product_ID", new StringBuilder(String.valueOf(condition)).toString());
		return callFunc("showDetail", prp).toObject(AppStoreDomain.class);
	}
	
	/**
	 * 查询应用详情
	 * @param packagename
	 * @return AppStoreDomain
	 * @throws Exception
	 */
	public AppStoreDomain showAppDetailByPackageName(String packagename) throws Exception
	{
		Map<String, String> prp = new HashMap<String, String>();
		prp.put("packageName", packagename);
		// Fetches the same kind of record by package name, but through a different server
		// function, showDetailByCondition.
		return callFunc("showDetailByCondition", prp).toObject(AppStoreDomain.class);
	}
	
	public AppStoreDomain getAppstoreFace() throws Exception
	{
		return callFunc("GetAppstoreFace", new HashMap<String, String>()).toObject(AppStoreDomain.class);
	}
	
	/**
	 * 应用更新
	 * @param updateinfo 格式如下：
	 *   [
     *       { "bag_name": "obbetia.sampleapp01", "version_id": "123", "product_id": "1234"},
     *       { "bag_name": "obbetia.sampleapp02",  "version_id": "456", "product_id": "5678"}
     *    ]
	 * @return 
	 * @throws Exception
	 */
	public List<AppStoreDomain> getAppUpgrade(String updateinfo) throws Exception
	{
		Map<String, String> prp = new HashMap<String, String>();
		// The JSON array text is sent unchanged under the single key upgrade; its shape is not
		// checked here.
		prp.put("upgrade", updateinfo);
		return callFunc("GetAppUpgrade", prp).toList(AppStoreDomain.class);
	}
	
	public ResultList<HotAppDomain> getRelatedApp(String product_id, int startpos, int len) throws Exception
	{
		Map<String, String> prp = new HashMap<String, String>();
		prp.put("product_id", String.valueOf(product_id));
		prp.put("startpos", String.valueOf(startpos));
		prp.put("len", String.valueOf(len));
		
		// toResultList fills the paging fields. className is then set, and getObjects is called so
		// the elements are re-created as HotAppDomain; the converted list is stored back in
		// result. If the reply had no items, getObjects returns null and result becomes null.
		ResultList<HotAppDomain> restultlist = callFunc("GetRelatedApp", prp).toResultList(HotAppDomain.class);
		restultlist.className = HotAppDomain.class.getName();
		restultlist.result = restultlist.getObjects();
		return restultlist;
	}
}
