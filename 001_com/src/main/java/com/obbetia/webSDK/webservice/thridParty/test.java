/*
 * Manual checks that call ThridPartyService methods one at a time against a live entry point and
 * print parts of the replies. Every check repeats the same setup: it builds a RestClient for the
 * chosen entry point and the appstore namespace, then sets the static session token. It then gets
 * the factory for that entry point and obtains the service from it by class name before making a
 * single call. main runs only testdelRunNumber; the other checks run by changing that call.
 * Exceptions from setup, calls or printing are caught inside each check and printed, so none reach
 * main.
 */
package com.obbetia.webSDK.webservice.thridParty;

import com.obbetia.webSDK.factory.WebComplexFactory;
import com.obbetia.webSDK.utils.EntryPointEnum;
import com.obbetia.webSDK.webservice.RestClient;

import java.util.List;

public class test {
	
	/**
	 * Only this one check runs; it deletes run-count data for one date on the dev entry point.
	 */
	public static void main(String []args){
		testdelRunNumber();
	}
	
	/**
	 * Queries one day's run counts over a full-day range and prints each record_time with no
	 * separator between them.
	 */
	public static void testgetRunNumber() {

		RestClient restClient = new RestClient(EntryPointEnum.dev.toString(),
				ThridPartyService.FUNCION_NAME_SPACE, "");
		RestClient.setSession("SESSION_TOKEN_PLACEHOLDER");
		WebComplexFactory factory = WebComplexFactory
				.getInstance(EntryPointEnum.dev);
		String className = ThridPartyService.class.getName();
		ThridPartyService thridPartyService = (ThridPartyService) factory
				.getClassInstance(className);

		try {
			List<ThridPartyDomain> getRunNumber = thridPartyService.getRunNumber("2013-01-01 00:00:00",
					"2013-01-01 23:59:59");
			// An empty reply prints nothing.
			for(int i=0;i<getRunNumber.size();i++){
				System.out.print(getRunNumber.get(i).record_time);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Uses the skyTvos entry point for both the RestClient and the factory, where every other
	 * check uses dev.
	 */
	public static void testgetSleepStatus() {

		RestClient restClient = new RestClient(EntryPointEnum.skyTvos.toString(),
				ThridPartyService.FUNCION_NAME_SPACE, "");
		RestClient.setSession("SESSION_TOKEN_PLACEHOLDER");
		WebComplexFactory factory = WebComplexFactory
				.getInstance(EntryPointEnum.skyTvos);
		String className = ThridPartyService.class.getName();
		ThridPartyService thridPartyService = (ThridPartyService) factory
				.getClassInstance(className);

		try {
			List<ThridPartyDomain> getSleepStatus = thridPartyService.getSleepStatus("2014-03-12");
			// Each record prints three lines in order: sleep_status, start_time, end_time.
			for(int i=0;i<getSleepStatus.size();i++){
				System.out.println(getSleepStatus.get(i).sleep_status);
				System.out.println(getSleepStatus.get(i).start_time);
				System.out.println(getSleepStatus.get(i).end_time);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes one health record with every value field set to 1 and prints the returned text.
	 */
	public static void testinsertData() {
		RestClient restClient = new RestClient(EntryPointEnum.dev.toString(),
				ThridPartyService.FUNCION_NAME_SPACE, "");
		RestClient.setSession("SESSION_TOKEN_PLACEHOLDER");
		WebComplexFactory factory = WebComplexFactory
				.getInstance(EntryPointEnum.dev);
		String className = ThridPartyService.class.getName();
		ThridPartyService thridPartyService = (ThridPartyService) factory
				.getClassInstance(className);

		try {
			String result = thridPartyService.insertData("1", "1", 1, "1", "2013-02-12");
			System.out.println(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Calls insertRunNumber, which goes to ReplaceRunNumber, with 10 as the exercise number for
	 * midnight of one day.
	 */
	public static void testinsertRunNumber() {
		RestClient restClient = new RestClient(EntryPointEnum.dev.toString(),
				ThridPartyService.FUNCION_NAME_SPACE, "");
		RestClient.setSession("SESSION_TOKEN_PLACEHOLDER");
		WebComplexFactory factory = WebComplexFactory
				.getInstance(EntryPointEnum.dev);
		String className = ThridPartyService.class.getName();
		ThridPartyService thridPartyService = (ThridPartyService) factory
				.getClassInstance(className);

		try {
			String result = thridPartyService.insertRunNumber("2014-02-04 00:00:00", 10);
			System.out.println(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Spans three years of dates and prints only the first record's record_date.
	 */
	public static void testgetData(){
		RestClient restClient = new RestClient(EntryPointEnum.dev.toString(),
				ThridPartyService.FUNCION_NAME_SPACE, "");
		RestClient.setSession("SESSION_TOKEN_PLACEHOLDER");
		WebComplexFactory factory = WebComplexFactory
				.getInstance(EntryPointEnum.dev);
		String className = ThridPartyService.class.getName();
		ThridPartyService thridPartyService = (ThridPartyService) factory
				.getClassInstance(className);
		try {
			List<ThridPartyDomain> result = thridPartyService.getData("2012-02-04", "2015-02-04");
			// An empty result makes get(0) throw IndexOutOfBoundsException, which the catch below
			// prints instead of a date.
			System.out.println(result.get(0).record_date);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Passes the same date for start and end and a fixed non-ASCII sleep status string, then
	 * prints the reply without a newline.
	 */
	public static void testInsertSleepStatus(){
		RestClient restClient = new RestClient(EntryPointEnum.dev.toString(),
				ThridPartyService.FUNCION_NAME_SPACE, "");
		RestClient.setSession("SESSION_TOKEN_PLACEHOLDER");
		WebComplexFactory factory = WebComplexFactory
				.getInstance(EntryPointEnum.dev);
		String className = ThridPartyService.class.getName();
		ThridPartyService thridPartyService = (ThridPartyService) factory
				.getClassInstance(className);
		try {
			String result = thridPartyService.InsertSleepStatus("2014-02-04", "2014-02-04", "浅睡");
			System.out.print(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes by a single date and prints the reply without a newline.
	 */
	public static void testdelRunNumber(){
		RestClient restClient = new RestClient(EntryPointEnum.dev.toString(),
				ThridPartyService.FUNCION_NAME_SPACE, "");
		RestClient.setSession("SESSION_TOKEN_PLACEHOLDER");
		WebComplexFactory factory = WebComplexFactory
				.getInstance(EntryPointEnum.dev);
		String className = ThridPartyService.class.getName();
		ThridPartyService thridPartyService = (ThridPartyService) factory
				.getClassInstance(className);
		try {
			String result = thridPartyService.delRunNumber("2014-02-04");
			System.out.print(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the maximum run count over one full day and prints exercise_number from the first
	 * record.
	 */
	public static void testgetMaxRunNumber(){
		RestClient restClient = new RestClient(EntryPointEnum.dev.toString(),
				ThridPartyService.FUNCION_NAME_SPACE, "");
		RestClient.setSession("SESSION_TOKEN_PLACEHOLDER");
		WebComplexFactory factory = WebComplexFactory
				.getInstance(EntryPointEnum.dev);
		String className = ThridPartyService.class.getName();
		ThridPartyService thridPartyService = (ThridPartyService) factory
				.getClassInstance(className);
		try {
			List<ThridPartyDomain> list = thridPartyService.GetMaxRunNumber("2014-02-04 00:00:00", "2014-02-04 23:59:59");
			System.out.println(list.get(0).exercise_number);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the same one-day range as testgetMaxRunNumber and also prints exercise_number from the
	 * first record. The list must hold at least one record, or get(0) throws and the catch prints
	 * the stack trace.
	 */
	public static void testgetMaxHealthInfoList(){
		RestClient restClient = new RestClient(EntryPointEnum.dev.toString(),
				ThridPartyService.FUNCION_NAME_SPACE, "");
		RestClient.setSession("SESSION_TOKEN_PLACEHOLDER");
		WebComplexFactory factory = WebComplexFactory
				.getInstance(EntryPointEnum.dev);
		String className = ThridPartyService.class.getName();
		ThridPartyService thridPartyService = (ThridPartyService) factory
				.getClassInstance(className);
		try {
			List<ThridPartyDomain> list = thridPartyService.getMaxHealthInfoList("2014-02-04 00:00:00", "2014-02-04 23:59:59");
			System.out.println(list.get(0).exercise_number);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Prints sum_exercise_number from the first record returned for the date. As in the other
	 * checks, an empty list ends in a printed IndexOutOfBoundsException.
	 */
	public static void testgetSumRunNumber(){
		RestClient restClient = new RestClient(EntryPointEnum.dev.toString(),
				ThridPartyService.FUNCION_NAME_SPACE, "");
		RestClient.setSession("SESSION_TOKEN_PLACEHOLDER");
		WebComplexFactory factory = WebComplexFactory
				.getInstance(EntryPointEnum.dev);
		String className = ThridPartyService.class.getName();
		ThridPartyService thridPartyService = (ThridPartyService) factory
				.getClassInstance(className);
		try {
			List<ThridPartyDomain> list = thridPartyService.getSumRunNumber("2013-01-01");
			System.out.println(list.get(0).sum_exercise_number);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
