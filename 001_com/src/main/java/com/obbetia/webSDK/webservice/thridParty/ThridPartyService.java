/*
 * Client for the HealthApp controller in the appstore namespace that reads and writes run counts,
 * sleep status and health records. Each method copies its arguments into a fresh map under
 * snake_case keys and calls one remote function by name through callFunc. It then either converts
 * the reply into ThridPartyDomain records or returns its text. No fields are declared here; the
 * token and the two names passed to the constructor are all that BaseService receives. main runs a
 * sleep query and then a run-count write against the dev entry point.
 */
package com.obbetia.webSDK.webservice.thridParty;

import com.obbetia.webSDK.factory.WebComplexFactory;
import com.obbetia.webSDK.utils.EntryPointEnum;
import com.obbetia.webSDK.webservice.RestClient;
import com.obbetia.webSDK.webservice.base.BaseService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThridPartyService extends BaseService {

	public static String FUNCION_NAME_SPACE = "appstore";
	public static String CONTROLLER_NAME = "HealthApp";
	
	public ThridPartyService(String token) {
		super(token, FUNCION_NAME_SPACE, CONTROLLER_NAME);
	}

	/**
	 * Both bounds are sent as given; callers in test pass full timestamps such as 2013-01-01
	 * 00:00:00 and 2013-01-01 23:59:59 for one day.
	 */
	public List<ThridPartyDomain> getRunNumber(String startDate,
			String endDate) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("start_date", startDate);
		map.put("end_date", endDate);
		return callFunc("GetRunNumber", map).toList(ThridPartyDomain.class);
	}

	public List<ThridPartyDomain> getSleepStatus(String queryDate) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("query_date", queryDate);
		return callFunc("GetSleepStatus", map).toList(ThridPartyDomain.class);
	}

	public List<ThridPartyDomain> getData(String startTime, String endTime) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("start_time", startTime);
		map.put("end_time", endTime);
		return callFunc("getData", map).toList(ThridPartyDomain.class);
	}

	/**
	 * runNumber is the only int field and is sent as its decimal text, so 1 goes out as "1". The
	 * reply is returned through toString rather than parsed into records.
	 */
	public String insertData(String heartRate,String calorie,int runNumber,String sleepQuality,String recordDate) throws Exception{
		Map<String, String> map = new HashMap<String, String>();
		map.put("heart_rate", heartRate);
		map.put("calorie", calorie);
		map.put("run_number", String.valueOf(runNumber));
		map.put("sleep_quality", sleepQuality);
		map.put("record_date", recordDate);
		return callFunc("insertData", map).toString();
	}
	
	/**
	 * The remote function called is ReplaceRunNumber, and exerciseNumber+"" turns 10 into "10".
	 */
	public String insertRunNumber(String startTime,int exerciseNumber) throws Exception{
		Map<String, String> map = new HashMap<String, String>();
		map.put("start_time", startTime);
		map.put("exercise_number", exerciseNumber+"");
		return callFunc("ReplaceRunNumber", map).toString();
	}
	
	/**
	 * Appending "" to a String only changes null, which becomes the text null. So these keys hold
	 * a non-null value even when an argument is null, unlike getRunNumber.
	 */
	public List<ThridPartyDomain> getMaxHealthInfoList(String startTime,String endTime) throws Exception{
		Map<String, String> map = new HashMap<String, String>();
		map.put("start_time", startTime+"");
		map.put("end_time", endTime+"");
		return callFunc("GetMaxHealthInfoList", map).toList(ThridPartyDomain.class);		
	}
	
	/**
	 * Same range handling as getMaxHealthInfoList, sent to GetMaxRunNumber; test reads
	 * exercise_number from the first record.
	 */
	public List<ThridPartyDomain> GetMaxRunNumber(String startTime,String endTime) throws Exception{
		Map<String, String> map = new HashMap<String, String>();
		map.put("start_time", startTime+"");
		map.put("end_time", endTime+"");
		return callFunc("GetMaxRunNumber", map).toList(ThridPartyDomain.class);		
	}
	
	/**
	 * Sends one date under query_date; test reads sum_exercise_number from the first record
	 * returned.
	 */
	public List<ThridPartyDomain> getSumRunNumber(String queryDate) throws Exception{
		Map<String, String> map = new HashMap<String, String>();
		map.put("query_date", queryDate+"");
		return callFunc("GetSumRunNumber", map).toList(ThridPartyDomain.class);		
	}
	
	/**
	 * All three values are sent as text unchanged; test passes the same plain date for both
	 * bounds.
	 */
	public String InsertSleepStatus(String startTime,String endTime,String sleepStatus) throws Exception{
		Map<String, String> map = new HashMap<String, String>();
		map.put("start_time", startTime);
		map.put("end_time", endTime);
		map.put("sleep_status", sleepStatus);
		return callFunc("InsertSleepStatus", map).toString();
	}
	
	/**
	 * Takes a single date under query_date, not a range, and returns the reply as text.
	 */
	public String delRunNumber(String queryDate) throws Exception{
		Map<String, String> map = new HashMap<String, String>();
		map.put("query_date", queryDate);
		return callFunc("DelRunNumber", map).toString();
	}
	
	public static void main(String[] args) {

		RestClient restClient = new RestClient(EntryPointEnum.dev.toString(),
				FUNCION_NAME_SPACE, "");
		RestClient.setSession("SESSION_TOKEN_PLACEHOLDER");
		WebComplexFactory factory = WebComplexFactory
				.getInstance(EntryPointEnum.dev);
		String className = ThridPartyService.class.getName();
		ThridPartyService thridPartyService = (ThridPartyService) factory
				.getClassInstance(className);

		try {
			// Prints a fixed marker number with no newline before the first remote call.
			System.out.print(3424);
			List<ThridPartyDomain> getSleepStatus = thridPartyService.getSleepStatus("2014-02-04");
			for (ThridPartyDomain thridPartyDoman : getSleepStatus) {
				// Prints four fields per record joined by ==; fields the reply lacks depend on how
				// toList fills ThridPartyDomain.
				System.out.println(thridPartyDoman.start_time+"=="+thridPartyDoman.end_time+"=="+thridPartyDoman.sleep_status+"=="+thridPartyDoman.exercise_type);
				
			}
			
			// Writes 10 as the exercise number for the given start time through ReplaceRunNumber.
			String result = thridPartyService.insertRunNumber("2014-02-05 00:00:00", 10);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
