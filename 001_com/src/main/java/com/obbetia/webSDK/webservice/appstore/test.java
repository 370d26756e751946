/*
 * Manual driver that calls AppStoreService against the dev entry point and prints fields of the
 * replies. Each test repeats the same setup order: construct a RestClient, set the class-level
 * session, then get the service from WebComplexFactory by class name and cast it. Only
 * testgetAppUpgrade runs from main; to run any other test, main must be edited. Exceptions are
 * printed, not rethrown.
 */
package com.obbetia.webSDK.webservice.appstore;

import com.obbetia.webSDK.factory.WebComplexFactory;
import com.obbetia.webSDK.utils.EntryPointEnum;
import com.obbetia.webSDK.webservice.RestClient;
import com.obbetia.webSDK.webservice.base.ResultList;

import java.util.List;

public class test
{
	
	public static void main(String args[])
	{
		
		testgetAppUpgrade();
		
		
		
	}
	
	public static void testlistCategory()
	{
		// The constructed client is not kept. setSession is called on the class rather than on
		// this instance, so the session applies at class level.
		new RestClient(EntryPointEnum.dev.toString(), "appstore", "");
		RestClient.setSession("YOUR_SESSION_ID");
		
		AppStoreService appstoreservice = (AppStoreService)WebComplexFactory.getInstance(EntryPointEnum.dev).getClassInstance(AppStoreService.class.getName());
		try
		{
			List<CategoryDomain> re = appstoreservice.listCategory();
			
			for(int i=0;i<re.size();i++)
			{
				System.out.println(re.get(i).product_type_name);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void testgetAppstoreFace()
	{
		new RestClient(EntryPointEnum.dev.toString(), "appstore", "");
		RestClient.setSession("YOUR_SESSION_ID");
		
		AppStoreService appstoreservice = (AppStoreService)WebComplexFactory.getInstance(EntryPointEnum.dev).getClassInstance(AppStoreService.class.getName());
		try
		{
			AppStoreDomain asd = appstoreservice.getAppstoreFace();
			System.out.println(asd.pic_url);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void testgetAppUpgrade()
	{
		new RestClient(EntryPointEnum.dev.toString(), "appstore", "");
		RestClient.setSession("YOUR_SESSION_ID");
		
		AppStoreService appstoreservice = (AppStoreService)WebComplexFactory.getInstance(EntryPointEnum.dev).getClassInstance(AppStoreService.class.getName());
		try
		{
			// Describes one installed app in the format getAppUpgrade documents: package bag_name,
			// installed version_id 0 and product_id 5271; the name of each returned record is
			// printed.
			String upgradeinfo = "[{\"bag_name\":\"com.orgcent.imagescanner2\",\"version_id\":\"0\",\"product_id\":\"5271\"}]";
			List<AppStoreDomain> asds = appstoreservice.getAppUpgrade(upgradeinfo);
			
			for(int i=0;i<asds.size();i++)
			{
				System.out.println(asds.get(i).product_name);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void testgetRelatedApp()
	{
		new RestClient(EntryPointEnum.dev.toString(), "appstore", "");
		RestClient.setSession("YOUR_SESSION_ID");
		
		AppStoreService appstoreservice = (AppStoreService)WebComplexFactory.getInstance(EntryPointEnum.dev).getClassInstance(AppStoreService.class.getName());
		try
		{
			// Asks for up to ten related apps of product 5271 from offset 0. If the reply has no
			// items, getObjects returns null and the next lines throw NullPointerException, which
			// the catch prints.
			ResultList<HotAppDomain> ador = appstoreservice.getRelatedApp("5271",0,10);
			
			System.out.println(ador.total);
			System.out.println(ador.getObjects().get(0).contentType);
			System.out.println(ador.getObjects().get(0).product_id);
			System.out.println(ador.getObjects().get(0).product_name);
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	
	
}
