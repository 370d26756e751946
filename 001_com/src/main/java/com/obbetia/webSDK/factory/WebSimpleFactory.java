/*
 * Holds one process-wide factory whose base string is handed to every web service it creates. The
 * base is the entry point plus "/Framework/tvos/". Whichever getInstance call runs first fixes
 * that base, and later calls return the same instance, ignoring their argument. The no-argument
 * form picks EntryPointEnum.beta.
 */
package com.obbetia.webSDK.factory;

import com.obbetia.webSDK.utils.EntryPointEnum;
import com.obbetia.webSDK.webservice.appstore.AppStoreService;
import com.obbetia.webSDK.webservice.member.HistoryService;
import com.obbetia.webSDK.webservice.member.Member;
import com.obbetia.webSDK.webservice.movieUpGrade.MovieUpGradeService;
import com.obbetia.webSDK.webservice.sns.service.SnsService;
import com.obbetia.webSDK.webservice.thridParty.ThridPartyService;
import com.obbetia.webSDK.webservice.upgrade.UpgradeService;
import com.obbetia.webSDK.webservice.user.KuaipanToken;
import com.obbetia.webSDK.webservice.user.SkyUserService;
import com.obbetia.webSDK.webservice.user.UserService;
import com.obbetia.webSDK.webservice.user.UserThirdPartyService;
import com.obbetia.webSDK.webservice.weather.service.WeatherService;

public class WebSimpleFactory {
	private static WebSimpleFactory instance = null;
	/**
	 * Both constructors overwrite this, so the create methods never see the initial value.
	 */
	private String entryPointStr = "dev.tvos.example";
	private String folder = "/Framework/tvos/";

	private WebSimpleFactory(EntryPointEnum epe) {
		entryPointStr = epe.entryPoint() + folder;
	}

	private WebSimpleFactory(String host) {
		// For example, host "h" gives "h/Framework/tvos/".
		entryPointStr = host + folder;
	}

	public static WebSimpleFactory getInstance() {
		if (null == instance)
			instance = new WebSimpleFactory(EntryPointEnum.beta);
		return instance;
	}

	public static WebSimpleFactory getInstance(EntryPointEnum epe) {
		if (null == instance)
			instance = new WebSimpleFactory(epe);
		return instance;
	}

	public static WebSimpleFactory getInstance(String host) {
		if (null == instance)
			instance = new WebSimpleFactory(host);
		return instance;
	}

	/**
	 * Each create method builds a new service from the same base string; nothing is cached.
	 */
	public UserService createUserService() {
		return new UserService(entryPointStr);
	}

	public UserThirdPartyService createUserThirdPartyService() {
		return new UserThirdPartyService(entryPointStr);
	}

	public SnsService createSnsService() {
		return new SnsService(entryPointStr);
	}

	public SnsService createSnsService(String key) {
		SnsService service = new SnsService(entryPointStr);
		// The key goes through the static SnsService.setSession, not through the service object
		// just built.
		SnsService.setSession(key);
		return service;
	}

	public UpgradeService createUpgradeService() {
		return new UpgradeService(entryPointStr);
	}

	public Member createMemberService() {
		return new Member(entryPointStr);
	}

	public AppStoreService createAppStoreService() {
		return new AppStoreService(entryPointStr);
	}

	public ThridPartyService createThridPartyService() {
		return new ThridPartyService(entryPointStr);
	}

	public WeatherService createWeatherService() {
		return new WeatherService(entryPointStr);
	}

	public KuaipanToken createKuaipanService() {
		return new KuaipanToken(entryPointStr);
	}

	public SkyUserService createSkyUserService() {
		return new SkyUserService(entryPointStr);
	}

	public HistoryService createHistoryService() {
		return new HistoryService(entryPointStr);
	}

	public MovieUpGradeService createMovieUpGradeService() {
		return new MovieUpGradeService(entryPointStr);
	}

}
