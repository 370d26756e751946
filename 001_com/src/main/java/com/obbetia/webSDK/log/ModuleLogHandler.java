/*
 * Tracks how long each module or signal source stays in use and reports one duration record per
 * finished session. Events arrive through handleData or handleSignalSourceData and pass to
 * ModuleActionLog, which stores Start and Pause rows in the module_action table, stamps pause
 * lengths on Resume, and on Stop turns the rows into a duration record via handleStop. Starting
 * anything first closes any open session whose module is a signal source. On creation, rows left
 * over from an earlier run are closed using the last keepalive time.
 */
package com.obbetia.webSDK.log;

import com.obbetia.webSDK.log.LogConstants.VideoModuleAction;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ModuleLogHandler extends ALogHandler {
	/**
	 * Shared by getInstance; only the first call's arguments are used, and later calls return this
	 * object unchanged.
	 */
	private static ModuleLogHandler instance = null;

	/**
	 * Quoted, comma-separated list pasted straight into SQL "in (...)" clauses, so each entry must
	 * stay wrapped in single quotes.
	 */
	private static String SignalSource = "'ATV','DTV','DTVAPK','DTVDTMB','DTVDTMBAPK','IPLIVE',"
			+ "'AV','AV0','AV1','AV2','YUV','VGA','HDMI1','HDMI2','HDMI3',"
			+ "'PC','DVBC','DTMB','IPTV','地面数字','视频1','视频2','4K HDMI1','4K HDMI2',"
			+ "'4K HDMI3/MHL','模拟电视','有线数字','分量','电脑'";

	private DeviceType devType = DeviceType.TV;

	private ModuleLogHandler(String handlerName, ILogSdk logSdk,
			DeviceType deviceType) {
		super(handlerName, logSdk);
		this.devType = deviceType;
		// current is the event time in milliseconds and is the primary key; cut_time holds a pause
		// length and stays 0 until a Resume fills it in.
		logSdk.createTable(
				"module_action",
				"current BIGINT PRIMARY KEY, module TEXT, action TEXT,cut_time NUMERIC");

		HashMap<String, Object> map;

		List<HashMap<String, Object>> cursor = logSdk
				.query("select * from module_action order by current desc");

		// Rows that survive to startup belong to sessions that never received a Stop.
		if (cursor.size() > 0) {

			System.out.println("shenshu ModuleLog : shut down the tv, repair...");

			Set<String> modulelist = new HashSet<String>();
			String tmpmodule;
			Iterator<HashMap<String, Object>> it = cursor.iterator();
			while (it.hasNext()) {

				map = it.next();
				if (map.get("module") != null) {
					tmpmodule = map.get("module").toString();
					modulelist.add(tmpmodule);
				}
			}

			List<HashMap<String, Object>> logcursor = logSdk
					.query("select * from keepalive order by current desc limit 1");

			long alivetime = -1;
			if (logcursor.size() > 0) {
				// The assumed stop time is the newest keepalive plus 300000 ms. With no keepalive
				// row it stays -1, so the reported durations come out negative.
				alivetime = Long.parseLong(logcursor.get(0).get("current")
						.toString()) + 5 * 60 * 1000;
			}

			// 针对每一个信号源都需要修复一次
			for (String tMod : modulelist) {
				// Each handleStop call deletes that module's rows after reporting, so each module
				// is reported once.
				handleStop(tMod, alivetime);
			}

		}

	}

	public static ModuleLogHandler getInstance(String handlerName,
			ILogSdk logSdk, DeviceType deviceType) {
		if (instance == null) {
			instance = new ModuleLogHandler(handlerName, logSdk, deviceType);
		}

		return instance;
	}

	/**
	 * current must parse as a long; a malformed value throws NumberFormatException before any row
	 * is touched.
	 */
	public void ModuleActionLog(String module, String action, String current) {
		long ltime = Long.parseLong(current);
		VideoModuleAction action_type = VideoModuleAction.Other;
		try {
			// An action name that matches no constant keeps Other and falls to the default branch,
			// where it is ignored.
			action_type = VideoModuleAction.valueOf(action);
		} catch (Exception e) {

		}
		switch (action_type) {
		// 开始
		case Start:
			// Runs for every Start, whatever the module, so at most one signal-source session
			// stays open at a time.
			handleTVSourceStop(ltime);
			logCollector.insert(
					"module_action",
					new Object[] { String.valueOf(ltime), module,
							action, 0 });
			break;
		// 暂停
		case Pause:

			logCollector.insert(
					"module_action",
					new Object[] { String.valueOf(ltime), module,
							action, 0 });
			break;

		// 恢复
		case Resume:
			// Finds the newest Pause for this module that has not yet been resumed, marked by
			// cut_time=0.
			List<HashMap<String, Object>> cursor = logCollector.query(
					"select * from module_action where module='"
							+ escapeSql(module)
							+ "' and action='Pause' and cut_time=0 order by current desc limit 1");

			if (cursor.size() >= 1) {

				String prime = cursor.get(0).get("current").toString();

				// Pause at 3000 and Resume at 3500 store cut_time=500 on the Pause row.
				long diff = ltime - Long.parseLong(prime);

				// 记录暂停时长
				logCollector.exec("update module_action set cut_time=" + diff
						+ " where current=" + prime);
			}

			break;

		// 停止
		case Stop:
			handleStop(module, ltime);
			break;
		default:
			break;
		}

	}

	private void handleStop(String module, long ltime) {
		// Rows are read newest first, so the loop subtracts later pauses until it reaches the most
		// recent Start. For Start at 1000, a Pause with cut_time 500, and Stop at 6000, diff is
		// 6000-500-1000=4500.
		List<HashMap<String, Object>> cursor = logCollector.query("select * from module_action where module='" + escapeSql(module) + "' order by current desc");
		if (cursor.size() >= 1) {
			HashMap<String, Object> map;
			long diff = ltime;
			// Stays empty if no Start row exists; diff is then ltime minus any pause lengths.
			String begintime = "";
			String tmpOp;
			Iterator<HashMap<String, Object>> it = cursor.iterator();
			while (it.hasNext()) {
				map = it.next();
				tmpOp = map.get("action").toString();
				if (tmpOp.toLowerCase().equals("start")) {
					begintime = map.get("current").toString();

					diff = diff - Long.parseLong(begintime);
					break;
				} else if (tmpOp.toLowerCase().equals("pause")) {
					diff = diff
							- Long.parseLong(map.get("cut_time").toString());
				}
			}

			String[] fields = { module, begintime, String.valueOf(ltime),
					String.valueOf(diff) };
			String logstr = formatLogData(devType, fields);

			String fid = "ModuleUseTimelong";
			// A device of type A reports under an "A"-prefixed id.
			if (devType.equals(DeviceType.A))
				fid = "A" + fid;

			logCollector.log(fid, logstr);

			System.out.println("shenshu " + fid + " submit : " + logstr);

			logCollector.exec("delete from module_action "
					+ " where module='" + escapeSql(module) + "'");
		}
	}

	private void handleTVSourceStop(long ltime) {
		// Only the newest Start among signal-source rows is measured, and pauses are not
		// subtracted here.
		List<HashMap<String, Object>> cursor = logCollector.query("select * from module_action where module in("
						+ SignalSource + ") order by current desc");
		if (cursor.size() >= 1) {
			HashMap<String, Object> map;
			long diff = ltime;
			String begintime = "";
			String module = "";
			String tmpOp;
			Iterator<HashMap<String, Object>> it = cursor.iterator();
			while (it.hasNext()) {
				map = it.next();
				tmpOp = map.get("action").toString();
				if (tmpOp.toLowerCase().equals("start")) {
					begintime = map.get("current").toString();
					module = map.get("module").toString();
					diff = diff - Long.parseLong(begintime);
					break;
				}
			}

			String[] fields = { module, begintime, String.valueOf(ltime),
					String.valueOf(diff) };
			String logstr = formatLogData(devType, fields);

			String fid = "ModuleUseTimelong";
			if (devType.equals(DeviceType.A))
				fid = "A" + fid;

			logCollector.log(fid, logstr);

			System.out.println("shenshu " + fid + " submit : " + logstr);

			// Clears every signal-source row, including older Starts that were skipped above.
			logCollector.exec("delete from module_action "
					+ " where module in (" + SignalSource + ")");
		}
	}

	// 转义 SQL 字符串字面量中的单引号
	private static String escapeSql(String value) {
		// Doubling single quotes keeps a name containing an apostrophe inside its SQL string
		// literal.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 处理信号源记录
	 */
	public void handleSignalSourceData(String datastr) {

		// Fields are separated by char 5: fields[0] is the source name and fields[1] its
		// timestamp. The source is recorded as a Start.
		String[] fields = datastr.split(String.valueOf((char) 5));

		if (fields.length >= 3) {
			ModuleActionLog(fields[0], "Start", fields[1]);
		}
	}

	@Override
	public void handleData(String datastr) {

		String[] fields = datastr.split(String.valueOf((char) 5));

		// Expects at least four fields: module, action and time are used here, and any further
		// fields are ignored.
		if (fields.length < 4) {
			System.out.println("shenshu ModuleUseTimelong : rev data length error="
					+ fields.length);
		} else {
			ModuleActionLog(fields[0], fields[1], fields[2]);
		}
	}
}
