/*
 * Holds fixed identifiers for the platform's modules: a URI table for fourteen services, an enum
 * of module IDs, and package and class name strings. After one extra leading value, the enum's
 * next fourteen values run in the same order as the URI table, so for those services an ordinal
 * minus one indexes the array. There are no methods, and every field is static final.
 */
package com.obbetia.framework.skycommondefine;

/**
 * Sky all Module definitions
 */
public class SkyModuleDefs {
	/**
	 * The value -1 lies below every enum ordinal, which starts at 0, so it cannot be mistaken for
	 * a value of SKY_SERVICE.
	 */
	public final static int SKY_INVALID_MODULE_ID                              		= -1;

	/**
	 * support module list
	 */
	public final static String[] SKY_MODULE_PACKAGENAMES = {
	/* 0*/		"tianci://com.obbetia.service.systemservice/com.obbetia.service.SystemService",
	/* 1*/		"tianci://com.obbetia.service.appservice/com.obbetia.service.AppService",
	/* 2*/		"tianci://com.obbetia.service.mediaservice/com.obbetia.service.MediaService",
	/* 3*/		"tianci://com.obbetia.service.deservice/com.obbetia.service.DEService",
	/* 4*/		"tianci://com.obbetia.service.userservice/com.obbetia.service.UserService",
	/* 5*/		"tianci://com.obbetia.service.tvservice/com.obbetia.service.TVService",
	/* 6*/		"tianci://com.obbetia.service.netservice/com.obbetia.service.NetService",
	/* 7*/		"tianci://com.obbetia.service.uiviewservice/com.obbetia.service.UIViewService",
	/* 8*/		"tianci://com.obbetia.service.suiservice/com.obbetia.service.SUIService",
	/* 9*/		"tianci://com.obbetia.service.coocaaservice/com.obbetia.service.CoocaaService",
	/*10*/		"tianci://com.obbetia.service.imservice/com.obbetia.service.IMService",
	/*11*/		"tianci://com.obbetia.service.servicesend/com.obbetia.service.SserviceSend",
	/*12*/		"tianci://com.obbetia.service.searchservice/com.obbetia.service.SearchService",
	/*13*/		"tianci://com.obbetia.service.pushservice/com.obbetia.service.PushService",
	};
	
	/**
	 * support module ID
	 */
	public enum SKY_SERVICE{
		/**
		 * SKY_MODUAL_RANDOM takes ordinal 0, which puts every later value one above its index in
		 * SKY_MODULE_PACKAGENAMES.
		 */
		SKY_MODUAL_RANDOM,
		/**
		 * Ordinal 1 pairs with array index 0, the SystemService URI; for example
		 * SKY_MODULE_DE_SERVICE.ordinal() is 4, and index 3 holds the DEService URI.
		 */
		SKY_MODULE_SYSTEM_SERVICE,
		SKY_MODULE_APP_SERVICE,
		SKY_MODULE_MEDIA_SERVICE,
		SKY_MODULE_DE_SERVICE,
		SKY_MODULE_USER_SERVICE,
		SKY_MODULE_TV_SERVICE,
		SKY_MODULE_NET_SERVICE,
		SKY_MODULE_UIVIEW_SERVICE,
		SKY_MODULE_SUI_SERVICE,
		SKY_MODULE_COOCAA_SERVICE,
		SKY_MODULE_IM_SERVICE,
		SKY_MODULE_SERVICE_SEND,
		SKY_MODULE_SEARCH_SERVICE,
		/**
		 * PUSH_SERVICE is ordinal 14, pairing with index 13, the last URI in the table.
		 */
		SKY_MODULE_PUSH_SERVICE,
		/**
		 * From here on the values have no URI entry: VIDEO_PLAYER's ordinal 15 minus one is 14,
		 * past the table's end, so indexing with it throws ArrayIndexOutOfBoundsException.
		 */
		SKY_MODULE_VIDEO_PLAYER,
		SKY_MODULE_PICTURE_PLAYER,
		SKY_MODULE_MUSIC_PLAYER,
		SKY_MODULE_HOME,
		SKY_MODULE_INFO_SERVICE,
		SKY_MODULE_DEPARTMENT_STORE_SERVICE,
		SKY_MODULE_LAUNCHER,
		SKY_MODULE_FACTORY,
		SKY_MODULE_HOMEPAGE,
		SKY_MODULE_RADIO_PLAYER,
		SKY_MODULE_BROWSER,
		SKY_MODULE_LOADER_SERVICE,
		/**
		 * SKY_MODULE_COUNT has ordinal 27, equal to the number of values declared before it, and
		 * inserting a value above it raises that ordinal by one.
		 */
		SKY_MODULE_COUNT
	}

