/*
 * Asks the "base/upgrade" endpoint which modules have upgrades for a device. The device is
 * described by mac, model and chip, and the installed modules are sent as a JSON string. The reply
 * is mapped to a list of MovieUpgradeDomain. main builds two sample modules, gets the service from
 * the factory by domain, sets the RestClient session, and prints each field of every returned
 * entry.
 */
package com.obbetia.webSDK.webservice.movieUpGrade;

import com.obbetia.webSDK.factory.WebSimpleFactory;
import com.obbetia.webSDK.utils.SkyJSONUtil;
import com.obbetia.webSDK.webservice.RestClient;
import com.obbetia.webSDK.webservice.base.BaseService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用下载和升级
 * @see com.obbetia.webSDK.webservice.base.BaseService
 *
 *
 */
public class MovieUpGradeService extends BaseService {

	private static String FUNCION_NAME_SPACE = "base/upgrade";

	private static String CONTROLLER_NAME = "upgradeAction";

	public MovieUpGradeService(String base_domain) {

		super(base_domain, FUNCION_NAME_SPACE, CONTROLLER_NAME);
	}



	public List<MovieUpgradeDomain> getMovieUpgradeList(String mac, String model, String chip, List<ModuleParams> moduleList) {
		List<MovieUpgradeDomain> ads = null;

		Map<String, String> map = new HashMap<String, String> ();
		// The whole module list goes as one JSON string in the module_list parameter, and that
		// string is printed first.
		String moduleStr = SkyJSONUtil.getInstance().compile(moduleList);
		print("moduleList", moduleStr);
		map.put("mac", mac);
		map.put("model", model);
		map.put("chip", chip);
		map.put("module_list", moduleStr);

		try {
			// toList maps the reply into MovieUpgradeDomain objects. Any exception is printed and
			// the method returns null.
			ads = this.callFunc("GetMovieUpgrade", map).toList(
					MovieUpgradeDomain.class);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return ads;
	}


	public static void main(String[] args) {
		List<ModuleParams> moduleList = new ArrayList<ModuleParams>();

		ModuleParams p0 = new ModuleParams();
		ModuleParams p = new ModuleParams();
		p0.setBagName("com.example.apkinstalltest");
		p0.setVersion("1");

		p.setBagName("com.tianci.player");
		p.setVersion("1");

		moduleList.add(p0);
		moduleList.add(p);

		String domain = "dev.tvos.example";
		// The factory is selected by a domain string here, and it builds the service for that
		// domain.
		WebSimpleFactory webSimpleFactory = WebSimpleFactory.getInstance(domain);
		MovieUpGradeService upGradeService = webSimpleFactory.createMovieUpGradeService();

		String session = "SESSION_PLACEHOLDER-forold";
		// The static session is set before getMovieUpgradeList so the request is sent under it.
		RestClient.setSession(session);

		String mac = "020301000034";
		String model = "E790U";
		String chip = "MST-6A818";

		List<MovieUpgradeDomain> domains = upGradeService.getMovieUpgradeList(mac, model, chip, moduleList);

		System.out.println("domains=" + domains);

		// A null list means the call or its mapping failed, so nothing more is printed.
		if (domains != null) {
			System.out.println("domains.size=" + domains.size());

			for (int i = 0; i < domains.size(); i++) {
				MovieUpgradeDomain domain0 = domains.get(i);
				
				print("apk_name", domain0.getModuleName());
				print("module_type", "" + domain0.getModuleType());
				print("apk_version", "" + domain0.getModuleVersion());
				print("download_url", "" + domain0.download_url);
				print("is_enforce", "" + domain0
						.getIsEnforce());
				print("desc", domain0.getDesc());
				print("md5", domain0.getMd5());
				print("filesize", "" + domain0.getFilesize());
				print("icon", domain0.getIcon());
				
				print("bag_name", domain0.getBagName());
			}
		}
	}


	/**
	 * Prints one "key:value" line for the manual run above.
	 */
	static void print(String key, String value) {
		System.out.println(key + ":" + value);
	}
}
