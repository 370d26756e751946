/*
 * Records video stalls (playback blocks) per resource and reports those longer than 500 ms.
 * handleData passes five char-5-separated fields to ModuleActionLog. A Start inserts a row into
 * video_stuck, and a Stop measures from the newest Start for the same rsname, logs a block record,
 * and deletes that resource's rows. The table is cleared on creation, so stalls still open from an
 * earlier run are dropped rather than reported.
 */
package com.obbetia.webSDK.log;

import com.obbetia.webSDK.log.LogConstants.VideoModuleAction;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class VideoErrorLogHandler extends ALogHandler {
	private static VideoErrorLogHandler instance = null;

	private DeviceType devType = DeviceType.TV;

	private VideoErrorLogHandler(String handlerName, ILogSdk logSdk,
			DeviceType deviceType) {
		super(handlerName, logSdk);
		logSdk
				.createTable("video_stuck",
						"current BIGINT PRIMARY KEY, rsname TEXT, rsid INT,rsurl TEXT, action TEXT");

		// Removes rows left from an earlier run without reporting them.
		logSdk.exec("delete from video_stuck ");

	}

	public static VideoErrorLogHandler getInstance(String handlerName,
			ILogSdk logSdk, DeviceType deviceType) {
		if (instance == null) {
			instance = new VideoErrorLogHandler(handlerName, logSdk, deviceType);
			// The constructor does not store deviceType, so it is assigned here. A later call with
			// a different type does not change it.
			instance.devType = deviceType;
		}

		return instance;
	}

	public void ModuleActionLog(String rsname, String rsid, String rsurl,
			String action, String current) {
		long ltime = Long.parseLong(current);
		VideoModuleAction action_type = VideoModuleAction.Other;
		try {
			action_type = VideoModuleAction.valueOf(action);
		} catch (Exception e) {

		}
		switch (action_type) {
		// 开始
		case Start:
			logCollector.insert("video_stuck",
					new Object[] { String.valueOf(ltime), rsname, rsid, rsurl,
							action });
			break;

		// 停止
		case Stop:
			handleStop(rsname, ltime);
			break;
		default:
			break;
		}

	}

	private void handleStop(String rsname, long ltime) {
		List<HashMap<String, Object>> cursor = logCollector
				.query("select * from video_stuck where rsname='" + escapeSql(rsname)
						+ "' order by current desc");
		if (cursor.size() >= 1) {
			HashMap<String, Object> map;
			long diff = ltime;
			String rsurl = "";
			String rsid = "0";
			String tmpOp;
			Iterator<HashMap<String, Object>> it = cursor.iterator();
			while (it.hasNext()) {
				map = it.next();
				tmpOp = map.get("action").toString();

				// Overwritten on every row visited, so it ends as the Start row's rsid, or the
				// oldest row's rsid when no Start exists.
				rsid = map.get("rsid").toString();
				if (tmpOp.toLowerCase().equals("start")) {
					diff -= Long.parseLong(map.get("current").toString());
					rsurl = map.get("rsurl").toString();
					break;
				}
			}

			// Stalls of 500 ms or less are not logged, but their rows are still deleted below. For
			// Start at 1000 and Stop at 1400, diff is 400 and nothing is submitted.
			if (diff > 500) {
				String[] fields = { "-1", rsurl, rsname, rsid, "block",
						String.valueOf(diff), "", "" };
				String logstr = formatLogData(devType, fields);

				String fid = "VideoErrorRecordNew";

				if (devType.equals(DeviceType.A)) {
					fid = "A" + fid;
				} else if(devType.equals(DeviceType.TV)){
					// TV records carry LogAPIForPush.systemversion as an extra leading field;
					// other non-A devices use the shorter field list.
					String[] fields2 = { LogAPIForPush.systemversion,"-1", rsurl, rsname, rsid, "block",
							String.valueOf(diff), "", "" };
					logstr = formatLogData(devType,fields2); 
				}

				logCollector.log(fid, logstr);

				System.out.println("shenshu " + fid + " submit : " + logstr);
			}

			logCollector.exec("delete from video_stuck "
					+ " where rsname='" + escapeSql(rsname) + "'");
		}
	}

	// 转义 SQL 字符串字面量中的单引号
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public void handleData(String datastr) {

		String[] fields = datastr.split(String.valueOf((char) 5));

		// Expects rsname, rsid, rsurl, action and time, in that order.
		if (fields.length < 5) {
			System.out.println("shenshu VideoStuck : rev data length error="
					+ fields.length);
		} else {
			ModuleActionLog(fields[0], fields[1], fields[2], fields[3],
					fields[4]);
		}
	}
}