	/**
	 * Unlike the other package strings here, this one sits outside both the com.tianci and
	 * com.obbetia namespaces.
	 */
	public static final String FAKE_UILOGIC_PACKAGE = "com.fake.uilogic";
	/**
	 * Package names from here to COM_TIANCI_LOADER share the com.tianci prefix, and most class
	 * constants below are full class names within these packages.
	 */
	public static final String COM_TIANCI_AD                                      		= "com.tianci.ad";
	public static final String COM_TIANCI_DE                                      		= "com.tianci.de";
	public static final String COM_TIANCI_PLAYER                                      	= "com.tianci.player";
	public static final String COM_TIANCI_APPSTORE										= "com.tianci.appstore";
	public static final String COM_TIANCI_PUSH                                      		= "com.tianci.push";
	public static final String COM_TIANCI_SYSTEM                                      	= "com.tianci.system";
	public static final String COM_TIANCI_UITV                                      		= "com.tianci.uitv";
	public static final String COM_TIANCI_UIOTHER                                      		= "com.tianci.uiother";
	public static final String COM_TIANCI_USER                                      		= "com.tianci.user";
	public static final String COM_TIANCI_MEDIA                                      	= "com.tianci.media";
	public static final String COM_TIANCI_PICTUREPLAYER                                      	= "com.tianci.pictureplayer";
	public static final String COM_TIANCI_TV                                      		= "com.tianci.tv";
	public static final String COM_TIANCI_SUI                                      		= "com.tianci.sui";
	public static final String COM_TIANCI_LOADER                                      		= "com.tianci.loader";
	/**
	 * This package is under com.obbetia, not com.tianci, though the constant's name keeps the
	 * COM_TIANCI prefix; COM_TIANCI_UILOGIC_CALSS names a class inside it.
	 */
	public static final String COM_TIANCI_UILOGIC                  			          	= "com.obbetia.colorful.uilogic";

	/**
	 * This class name does not start with COM_TIANCI_PUSH, so trimming its last segment does not
	 * give that package constant.
	 */
	public static final String COM_TIANCI_PUSHS_CALSS                                      		= "com.skworth.push.PushService";
	public static final String COM_TIANCI_AD_CALSS                              		   	= "com.tianci.ad.AdService";
	public static final String COM_TIANCI_LOADER_CALSS                              		   	= "com.tianci.loader.loaderservice.LoaderService";
	public static final String COM_TIANCI_MEDIA_CALSS                              		   	= "com.tianci.media.service.main.MediaService";
	public static final String COM_TIANCI_PLAYER_CALSS                              		   	= "com.tianci.player.Player";
	public static final String COM_TIANCI_TV_CALSS                              		   	= "com.tianci.tv.service.SkyTvService";
	public static final String COM_TIANCI_USER_CALSS                              		   	= "com.tianci.user.UserService";
	public static final String COM_TIANCI_SUI_CLASS                              		   	= "com.tianci.sui.SUIService";
	public static final String COM_TIANCI_DE_CALSS                              		   	= "com.tianci.de.DEService";
	/**
	 * This value is the bare package string, identical to COM_TIANCI_APPSTORE, not a package plus
	 * class name.
	 */
	public static final String COM_TIANCI_APPSTORE_CALSS                              		= "com.tianci.appstore";
	public static final String COM_TIANCI_UILOGIC_CALSS									= "com.obbetia.colorful.uilogic.UILogicService";
	/**
	 * The scene service classes from here to the push entry sit in
	 * com.obbetia.service.scenceservice, a package with no constant of its own here, rather than
	 * in COM_TIANCI_UILOGIC.
	 */
	public static final String COM_TIANCI_UILOGIC_MEDIA_CALSS                              	= "com.obbetia.service.scenceservice.MediaScenceService";
	public static final String COM_TIANCI_UILOGIC_TV_CALSS                              		= "com.obbetia.service.scenceservice.TVScenceService";
	public static final String COM_TIANCI_UILOGIC_NET_CALSS                              	= "com.obbetia.service.scenceservice.NetScenceService";
	public static final String COM_TIANCI_UILOGIC_USER_CALSS                              	= "com.obbetia.service.scenceservice.UserScenceService";
	public static final String COM_TIANCI_UILOGIC_DE_CALSS                              		= "com.obbetia.service.scenceservice.DEScenceService";
	public static final String COM_TIANCI_UILOGIC_PUSH_CALSS                                    = "com.obbetia.service.scenceservice.PushScenceService";

	/**
	 * The system and picture player entries name activity classes, unlike the service classes
	 * above.
	 */
	public static final String COM_TIANCI_SYSTEM_CALSS                              		   	= "com.tianci.system.SystemActivity";
	public static final String COM_TIANCI_PICTUREPLAYER_CALSS                        	  	= "com.tianci.pictureplayer.activity.PlayerActivity";
	/**
	 * The 4K picture player has its own package and class pair, with the same
	 * activity.PlayerActivity path as the standard player but under a different package.
	 */
	public static final String COM_TIANCI_PICTURE_PLAYER_4K							   	= "com.tianci.pictureplayer4K";
	public static final String COM_TIANCI_PICTURE_PLAYER_4K_CLASS						= "com.tianci.pictureplayer4K.activity.PlayerActivity";
	/**
	 * These two values repeat their package constants COM_TIANCI_UIOTHER and COM_TIANCI_UITV
	 * exactly.
	 */
	public static final String COM_TIANCI_UIOTHER_CALSS                                 = "com.tianci.uiother";
	public static final String COM_TIANCI_UITV_CALSS                                    = "com.tianci.uitv";
	/**
	 * For UICOMMON and UICONTENT, the package constant and the class constant each hold one
	 * identical string.
	 */
	public static final String COM_TIANCI_UICOMMON		= "com.tianci.uicommon";
	public static final String COM_TIANCI_UICOMMON_CALSS = "com.tianci.uicommon";
	public static final String COM_TIANCI_UICONTENT		= "com.tianci.uicontent";
	public static final String COM_TIANCI_UICONTENT_CALSS = "com.tianci.uicontent";
	
}
