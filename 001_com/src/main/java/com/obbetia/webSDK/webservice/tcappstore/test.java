/*
 * Manual driver for the app store service: it stores shared XRestClient settings, gets an
 * AppStoreServiceImpl from the factory for the devtest entry point, and then runs one exercise
 * method that prints what the service returns. Every exercise method reads the static appstore
 * field, so the setup in main must run before any of them. Most methods catch AppStoreException,
 * print the stack trace and its error message, and return without rethrowing; soFile, genaralIndex
 * and genaralApps print only the stack trace. Results are printed to standard output, either field
 * by field or as a fastjson string.
 */
package com.obbetia.webSDK.webservice.tcappstore;

import com.alibaba.fastjson.JSON;
import com.obbetia.webSDK.factory.XWebComplexFactory;
import com.obbetia.webSDK.utils.EntryPointEnum;
import com.obbetia.webSDK.webservice.XRestClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class test {
	
	/**
	 * Shared service handle. It stays null until main assigns it, so any exercise method called
	 * before that setup throws a NullPointerException at its first appstore call.
	 */
	private static AppStoreServiceImpl appstore = null;
	
	public static void main(String[] args){
		//--------单例访问应用商城重要变量设置
		XRestClient.setChannel("SkyCoocaa");
		XRestClient.setGamecenter_channel("SkyGames");
		XRestClient.setTvinfo("1CA770A8442A");
		XRestClient.setSession("16c9f0fe:1CA770A8442A");
		// The instance is looked up by the devtest entry point and the implementation's class
		// name. The cast assumes the factory hands back an AppStoreServiceImpl for that name; any
		// other type throws ClassCastException here.
		appstore = (AppStoreServiceImpl) XWebComplexFactory.getInstance(EntryPointEnum.devtest.entryPoint()).getClassInstance(
				AppStoreServiceImpl.class.getName());
		// The HTTP method is set on this instance before any request is made.
		appstore.setHttpMethod("POST");
		
		// This is the only exercise main runs: topic 360, page 1, page size 10, with the result
		// printed as JSON.
		genaralApps(360,1,10);
	}
	
	public static void testlistCategory(){//分类列表
		try {
			List <AppStoreCategory> p = appstore.getAppCategory();
			for (int i = 0; i < p.size(); i++) {
				System.out.println(p.get(i).sortName);
				// Assumes every top-level category carries a non-null subSorts list. Each parent
				// name is printed just before its children's names.
				for (AppStoreCategory sub : p.get(i).subSorts) {
					System.out.println(sub.sortName);
				}
			}
		} catch (AppStoreException e) {
			e.printStackTrace();
			System.out.println("错误原因：" + e.getErrormsg());
		}
	}

	public static void testAppList(String catid,int page,int pagesize){//根据子分类Id查询列表
		try {
			AppStoreBeanList appstoreList = appstore.getAppList(catid,page,pagesize);
			// Prints the count field of the result, then the id and packagename of each entry in
			// data.
			System.out.println(appstoreList.count);
			int datasize = appstoreList.data.size();
			for(int i = 0; i < datasize; i++){
				System.out.println(appstoreList.data.get(i).id);
				System.out.println(appstoreList.data.get(i).packagename);
			}
		} catch(AppStoreException e){
			e.printStackTrace();
			System.out.println("错误原因：" + e.getErrormsg());
		}
	}
	
	/**
	 * This overload asks for one app by id and package name; the one below takes an array of
	 * package names.
	 */
	public static void testAppDetail(int id,String packageName){//APP详情
		try {
			AppDetailData appdatail = appstore.getAppDetail(id,packageName);
			System.out.println(appdatail.packageName);
			System.out.println(appdatail.iconUrl);
			System.out.println(appdatail.title);
			System.out.println(appdatail.introduction);
		} catch (AppStoreException e) {
			e.printStackTrace();
			System.out.println("错误原因：" + e.getErrormsg());
		}
	}
	
	public static void testAppDetail(String []pkgnames){//APP详情列表
		try {
			java.util.List<AppDetailData> appdatail = appstore.getAppDetail(pkgnames);
			// Reads only the first detail, so the returned list must hold at least one element or
			// get(0) throws.
			System.out.println(appdatail.get(0).packageName+" "+appdatail.get(0).iconUrl);
		} catch(AppStoreException e) {
			e.printStackTrace();
			System.out.println("错误原因：" + e.getErrormsg());
		}
	}
	
	public static void testDownurl(int id,String packageName){//获取下载地址
		try {
			String url = appstore.getDownAddress(id,packageName);
			System.out.println("download url:" + url);
		} catch (AppStoreException e) {
			e.printStackTrace();
			System.out.println("错误原因：" + e.getErrormsg());
		}
	}
	
	public static void testSearchAppList(){//模糊查询
		try {
			// The search returns an untyped map: the "count" entry is cast to Integer and unboxed,
			// and "list" is an unchecked cast to List<AppStoreBean>. Example: query "k", page 1,
			// size 10.
			Map<String, Object> m = appstore.searchApp("k", 1, 10);
			int count = (Integer) m.get("count");
			List<AppStoreBean> list = (List<AppStoreBean>) m.get("list");
			// m.size() is the number of keys in the map, not the number of results. The last value
			// reports whether the first result has a null packagename.
			System.out.println("download size:" + m.size() + " count:" + count + " " + (list.get(0).packagename == null));
		} catch (AppStoreException e) {
			e.printStackTrace();
			System.out.println("错误原因：" + e.getErrormsg());
		}
	}
	
	public static void testgetUpdateInfos(){//获取多个应用的更新信息
		try {
			List<AppStoreUpdateBean> list = new ArrayList<AppStoreUpdateBean>();
			AppStoreUpdateBean update = new AppStoreUpdateBean();
			// Each bean pairs a package name with a version string; both beans use "21212".
			update.version = "21212";
			update.packagename = "app.android.applicationxc";
			list.add(update);
			
			update = new AppStoreUpdateBean();
			update.version = "21212";
			update.packagename = "com.app.xjiajia";
			list.add(update);
			
			// The request list is replaced by the service result, so the package name printed next
			// comes from the response.
			list = appstore.getUpdateInfos(list);
			System.out.println("download url:" + list.get(0).packagename);
		} catch (AppStoreException e) {
			e.printStackTrace();
			System.out.println("错误原因：" + e.getErrormsg());
		}
	}
	
	public static void testSendCollectInfo(){//收集用户行为
		// The infos are built outside the try because only the service call can throw
		// AppStoreException.
		List<AppStoreCollectInfos> infos = new ArrayList<AppStoreCollectInfos>();
		
		AppStoreCollectInfos info = new AppStoreCollectInfos();
		info.packagename = "com.coocaa.test";
		info.time = new Date();
		info.msg = "download apks";
		// One entry is tagged DOWNLOAD and the other INSTALL, so both message types go out in a
		// single call.
		info.msgtype = AppStoreCollectInfos.mtype.DOWNLOAD;
		infos.add(info);
		
		info = new AppStoreCollectInfos();
		info.packagename = "com.coocaa.test2";
		info.time = new Date();
		info.msg = "packageUnstall";
		info.msgtype = AppStoreCollectInfos.mtype.INSTALL;
		infos.add(info);
		
		try {
			boolean flag = appstore.CollectAppInfos(infos);
			System.out.println("sendinfo status:" + flag);
		} catch (AppStoreException e) {
			e.printStackTrace();
			System.out.println("错误原因：" + e.getErrormsg());
		}
	}
	
	public static void testGetMainPageData(){//获取主页信息
		try {
			List<AppMainPageData> mainPageData = appstore.getMainPageData();
			// The guard skips printing on a null or empty result. Each entry's subSorts and apps
			// lists are then walked in turn and must not be null.
			if(mainPageData != null && mainPageData.size() > 0){
				for (int i = 0; i < mainPageData.size(); i++) {
					System.out.println("---" + mainPageData.get(i).sortName);
					String sortId = mainPageData.get(i).sortId;
					String sortName = mainPageData.get(i).sortName;
					List<AppMainSubSorts> subSorts = mainPageData.get(i).subSorts;
					List<AppMainPagebeans> beans = mainPageData.get(i).apps;
					
					//主页分类信息
					for (int j = 0; j < subSorts.size(); j++) {
						System.out.println("---&&&" + subSorts.get(j).sortName);
						String subsortid = subSorts.get(j).sortId;
						String subsortname = subSorts.get(j).sortName;
						String subsortimgUrl = subSorts.get(j).imgurl;
					}
					
					//主页推荐应用信息
					for (int k = 0; k < beans.size(); k++) {
						System.out.println("---***" + beans.get(k).name);
						String appid = beans.get(k).appid;
						String icon = beans.get(k).icon;
						String name = beans.get(k).name;
						String adpicUrl = beans.get(k).adpic;
						String appType = beans.get(k).apptype;
					}
				}
			}
		} catch (AppStoreException e) {
			e.printStackTrace();
			System.out.println("错误原因：" + e.getErrormsg());
		}
	}
	
	public static void testGetCategoryCnt(){//分类信息查询
		try {
			// The sub-category id is passed as a string, here "15".
			int categoryCnt = appstore.getCategoryCnt("15"); //参数为要查询的子分类Id
			System.out.println("getCategoryCnt:" + categoryCnt);
		} catch (AppStoreException e) {
			e.printStackTrace();
			System.out.println("错误原因：" + e.getErrormsg());
		}
	}
	
	public static void testGetSearchRanking(){//搜索排行(大家都在搜)
		try {
			List rank = appstore.getSearchRanking();
			System.out.println("搜索排行(大家都在搜)数量：" + rank.size());
		} catch (AppStoreException e) {
			e.printStackTrace();
			System.out.println("错误原因：" + e.getErrormsg());
		}
	}
	
	public static void testSetSearchNumByAppId(){//设置应用搜索数量（只传入应用id)
		try {
			// Passes the numeric app id 2310 and prints the boolean the service returns.
			boolean setNum = appstore.setSearchNumByAppId(2310);//参数为APP Id
			System.out.println("设置应用搜索数量：" + setNum);
		} catch (AppStoreException e) {
			e.printStackTrace();
			System.out.println("错误原因：" + e.getErrormsg());
		}
	}
	
	public static void testGetStartBgUrl(){//获取启动图片的URL:
		try {
			String url = appstore.getStartBgUrl();
			System.out.println("启动界面URL：" + url);
		} catch (AppStoreException e) {
			e.printStackTrace();
			System.out.println("错误原因：" + e.getErrormsg());
		}
	}
	
	/******************************** 新游戏中心新加接口 ******************************/
	
	//------------------------------ 应用商城 ----------------------------------
	/**
	 *获取APK信息
	 */
	public static void getStoreApkInfo(String pkname){
		try {
			System.out.println("应用商城APK信息：");
			StoreApkInfo list2 = appstore.getStoreApkInfo(pkname);
			// A null result skips the print instead of failing on the appName field.
			if (list2 != null ) {
				System.out.println("应用名称：" + list2.appName);
			}
		} catch (AppStoreException e) {
			e.printStackTrace();
			System.out.println("错误原因：" + e.getErrormsg());
		}
	}
	
	//------------------------------ 游戏中心 ----------------------------------
	/**
	 *游戏中心首页信息
	 */
	public static void getGameIndex(){
		try {
			System.out.println("【游戏中心首页信息】：");
			GameIndex list2 = appstore.getGameIndex();
			if (list2 != null ) {
				// Counts the recommend_games list of the index result, which must be non-null once
				// the result itself is non-null.
				System.out.println("有：" + list2.recommend_games.size() + "个应用");
			}
		} catch (AppStoreException e) {
			e.printStackTrace();
			System.out.println("错误原因：" + e.getErrormsg());
		}
	}
	
	/**
	 *游戏列表
	 */
	public static void getGameList(){
		try {
			System.out.println("【游戏列表】：");
			// Requests page 1 with 24 entries per page.
			AppStoreBeanList list2 = appstore.getGameList(1, 24);
			if (list2 != null ) {
				System.out.println("有：" + list2.data.size() + "个应用");
			}
		} catch (AppStoreException e) {
			e.printStackTrace();
			System.out.println("错误原因：" + e.getErrormsg());
		}
	}
	
	/**
	 *游戏详情
	 */
	public static void getGameDetail(String appid,String packagename){
		try {
			System.out.println("【游戏详情】：");
			GameDetail list2 = appstore.getGameDetail(appid,packagename);
			if (list2!= null) {
				System.out.println("游戏视频链接为：" + list2.game_movie_url);
			}
		} catch (AppStoreException e) {
			e.printStackTrace();
			System.out.println("错误原因：" + e.getErrormsg());
		}
	}
	
	/**
	 *搜索游戏
	 */
	public static void searchGames(String qry,int page,int pagesize){
		try {
			System.out.println("【搜索游戏】：");
			// Passes the query, page and page size through unchanged.
			AppStoreBeanList list2= appstore.searchGames(qry,page,pagesize);
			if (list2 != null ) {
				System.out.println("有：" + list2.data.size() + "个应用");
			}
		} catch (AppStoreException e) {
			e.printStackTrace();
			System.out.println("错误原因：" + e.getErrormsg());
		}
	}
	/**
	 *返回游戏类型
	 */
	public static void appType(String packagename){
		try {
			System.out.println("【搜索游戏】：");
			String str= appstore.getAppTypeByPackage(packagename);
			if (str != null ) {
				System.out.println("游戏类型为：" + str);
			}
		} catch (AppStoreException e) {
			e.printStackTrace();
			System.out.println("错误原因：" + e.getErrormsg());
		}
	}
	/**
	 *热门广告
	 */
	public static void popularGames(){
		try {
			System.out.println("【搜索页热门广告】：");
			// Takes no arguments and prints how many entries come back in data.
			AppStoreBeanList list2= appstore.getPopularOnSearch();
			if (list2 != null ) {
				System.out.println("有：" + list2.data.size() + "个应用");
			}
		} catch (AppStoreException e) {
			e.printStackTrace();
			System.out.println("错误原因：" + e.getErrormsg());
		}
	}
	
	/**
	 *游戏中心首页广告
	 */
	public static void indexAd(){
		try {
			System.out.println("【获取游戏中心首页广告】：");
			AppAdInfo list2= appstore.getIndexAd();
			if (list2 != null ) {
				System.out.println("广告图片链接为：" + list2.picUrl);
			}
		} catch (AppStoreException e) {
			e.printStackTrace();
			System.out.println("错误原因：" + e.getErrormsg());
		}
	}
	
	/**
	 *根据类型id获取应用列表
	 */
	public static void getGamesInClass(int id,int page,int pagesize){
		try {
			System.out.println("【游戏列表】：");
			// Lists games for the class id, page and page size given by the caller.
			AppStoreBeanList list2= appstore.getGamesByClassId(id,page,pagesize);
			if (list2 != null ) {
				System.out.println("有：" + list2.data.size() + "个应用");
			}
		} catch (AppStoreException e) {
			e.printStackTrace();
			System.out.println("错误原因：" + e.getErrormsg());
		}
	}
	/**
	 *传一个list，返回这个list应用的类型
	 */
	public static void getAppTypeList(){
		List<String>list = new ArrayList<String>();
		list.add("com.sankuai.meituan");
		list.add("com.boyaa.lordland.tv");
		// Three package names are sent in one request.
		list.add("xxxxxx");
		try {
			System.out.println("【应用分类】：");
			Map<String , String> list2= appstore.getAppTypeList(list);
			if (list2 != null ) {
				// The result is keyed by package name, so looking up a name absent from the map
				// prints null.
				System.out.println("有：" + list2.get("com.sankuai.meituan") + "个应用");
			}
		} catch (AppStoreException e) {
			e.printStackTrace();
			System.out.println("错误原因：" + e.getErrormsg());
		}
	}
	public static void soFile(String packagename){
		try {
			// The return value, if any, is discarded. "test" is printed only when the call
			// completes without an exception.
			appstore.getSoFile(packagename);
			System.out.println("test");
		} catch (AppStoreException e) {
			
			e.printStackTrace();
		}
	}
	public static void genaralIndex(){
		try {
			// The whole OperationMainData object is serialized to JSON, so every field fastjson
			// can read is printed.
			OperationMainData data = appstore.getGeneralIndexData();
			System.out.println(JSON.toJSONString(data));
		} catch (AppStoreException e) {
			e.printStackTrace();
		}
	}
	public static void genaralApps(Integer topicId,int p,int ps){
		// Starts at null so the print after the catch still runs when the call fails; fastjson
		// then prints its rendering of null.
		GeneralAppList data = null;
		try {
			// Called from main as (360, 1, 10): topic id, page number and page size, in that
			// order.
			data = appstore.getGeneralAppsByTopicId(topicId,p,ps);
		} catch (AppStoreException e) {
			e.printStackTrace();
		}
		System.out.println(JSON.toJSONString(data));
	}
	public static void generalIndexAd(){
		try {
			System.out.println("【获取首页广告】：");
			AppAdInfo list2= appstore.getGeneralAd();
			// The ad object is printed as JSON without a null check, leaving the null case to
			// fastjson.
			System.out.println(JSON.toJSONString(list2));
		} catch (AppStoreException e) {
			e.printStackTrace();
			System.out.println("错误原因：" + e.getErrormsg());
		}
	}
	
	
}
