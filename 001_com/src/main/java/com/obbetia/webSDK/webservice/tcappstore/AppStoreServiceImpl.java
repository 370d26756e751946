/*
 * Client for a remote app store, covering app lists, details, search, updates, collection reports,
 * ads, themes, a game center and a general platform. Every call builds a string map whose ctype
 * entry comes from the nested enum, then adds its own fields. The first group sends through the
 * inherited xcallFunc, passes the result to throwNetError, and turns any parse failure into
 * AppStoreException with DATAERROR. The game-center and general groups instead post through a
 * fresh XSHttpClient to fixed URLs, check that "ret" equals "0", and return null or an empty
 * object on failure. Overloads without extra delegate with an empty string, and no mutable state
 * is shared beyond the two static names.
 */
package com.obbetia.webSDK.webservice.tcappstore;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obbetia.webSDK.utils.EntryPointEnum;
import com.obbetia.webSDK.utils.SkyJSONUtil;
import com.obbetia.webSDK.webservice.RestCallResult;
import com.obbetia.webSDK.webservice.XRestClient;
import com.obbetia.webSDK.webservice.XSHttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppStoreServiceImpl extends XRestClient implements AppstoreService{

	/**
	 * Both names are passed to the inherited client by the constructor. They are public, static
	 * and not final, so reassigning either one changes what every instance built afterwards is
	 * bound to.
	 */
	public static String FUNCION_NAME_SPACE = "appstore";
	public static String CONTROLLER_NAME = "AppStore";
		
	/**
	 * host goes to XRestClient together with the two static names. Only the xcallFunc-based
	 * methods use that base client; the game-center and general sections post to their own fixed
	 * URLs.
	 */
	public AppStoreServiceImpl(String host) {
		super(host, FUNCION_NAME_SPACE, CONTROLLER_NAME);
	}
	
	/**
	 * Each constant carries the action string sent as the ctype parameter. The wire value does not
	 * always match the constant name: DETAILSPACKAGE sends "detailsbypkname", ZONEINFO sends
	 * "zonelist", STATNUM sends "appcount" and GAMETYPE sends "apptype". Renaming a constant
	 * leaves requests unchanged, but editing a string changes what the server receives.
	 */
	enum method{
		
		INDEX("index"), 						//获取首页数据
		CLASS("class"), 						//获取应用分类
		CLASSLIST("classlist"), 				//获取某个应用分类下的应用列表
		DETAILS("details"),	 					//获取详情
		DETAILSPACKAGE("detailsbypkname"), 		//根据包名称获取详情
		DOWNLOAD("download"), 					//下载接口
		RELEVANTLIST("relevantlist"), 			//获取相关应用列表
		VERSION("version"), 					//检测应用版本更新
		SEARCH("search"), 						//搜索接口
		SEARCHFB("searchfb"), 					//搜索反馈
		SEARCHRK("searchrk"), 					//获取搜索排行
		COLLECTION("collection"), 				//应用采集
		TOPICCOUNT("topiccount"),
		ADINFO("adinfo"),
		APPTHEME("apptheme"),
		APPTHEME_ITEM("appthemeitem"),
		STOREAPKINFO("storeapkinfo"),
		ZONEINFO("zonelist"),
		SOFILE("sofile"),
		STATNUM("appcount"),
		GAMEINDEX("gameIndex"),
		GAMELIST("gamelist"),
		GAMEDETAIL("gameDetail"),
		SEARCHGAMES("searchGamesByPinyin"),
		GAMETYPE("apptype"),
		POPULARGAMES("popularOnSearch"),
		INDEXAD("indexAd"),
		GAMESINCLASS("gamesInClass"),
		GAMETYPELIST("appTypeList"),
		GENERALINDEX("generalIndex"),
		GENERALAPPS("applist"),
		GERENALINDEXAD("gerenalAd");
		
		
		private final String action;
		
		private method(String action) {
		    this.action=action;
		  }

		public String action() {
		    return action;
		  }
		
	};
	
	/**
	 * The overloads without extra pass an empty string, so both forms send the same keys, with
	 * extra present but blank.
	 */
	@Override
	public List<AppStoreCategory> getAppCategory() throws AppStoreException{
		return getAppCategory("");
	}

	@Override
	public List<AppStoreCategory> getAppCategory(String extra) throws AppStoreException {
		// Steps shared by the xcallFunc methods: fill the map, call, then run throwNetError before
		// any parsing. This order makes network failure codes surface as their own error kinds
		// instead of being reported as DATAERROR.
		HashMap<String, String> queryParams = new HashMap<String, String>();
	    queryParams.put("ctype", String.valueOf(method.CLASS.action()));
	    queryParams.put("extra", String.valueOf(extra));

	    // The first argument is a function name handed to the base client along with the map.
	    // Several methods share a name: both getAppDetail forms use "getAppDetail", and both
	    // searchApp forms use "searchApp".
	    RestCallResult retResult=xcallFunc("getAppStoreCategory", queryParams);
	    throwNetError(retResult);

	    // The reply text is parsed into a fastjson object. Its "data" member is then turned back
	    // into text and parsed as a category list. A missing "data" makes data.toString() throw,
	    // and the catch reports that, along with any cast or parse failure, as DATAERROR.
	    try {
			String json=retResult.toString();
			// The empty object is replaced on the next line, so only the parsed result is used. A
			// reply whose top level is not a JSON object fails the cast and ends as DATAERROR.
			JSONObject retJsonObject=new JSONObject();
			retJsonObject=(JSONObject) JSONObject.parse(json);
			
			Object data=retJsonObject.get("data");
			
	    	return SkyJSONUtil.getInstance().parseArray(data.toString(), AppStoreCategory.class);
		} catch (Exception e) {
			
			throw new AppStoreException(AppStoreErrEnum.DATAERROR);
		}
	}


	@Override
	public AppStoreBeanList getAppList(String classid, int pageIndex,
			int pageCount) throws AppStoreException {
		return getAppList(classid,pageIndex, pageCount, "");
	}

	@Override
	public AppStoreBeanList getAppList(String classid, int pageIndex,
			int pageCount, String extra) throws AppStoreException {
		// String.valueOf turns a null classid or extra into the text "null" rather than leaving
		// the key out of the map.
		HashMap<String, String> queryParams = new HashMap<String, String>();
	    queryParams.put("ctype", String.valueOf(method.CLASSLIST.action()));
	    queryParams.put("classid", String.valueOf(classid));
	    queryParams.put("pageindex", String.valueOf(pageIndex));
	    queryParams.put("pagecount", String.valueOf(pageCount));
	    queryParams.put("extra", String.valueOf(extra));
	    
	    RestCallResult retResult=xcallFunc("getAppList", queryParams);
	    throwNetError(retResult);

	    try {
			String json=retResult.toString();
			JSONObject retJsonObject=new JSONObject();
			retJsonObject=(JSONObject) JSONObject.parse(json);
			
	    	// Unlike the list methods, the whole reply object is mapped onto AppStoreBeanList.
	    	// Paging fields and items must therefore sit at the top level of the response, not
	    	// under "data".
	    	return SkyJSONUtil.getInstance().parseObject(retJsonObject.toString(), AppStoreBeanList.class);
		} catch (Exception e) {
			throw new AppStoreException(AppStoreErrEnum.DATAERROR);
		}
	}

	@Override
	public AppDetailData getAppDetail(int appid, String versionCode) throws AppStoreException {
		return getAppDetail(appid, versionCode,"");
	}

	@Override
	public AppDetailData getAppDetail(int appid, String versionCode,
			String extra) throws AppStoreException {
		HashMap<String, String> queryParams = new HashMap<String, String>();
	    queryParams.put("ctype", String.valueOf(method.DETAILS.action()));
	    queryParams.put("appid", String.valueOf(appid));
	    queryParams.put("versionCode", String.valueOf(versionCode));
	    queryParams.put("extra", String.valueOf(extra));
	    
	    RestCallResult retResult=xcallFunc("getAppDetail", queryParams);
	    throwNetError(retResult);

	    try {
			String json=retResult.toString();
			JSONObject retJsonObject=new JSONObject();
			retJsonObject=(JSONObject) JSONObject.parse(json);
			
			// This reply is read from "details", not "data". A missing "details" throws on
			// toString and is reported as DATAERROR.
			Object details=retJsonObject.get("details");

	    	return SkyJSONUtil.getInstance().parseObject(details.toString(),AppDetailData.class);
		} catch (Exception e) {
			throw new AppStoreException(AppStoreErrEnum.DATAERROR);
		}
	}

	@Override
	public List<AppDetailData> getAppDetail(String[] packageNames)
			throws AppStoreException {
		HashMap<String, String> queryParams = new HashMap<String, String>();
	    queryParams.put("ctype", String.valueOf(method.DETAILSPACKAGE.action()));
	    
	    // Joins the names with commas and no trailing separator. For example, {"a","b","c"} gives
	    // "a,b,c", one name is sent unchanged, and an empty array sends an empty string. A null
	    // array throws NullPointerException before any request is made.
	    String packagenames="";
	    for(int i=0;i<packageNames.length;i++){
	    	String packageName=packageNames[i];
	    	if(i!=0){
	    		packagenames+=",";
	    	}
	    	packagenames+=packageName;
	    }
	    
	    // This form sends only ctype and packagename, with no extra key.
	    queryParams.put("packagename", packagenames);

	    RestCallResult retResult=xcallFunc("getAppDetail", queryParams);
	    throwNetError(retResult);

	    try {
			String json=retResult.toString();
			JSONObject retJsonObject=new JSONObject();
			retJsonObject=(JSONObject) JSONObject.parse(json);
			
			Object data=retJsonObject.get("data");
	    	return SkyJSONUtil.getInstance().parseArray(data.toString(),AppDetailData.class);
		} catch (Exception e) {
			throw new AppStoreException(AppStoreErrEnum.DATAERROR);
		}

	}

	@Override
	public String getDownAddress(int appid, String count)
			throws AppStoreException {
		return getDownAddress(appid, count, "");
	}

	@Override
	public String getDownAddress(int appid, String count, String extra)
			throws AppStoreException {
		HashMap<String, String> queryParams = new HashMap<String, String>();
	    queryParams.put("ctype", String.valueOf(method.DOWNLOAD.action()));
	    queryParams.put("appid", String.valueOf(appid));
	    queryParams.put("acount", String.valueOf(count));
	    queryParams.put("extra", String.valueOf(extra));
	    
	    RestCallResult retResult=xcallFunc("getDownAddress", queryParams);
	    throwNetError(retResult);

	    try {
			String json=retResult.toString();
			JSONObject retJsonObject=new JSONObject();
			retJsonObject=(JSONObject) JSONObject.parse(json);
			// The cast expects "download" to be a JSON string. A numeric value throws
			// ClassCastException, reported as DATAERROR, while a missing key simply returns null.
			String download=(String) retJsonObject.get("download");

	    	return download;
		} catch (Exception e) {
			throw new AppStoreException(AppStoreErrEnum.DATAERROR);
		}

	}
	
	@Override
	public List<AppStoreUpdateBean> getUpdateInfos(
			List<AppStoreUpdateBean> updateBeans) throws AppStoreException {
		// Passes null as extra, and String.valueOf on a null String yields "null". This overload
		// therefore sends the text "null" as extra, while the other one-argument forms in this
		// class send an empty value.
		return getUpdateInfos(updateBeans, null);
	}

	@Override
	public List<AppStoreUpdateBean> getUpdateInfos(
			List<AppStoreUpdateBean> updateBeans, String extra)
			throws AppStoreException {
	
		// Builds the postdata array by hand with single-quoted keys and values, in list order. One
		// bean with version 5 and packagename p gives [{'version':'5','packagename':'p'}]. Two
		// beans are joined by a comma. An empty list gives "[]". A null list throws
		// NullPointerException before any request.
		int size=updateBeans.size();
		
		String versioninfo="[";
		
		for(int i=0;i<size;i++){
			versioninfo+="{";
			versioninfo+="'version':'"+updateBeans.get(i).version+"'";
			versioninfo+=",";
			
			versioninfo+="'packagename':'"+updateBeans.get(i).packagename+"'";
			
			
			versioninfo+="}";
			
			if(i!=(size-1)){
				versioninfo+=",";		
			}
		}
		versioninfo+="]";
		
		HashMap<String, String> queryParams = new HashMap<String, String>();
	    queryParams.put("ctype", String.valueOf(method.VERSION.action()));
	    queryParams.put("postdata", String.valueOf(versioninfo));
	    queryParams.put("extra", String.valueOf(extra));
	    
	    RestCallResult retResult=xcallFunc("getUpdateInfos", queryParams);
	    throwNetError(retResult);
	    try {
			String json=retResult.toString();
			JSONObject retJsonObject=new JSONObject();
			retJsonObject=(JSONObject) JSONObject.parse(json);
			
			// The update list is read from "versionlist", and each entry is mapped back onto
			// AppStoreUpdateBean.
			Object versionlist=retJsonObject.get("versionlist");

	    	return SkyJSONUtil.getInstance().parseArray(versionlist.toString(),AppStoreUpdateBean.class);
		} catch (Exception e) {
			throw new AppStoreException(AppStoreErrEnum.DATAERROR);
		}

	}

	@Override
	public Map<String,Object> searchApp(String wd, int max) throws AppStoreException {
		return searchApp(wd, max, "");
	}

	@Override
	public Map<String,Object> searchApp(String wd, int max, String extra)
			throws AppStoreException {
		// The keyword is URL-encoded as UTF-8 before it is put in the map. For example, "a b"
		// becomes "a+b", and a null keyword is first turned into the text "null" and then encoded.
		// An encoding failure throws UNSURPORTEDENCODING before any request.
		String wdUTF8Encode;

		try {
			wdUTF8Encode = URLEncoder.encode(String.valueOf(wd),"utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new AppStoreException(AppStoreErrEnum.UNSURPORTEDENCODING);
		}

		HashMap<String, String> queryParams = new HashMap<String, String>();
	    queryParams.put("ctype", String.valueOf(method.SEARCH.action()));
	    queryParams.put("wd", String.valueOf(wdUTF8Encode));
	    // This form sends type "1" together with max. The paged form below sends type "2" with
	    // pageindex and pagecount under the same SEARCH ctype.
	    queryParams.put("type", String.valueOf("1"));
	    queryParams.put("max", String.valueOf(max));
	    queryParams.put("extra", String.valueOf(extra));
	    
	    RestCallResult retResult=xcallFunc("searchApp", queryParams);
	    throwNetError(retResult);
	    try {
			String json=retResult.toString();
			JSONObject retJsonObject=new JSONObject();
			retJsonObject=(JSONObject) JSONObject.parse(json);
			
			Object list=retJsonObject.get("list");
		
			// The result map has two keys. "list" holds the parsed List of AppStoreBean. "count"
			// holds whatever raw object the parser produced for count, without conversion, so
			// callers must cast it themselves.
			Map<String,Object> resultMap=new HashMap<String, Object>();
			resultMap.put("list", SkyJSONUtil.getInstance().parseArray(list.toString(), AppStoreBean.class));
			resultMap.put("count", (Object)retJsonObject.get("count"));
	    	return resultMap;
		} catch (Exception e) {
			throw new AppStoreException(AppStoreErrEnum.DATAERROR);
		}
		
	}

	@Override
	public Map<String,Object> searchApp(String wd, int pageindex, int pageCount)
			throws AppStoreException {
		return searchApp(wd, pageindex, pageCount,"");
	}

	@Override
	public Map<String,Object> searchApp(String wd, int pageindex, int pageCount,
			String extra) throws AppStoreException {
		String wdUTF8Encode;

		try {
			// Same encoding step as the max-limited search, with the same failure mapping to
			// UNSURPORTEDENCODING.
			wdUTF8Encode = URLEncoder.encode(String.valueOf(wd),"utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new AppStoreException(AppStoreErrEnum.UNSURPORTEDENCODING);
		}

		HashMap<String, String> queryParams = new HashMap<String, String>();
	    queryParams.put("ctype", String.valueOf(method.SEARCH.action()));
	    queryParams.put("wd", String.valueOf(wdUTF8Encode));
	    queryParams.put("type", String.valueOf("2"));
	    queryParams.put("pageindex", String.valueOf(pageindex));
	    queryParams.put("pagecount", String.valueOf(pageCount));
	    queryParams.put("extra", String.valueOf(extra));
	    
	    
	    RestCallResult retResult=xcallFunc("searchApp", queryParams);
	    throwNetError(retResult);
	    try {
			String json=retResult.toString();
			JSONObject retJsonObject=new JSONObject();
			retJsonObject=(JSONObject) JSONObject.parse(json);
			
			Object list=retJsonObject.get("list");
			
			Map<String,Object> resultMap=new HashMap<String, Object>();
			resultMap.put("list", SkyJSONUtil.getInstance().parseArray(list.toString(), AppStoreBean.class));
			resultMap.put("count", (Object)retJsonObject.get("count"));
	    	return resultMap;

		} catch (Exception e) {
			throw new AppStoreException(AppStoreErrEnum.DATAERROR);
		}
		
	}

	@Override
	public boolean CollectAppInfos(List<AppStoreCollectInfos> collectInfos)
			throws AppStoreException {
		return CollectAppInfos(collectInfos, "");
	}

	@Override
	public boolean CollectAppInfos(List<AppStoreCollectInfos> collectInfos,
			String extra) throws AppStoreException {
		// Each collect entry becomes a JSON object with packagename, formatted time, msg and
		// msgtype. The array is then sent as one postdata string.
		int size=collectInfos.size();
		JSONArray postDataArray= new JSONArray();

		for(int i=0;i<size;i++){

			JSONObject infoJObject=new JSONObject();

			infoJObject.put("packagename", collectInfos.get(i).packagename);
			
			// A new formatter is created for each entry and kept local, so no formatter state is
			// shared between calls or threads. The pattern gives year-month-day, then 24-hour time
			// to the second.
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
			String timeStamp = sdf.format(collectInfos.get(i).time);		
			infoJObject.put("time", timeStamp);
			
			infoJObject.put("msg", collectInfos.get(i).msg);
			// msgtype is turned into text by string concatenation, so a numeric value of 3 is sent
			// as "3".
			infoJObject.put("msgtype",new String(""+collectInfos.get(i).msgtype));
			
			postDataArray.add(infoJObject);
			
		}		
		
	    
		HashMap<String, String> queryParams = new HashMap<String, String>();
	    queryParams.put("ctype", String.valueOf(method.COLLECTION.action()));
	    queryParams.put("postdata", String.valueOf(postDataArray.toJSONString()));
	    queryParams.put("extra", String.valueOf(extra));
	    
	    RestCallResult retResult=xcallFunc("CollectAppInfos", queryParams);
	    throwNetError(retResult);
	    try {
			String json=retResult.toString();
			JSONObject retJsonObject=new JSONObject();
			retJsonObject=(JSONObject) JSONObject.parse(json);
			
			// Success means "ret" is the JSON string "0". A numeric ret fails the String cast, and
			// a missing ret makes equals throw; both are reported as DATAERROR rather than
			// returning false.
			String ret=(String) retJsonObject.get("ret");
			
	    	return (ret.equals("0"));

		} catch (Exception e) {
			throw new AppStoreException(AppStoreErrEnum.DATAERROR);
		}
		
	}

	@Override
	public List<AppMainPageData> getMainPageData() throws AppStoreException {
		return getMainPageData("");
	}

	@Override
	public List<AppMainPageData> getMainPageData(String extra)
			throws AppStoreException {
		HashMap<String, String> queryParams = new HashMap<String, String>();
	    queryParams.put("ctype", String.valueOf(method.INDEX.action()));
	    queryParams.put("extra", String.valueOf(extra));
	    
	    RestCallResult retResult=xcallFunc("getMainPageData", queryParams);
	    throwNetError(retResult);
	    try {
			String json=retResult.toString();
			JSONObject retJsonObject=new JSONObject();
			retJsonObject=(JSONObject) JSONObject.parse(json);
			
			Object data=retJsonObject.get("data");

	    	return SkyJSONUtil.getInstance().parseArray(data.toString(), AppMainPageData.class);

		} catch (Exception e) {
			throw new AppStoreException(AppStoreErrEnum.DATAERROR);
		}
		
	}

	/**
	 * Maps the base client's error codes to exceptions: 600 and 800 both become SOCKETOUTTIMR, and
	 * 700 becomes OTHERNETERROR. Any other code returns normally, and the caller goes on to parse
	 * the reply. It must run before parsing in each method.
	 */
	private void throwNetError(RestCallResult retResult) throws AppStoreException{
		
		if(retResult.getErrorCode()==600){
			throw new AppStoreException(AppStoreErrEnum.SOCKETOUTTIMR);
		}
		
		if(retResult.getErrorCode()==800){
			throw new AppStoreException(AppStoreErrEnum.SOCKETOUTTIMR);
		}
		
		if(retResult.getErrorCode()==700){
			throw new AppStoreException(AppStoreErrEnum.OTHERNETERROR);
		}	
		
		return ;
	}

	@Override
	public int getCategoryCnt(String topicid) throws AppStoreException {
		return getCategoryCnt(topicid, "");
	}

	@Override
	public int getCategoryCnt(String topicid, String extra)
			throws AppStoreException {
		
	    
		HashMap<String, String> queryParams = new HashMap<String, String>();
	    queryParams.put("ctype", String.valueOf(method.TOPICCOUNT.action()));
	    queryParams.put("topicid", String.valueOf(topicid));
	    queryParams.put("extra", String.valueOf(extra));
	    
	    RestCallResult retResult=xcallFunc("getCategoryCnt", queryParams);
	    throwNetError(retResult);
	    try {
			String json=retResult.toString();
			JSONObject retJsonObject=new JSONObject();
			retJsonObject=(JSONObject) JSONObject.parse(json);
			
			// count must arrive as a JSON string. For example, "12" returns 12. A numeric JSON
			// count fails the cast and non-digit text fails parseInt, and both are reported as
			// DATAERROR.
			String data=(String) retJsonObject.get("count");

	    	return Integer.parseInt(data);

		} catch (Exception e) {
			throw new AppStoreException(AppStoreErrEnum.DATAERROR);
		}
	}

	@Override
	public List<AppStoreBean> getSearchRanking() throws AppStoreException {
		return getSearchRanking("");
	};
	
	@Override
	public List<AppStoreBean> getSearchRanking(String extra) throws AppStoreException {
		HashMap<String, String> queryParams = new HashMap<String, String>();
	    queryParams.put("ctype", String.valueOf(method.SEARCHRK.action()));
	    queryParams.put("extra", String.valueOf(extra));
	    
	    RestCallResult retResult=xcallFunc("getSearchRanking", queryParams);
	    throwNetError(retResult);
	    try {
			String json=retResult.toString();
			JSONObject retJsonObject=new JSONObject();
			retJsonObject=(JSONObject) JSONObject.parse(json);
			
			Object data=retJsonObject.get("data");
	    	return SkyJSONUtil.getInstance().parseArray(data.toString(), AppStoreBean.class);
		} catch (Exception e) {
			throw new AppStoreException(AppStoreErrEnum.DATAERROR);
		}
	}
	
	@Override
	public Boolean setSearchNumByAppId(Integer appId) throws AppStoreException {
		HashMap<String, String> queryParams = new HashMap<String, String>();
	    queryParams.put("ctype", String.valueOf(method.SEARCHFB.action()));
	    // appId.toString() runs outside the try, so a null appId throws NullPointerException
	    // directly instead of AppStoreException.
	    queryParams.put("appid", appId.toString());
	    
	    RestCallResult retResult=xcallFunc("setSearchNumByAppId", queryParams);
	    throwNetError(retResult);
	    
	    try {
			String json=retResult.toString();
			JSONObject retJsonObject=new JSONObject();
			retJsonObject=(JSONObject) JSONObject.parse(json);
			
			// data is compared with the string "0". A numeric 0 in the reply therefore returns
			// false rather than throwing, while a missing ret throws NullPointerException, which
			// is reported as DATAERROR.
			Object data=retJsonObject.get("ret");
	    	return (data.equals("0"));
		} catch (Exception e) {
			throw new AppStoreException(AppStoreErrEnum.DATAERROR);
		}
	};

	@Override
	public String getStartBgUrl() throws AppStoreException{
		HashMap<String, String> queryParams = new HashMap<String, String>();
	    queryParams.put("ctype", String.valueOf(method.ADINFO.action()));
	    // Same ADINFO ctype as getDesktopWall. Only the adpos value differs, "2" here and "1"
	    // there.
	    queryParams.put("adpos", "2");
	    
	    RestCallResult retResult=xcallFunc("getStartBgUrl", queryParams);
	    throwNetError(retResult);
	    
	    try {
			String json=retResult.toString();
			JSONObject retJsonObject=new JSONObject();
			retJsonObject=(JSONObject) JSONObject.parse(json);
			
			// adurl is read only when ret is "0". Any other ret value returns null without an
			// error, so callers must check for null.
			String data=retJsonObject.get("ret").equals("0")?retJsonObject.getString("adurl"):null;
			return data;
		} catch (Exception e) {
			throw new AppStoreException(AppStoreErrEnum.DATAERROR);
		}
	}

	@Override
	public List<AppAdInfo> getDesktopWall() throws AppStoreException{
		HashMap<String, String> queryParams = new HashMap<String, String>();
	    queryParams.put("ctype", String.valueOf(method.ADINFO.action()));
	    queryParams.put("adpos", "1");
	    
	    // The function name passed here is "adinfo", not the method name.
	    RestCallResult retResult=xcallFunc("adinfo", queryParams);
	    throwNetError(retResult);
	    
	    try {
			String json=retResult.toString();
			JSONObject retJsonObject=new JSONObject();
			retJsonObject=(JSONObject) JSONObject.parse(json);
			
			// The ad list is parsed from "data" only when ret is "0"; otherwise the method returns
			// null.
			List<AppAdInfo> dataList=retJsonObject.get("ret").equals("0")?SkyJSONUtil.getInstance().parseArray(retJsonObject.getString("data"),AppAdInfo.class):null;
			return dataList;
		} catch (Exception e) {
			throw new AppStoreException(AppStoreErrEnum.DATAERROR);
		}
	}



	@Override
	public List<AppThemeBean> getAppThemes() throws AppStoreException {
		HashMap<String, String> queryParams = new HashMap<String, String>();
	    queryParams.put("ctype", String.valueOf(method.APPTHEME.action()));
	    
	    RestCallResult retResult=xcallFunc("getAppThemes", queryParams);
	    throwNetError(retResult);
	    
	    try {
			String json=retResult.toString();
			JSONObject retJsonObject=new JSONObject();
			retJsonObject=(JSONObject) JSONObject.parse(json);
			
			// Same guard: themes come from "data" when ret is "0", and the method returns null
			// otherwise.
			List<AppThemeBean> dataList=retJsonObject.get("ret").equals("0")?SkyJSONUtil.getInstance().parseArray(retJsonObject.getString("data"),AppThemeBean.class):null;
			return dataList;
		} catch (Exception e) {
			throw new AppStoreException(AppStoreErrEnum.DATAERROR);
		}
	}

	@Override
	public List<AppStoreBean> getAppThemesItem(Integer theme_id)
			throws AppStoreException {
		HashMap<String, String> queryParams = new HashMap<String, String>();
	    queryParams.put("ctype", String.valueOf(method.APPTHEME_ITEM.action()));
	    // A null theme_id is sent as the text "null" through String.valueOf.
	    queryParams.put("themeId", String.valueOf(theme_id));
	    
	    
	    RestCallResult retResult=xcallFunc("getAppThemesItem", queryParams);
	    throwNetError(retResult);
	    try {
			String json=retResult.toString();
			JSONObject retJsonObject=new JSONObject();
			retJsonObject=(JSONObject) JSONObject.parse(json);

			Object data=retJsonObject.get("data");
			
	    	return SkyJSONUtil.getInstance().parseArray(data.toString(), AppStoreBean.class);
		} catch (Exception e) {
			throw new AppStoreException(AppStoreErrEnum.DATAERROR);
		}
	}

	@Override
	public StoreApkInfo getStoreApkInfo(String device) throws AppStoreException{
		return this.getStoreApkInfo("",device);
	}

	@Override
	public StoreApkInfo getStoreApkInfo(String extra, String device)
			throws AppStoreException {
		
		HashMap<String, String> queryParams = new HashMap<String, String>();
	    queryParams.put("ctype", String.valueOf(method.STOREAPKINFO.action()));
	    
	    // device is added only when it is non-null and non-empty. The map never receives an extra
	    // key, so both overloads send only ctype and device.
	    if(device != null && !device.equals("")) {
	    	queryParams.put("device", device);
	    }
	    
	    RestCallResult retResult=xcallFunc("getStoreApkInfo", queryParams);
	    throwNetError(retResult);
	    
	    try {
			String json=retResult.toString();
			JSONObject retJsonObject=new JSONObject();
			retJsonObject=(JSONObject) JSONObject.parse(json);
			
			StoreApkInfo apkInfo=retJsonObject.get("ret").equals("0")?SkyJSONUtil.getInstance().parseObject(retJsonObject.getString("data"),StoreApkInfo.class):null;
			return apkInfo;
		} catch (Exception e) {
			throw new AppStoreException(AppStoreErrEnum.DATAERROR);
		}
	}

	@Override
	public SoFileBean getSoFile(String versionCode) throws AppStoreException {
		HashMap<String, String> queryParams = new HashMap<String, String>();
	    queryParams.put("ctype", String.valueOf(method.SOFILE.action()));
		// versionCode is stored as given, without String.valueOf, so a null stays a null map
		// value.
		queryParams.put("vercode", versionCode);
		
		RestCallResult retResult = xcallFunc("getSoFile", queryParams);
		throwNetError(retResult);

		try {
			String json = retResult.toString();
			JSONObject retJsonObject = new JSONObject();
			retJsonObject = (JSONObject) JSONObject.parse(json);

			SoFileBean o = retJsonObject.get("ret").equals("0") ? SkyJSONUtil
					.getInstance().parseObject(
							retJsonObject.getString("data"), SoFileBean.class)
					: null;
			return o;
		} catch (Exception e) {
			throw new AppStoreException(AppStoreErrEnum.DATAERROR);
		}
	}

	public AppZoneBean getZoneInfo(Integer zoneId) throws AppStoreException {
		return this.getZoneInfo(zoneId,"");
	}

	public AppZoneBean getZoneInfo(Integer zoneId, String extra)
			throws AppStoreException {
		HashMap<String, String> queryParams = new HashMap<String, String>();
	    queryParams.put("ctype", String.valueOf(method.ZONEINFO.action()));
	    queryParams.put("zoneId", String.valueOf(zoneId));
	    queryParams.put("extra", String.valueOf(extra));
	    
	    RestCallResult retResult=xcallFunc("getZoneInfo", queryParams);
	    throwNetError(retResult);
	    
	    try {
			String json=retResult.toString();
			JSONObject retJsonObject=new JSONObject();
			retJsonObject=(JSONObject) JSONObject.parse(json);
			
			AppZoneBean infoBean=retJsonObject.get("ret").equals("0")?SkyJSONUtil.getInstance().parseObject(retJsonObject.getString("data"),AppZoneBean.class):null;
			return infoBean;
		} catch (Exception e) {
			throw new AppStoreException(AppStoreErrEnum.DATAERROR);
		}
	}
	
	@Override
	public AppStatNumBean getNewAppCount() throws AppStoreException{
		HashMap<String, String> queryParams = new HashMap<String, String>();
	    queryParams.put("ctype", String.valueOf(method.STATNUM.action()));
	    // type is fixed at "1" for this call.
	    queryParams.put("type", String.valueOf(1));
	    
	    RestCallResult retResult=xcallFunc("getNewAppCount", queryParams);
	    throwNetError(retResult);
	    
	    try {
			String json=retResult.toString();

			// The whole reply is parsed straight into AppStatNumBean, with no ret check and no
			// member lookup.
			return SkyJSONUtil.getInstance().parseObject(json, AppStatNumBean.class);
		} catch (Exception e) {
			throw new AppStoreException(AppStoreErrEnum.DATAERROR);
		}
	}
	
	/***********************************************GAMECENTER*****************************************************/

	public String getGamecenterHost() {		
		// Every game-center method posts to this URL, built from the gamecenter entry point plus a
		// fixed path.
		return EntryPointEnum.gamecenter.entryPoint()+"/gamecenter/index.html";
	}
	
	@Override
	public GameIndex getGameIndex() throws AppStoreException {
		return getGameIndex("");
	}

	@Override
	public GameIndex getGameIndex(String extra) throws AppStoreException {
		
		// Game-center steps: build the map, convert it with the inherited getCallParams, and post
		// with a new XSHttpClient. throwNetError is not used here. Any exception, including a
		// missing "ret", is printed and swallowed, so the caller receives null instead of
		// AppStoreException.
		Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("ctype",String.valueOf(method.GAMEINDEX.action()));
		List<CallParam> postparams = getCallParams("getGameIndex", queryParams);
		
		XSHttpClient xsClient = new XSHttpClient();

		try {
			String retJson = xsClient.sendPostRequest(getGamecenterHost(), postparams);
			
			JSONObject jObject=new JSONObject();		
			jObject=(JSONObject) JSONObject.parse(retJson);
			
			// r holds the "data" text, and it is parsed into GameIndex only when ret is "0". Any
			// other ret value reaches the final return null.
			String r=jObject.get("ret").equals("0")?jObject.getString("data"):null;			
			if(jObject.get("ret").equals("0")){
				return SkyJSONUtil.getInstance().parseObject(r,GameIndex.class);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public AppStoreBeanList getGameList(int pageIndex,int pageCount)
			throws AppStoreException {
		return getGameList("", pageIndex, pageCount);
	}

	@Override
	public AppStoreBeanList getGameList(String extra,int pageIndex,int pageCount)
			throws AppStoreException {

		Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("ctype", String.valueOf(method.GAMELIST.action()));
		queryParams.put("pageindex", String.valueOf(pageIndex));
		queryParams.put("pagecount", String.valueOf(pageCount));
		// Every game-center call passes "getGameIndex" as its function name. The requests differ
		// only in ctype and their own fields.
		List<CallParam> postparams = getCallParams("getGameIndex", queryParams);
		
		XSHttpClient xsClient = new XSHttpClient();

		try {
			String retJson = xsClient.sendPostRequest(getGamecenterHost(), postparams);
			
			JSONObject jObject=new JSONObject();		
			jObject=(JSONObject) JSONObject.parse(retJson);
			
			// Here r is the whole reply text, so the entire response is mapped onto
			// AppStoreBeanList. getGameIndex, by contrast, maps only "data".
			String r=jObject.get("ret").equals("0")?retJson:null;			
			if(r!=null){
				return SkyJSONUtil.getInstance().parseObject(r,AppStoreBeanList.class);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public GameDetail getGameDetail(String pkName, String appId) throws AppStoreException {
		return getGameDetail("", pkName, appId);
	}

	@Override
	public GameDetail getGameDetail(String extra, String pkName, String appId)
			throws AppStoreException {

		Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("ctype", String.valueOf(method.GAMEDETAIL.action()));
		// package and appId are each added only when non-null and non-empty. Either one, both, or
		// neither may be sent; with neither, only ctype goes out.
		if(pkName != null && !pkName.equals("")) {
			queryParams.put("package", pkName);
		}
		if(appId != null && !appId.equals("")) {
			queryParams.put("appId", appId);
		}
		List<CallParam> postparams = getCallParams("getGameIndex", queryParams);
		
		XSHttpClient xsClient = new XSHttpClient();

		try {
			String retJson = xsClient.sendPostRequest(getGamecenterHost(), postparams);
			// The raw reply is printed to standard output before parsing.
			System.out.println(retJson);	
			
			JSONObject jObject=new JSONObject();		
			jObject=(JSONObject) JSONObject.parse(retJson);
			
			String r=jObject.get("ret").equals("0")?retJson:null;			
			if(r!=null){
				return SkyJSONUtil.getInstance().parseObject(r,GameDetail.class);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public AppStoreBeanList searchGames(String keyword, int pageIndex,
			int pageCount) throws AppStoreException {
		return searchGames("", keyword, pageIndex, pageCount);
	}

	@Override
	public AppStoreBeanList searchGames(String extra, String keyword,
			int pageIndex, int pageCount) throws AppStoreException {

		Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("ctype", String.valueOf(method.SEARCHGAMES.action()));
		// Unlike searchApp, the keyword goes out without URL encoding. A null keyword becomes the
		// text "null".
		queryParams.put("kw", String.valueOf(keyword));
		queryParams.put("pageindex", String.valueOf(pageIndex));
		queryParams.put("pagecount", String.valueOf(pageCount));
		List<CallParam> postparams = getCallParams("getGameIndex", queryParams);
		
		XSHttpClient xsClient = new XSHttpClient();

		try {
			String retJson = xsClient.sendPostRequest(getGamecenterHost(), postparams);
			
			JSONObject jObject=new JSONObject();		
			jObject=(JSONObject) JSONObject.parse(retJson);
			
			String r=jObject.get("ret").equals("0")?retJson:null;			
			if(r!=null){
				return SkyJSONUtil.getInstance().parseObject(r,AppStoreBeanList.class);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public String getAppTypeByPackage(String pkName) throws AppStoreException{
		return this.getAppTypeByPackage("",pkName);	
	}

	@Override
	public String getAppTypeByPackage(String extra, String pkName)
			throws AppStoreException {

		Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("ctype", String.valueOf(method.GAMETYPE.action()));
		queryParams.put("package", pkName);
		List<CallParam> postparams = getCallParams("getGameIndex", queryParams);
		
		XSHttpClient xsClient = new XSHttpClient();

		try {
			String retJson = xsClient.sendPostRequest(getGamecenterHost(), postparams);
			
			JSONObject jObject=new JSONObject();		
			jObject=(JSONObject) JSONObject.parse(retJson);
			
			// Returns the "data" member as raw text when ret is "0", and null otherwise.
			String r=jObject.get("ret").equals("0")?jObject.getString("data"):null;			
			return r;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public AppStoreBeanList getPopularOnSearch() throws AppStoreException{	
		return this.getPopularOnSearch("");
	}

	@Override
	public AppStoreBeanList getPopularOnSearch(String extra)
			throws AppStoreException {

		Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("ctype", String.valueOf(method.POPULARGAMES.action()));
		List<CallParam> postparams = getCallParams("getGameIndex", queryParams);
		
		XSHttpClient xsClient = new XSHttpClient();

		try {
			String retJson = xsClient.sendPostRequest(getGamecenterHost(), postparams);
			
			JSONObject jObject=new JSONObject();		
			jObject=(JSONObject) JSONObject.parse(retJson);
			
			// As with the game list, the full reply, not "data", is mapped onto AppStoreBeanList.
			String r=jObject.get("ret").equals("0")?retJson:null;			
			if(r!=null){
				return SkyJSONUtil.getInstance().parseObject(r,AppStoreBeanList.class);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public AppAdInfo getIndexAd() throws AppStoreException{
		return getIndexAd("");
	}

	@Override
	public AppAdInfo getIndexAd(String extra) throws AppStoreException {

		Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("ctype", String.valueOf(method.INDEXAD.action()));
		List<CallParam> postparams = getCallParams("getGameIndex", queryParams);
		
		XSHttpClient xsClient = new XSHttpClient();

		try {
			String retJson = xsClient.sendPostRequest(getGamecenterHost(), postparams);
			
			JSONObject jObject=new JSONObject();		
			jObject=(JSONObject) JSONObject.parse(retJson);
			
			// The ad is parsed from "data" only when ret is "0"; every other path returns null.
			String r=jObject.get("ret").equals("0")?jObject.getString("data"):null;			
			if(jObject.get("ret").equals("0")){
				return SkyJSONUtil.getInstance().parseObject(r,AppAdInfo.class);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public AppStoreBeanList getGamesByClassId(int topicId, int pageIndex,
			int pageCount) throws AppStoreException {

		return getGamesByClassId("", topicId, pageIndex, pageCount);
	}

	@Override
	public AppStoreBeanList getGamesByClassId(String extra, int topicId,
			int pageIndex, int pageCount) throws AppStoreException {

		Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("ctype", String.valueOf(method.GAMESINCLASS.action()));
		queryParams.put("pageindex", String.valueOf(pageIndex));
		queryParams.put("pagecount", String.valueOf(pageCount));
		queryParams.put("topicId", String.valueOf(topicId));
		List<CallParam> postparams = getCallParams("getGameIndex", queryParams);
		
		XSHttpClient xsClient = new XSHttpClient();

		try {
			String retJson = xsClient.sendPostRequest(getGamecenterHost(), postparams);
			
			JSONObject jObject=new JSONObject();		
			jObject=(JSONObject) JSONObject.parse(retJson);
			
			// The full reply is mapped onto AppStoreBeanList when ret is "0"; otherwise the method
			// returns null.
			String r=jObject.get("ret").equals("0")?retJson:null;			
			if(r!=null){
				return SkyJSONUtil.getInstance().parseObject(r,AppStoreBeanList.class);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public Map<String,String> getAppTypeList(List<String> pkNames)
			throws AppStoreException {
		return this.getAppTypeList("", pkNames);
	}

	@Override
	public Map<String,String> getAppTypeList(String extra,
			List<String> pkNames) throws AppStoreException {
		// r is declared outside the try, so the final parse runs on every path. It stays null when
		// ret is not "0" or when the post or parse throws, and that null is still handed to
		// SkyJSONUtil.parse.
		String r = null;
		Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("ctype", String.valueOf(method.GAMETYPELIST.action()));
		// The package list is serialised by fastjson into a JSON array string. For example, a list
		// of "a" and "b" becomes ["a","b"].
		queryParams.put("packagelist", JSON.toJSONString(pkNames));
		List<CallParam> postparams = getCallParams("getGameIndex", queryParams);
		
		XSHttpClient xsClient = new XSHttpClient();

		try {
			String retJson = xsClient.sendPostRequest(getGamecenterHost(), postparams);
			
			JSONObject jObject=new JSONObject();		
			jObject=(JSONObject) JSONObject.parse(retJson);
			
			r=jObject.get("ret").equals("0")?jObject.getString("data"):null;
			

		} catch (Exception e) {
			e.printStackTrace();
		}

		return (Map<String, String>) SkyJSONUtil.getInstance().parse(r, Map.class);
	}
	
	/***********************************************GERENAL*****************************************************/
	public String getGeneralPlatHost() {		
		// General-platform methods post to this URL, built from the devtest entry point plus a
		// fixed path.
		return EntryPointEnum.devtest.entryPoint()+"/general/index.html";
	}

	@Override
	public OperationMainData getGeneralIndexData() throws AppStoreException {
		return this.getGeneralIndexData("");
	}

	@Override
	public OperationMainData getGeneralIndexData(String extra) throws AppStoreException {
		Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("ctype",String.valueOf(method.GENERALINDEX.action()));
		// Unlike the game-center group, each general method passes its own function name to
		// getCallParams.
		List<CallParam> postparams = getCallParams("generalIndex", queryParams);
		
		XSHttpClient xsClient = new XSHttpClient();

		try {
			String retJson = xsClient.sendPostRequest(getGeneralPlatHost(), postparams);
			
			JSONObject jObject=new JSONObject();		
			jObject=(JSONObject) JSONObject.parse(retJson);
			
			String r=jObject.get("ret").equals("0")?jObject.getString("data"):null;			
			if(jObject.get("ret").equals("0")){
				return SkyJSONUtil.getInstance().parseObject(r,OperationMainData.class);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public GeneralAppList getGeneralAppsByTopicId(Integer topicId,
			int pageIndex, int pageCount) throws AppStoreException {

		return this.getGeneralAppsByTopicId("", topicId, pageIndex, pageCount);
	}

	@Override
	public GeneralAppList getGeneralAppsByTopicId(String extra,
			Integer topicId, int pageIndex, int pageCount)
			throws AppStoreException {

		// result starts as a new GeneralAppList, so a failed call returns that object instead of
		// null. topicId.toString() runs before the try, so a null topicId throws
		// NullPointerException to the caller.
		GeneralAppList result = new GeneralAppList();
		Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("ctype", String.valueOf(method.GENERALAPPS.action()));
		queryParams.put("topicId", topicId.toString());
		queryParams.put("pageindex", String.valueOf(pageIndex));
		queryParams.put("pagecount", String.valueOf(pageCount));
		List<CallParam> postparams = getCallParams("appByTopicId", queryParams);
		
		XSHttpClient xsClient = new XSHttpClient();

		try {
			String retJson = xsClient.sendPostRequest(getGeneralPlatHost(), postparams);
			
			JSONObject jObject=new JSONObject();		
			jObject=(JSONObject) JSONObject.parse(retJson);
			
			String r=jObject.get("ret").equals("0")?jObject.getString("data"):null;			
			if(jObject.get("ret").equals("0")){
				result = SkyJSONUtil.getInstance().parseObject(r,GeneralAppList.class);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public AppAdInfo getGeneralAd() throws AppStoreException {
		return this.getGeneralAd("");
	}

	@Override
	public AppAdInfo getGeneralAd(String extra) throws AppStoreException {

		Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("ctype", String.valueOf(method.GERENALINDEXAD.action()));
		List<CallParam> postparams = getCallParams("gerenalAd", queryParams);
		
		XSHttpClient xsClient = new XSHttpClient();

		try {
			String retJson = xsClient.sendPostRequest(getGeneralPlatHost(), postparams);
			
			JSONObject jObject=new JSONObject();		
			jObject=(JSONObject) JSONObject.parse(retJson);
			
			// The ad is parsed from "data" only when ret is "0". Any exception is printed, and the
			// method returns null.
			String r=jObject.get("ret").equals("0")?jObject.getString("data"):null;			
			if(jObject.get("ret").equals("0")){
				return SkyJSONUtil.getInstance().parseObject(r,AppAdInfo.class);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
