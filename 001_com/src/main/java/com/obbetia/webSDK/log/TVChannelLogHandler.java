/*
 * Measures how long one TV channel stays on and logs a TVTimelong record when viewing ends. Events
 * from handleData go to TvChannelActionLog. A Start closes the previous channel through handleStop
 * before inserting its own row, so the channel_timelong table holds at most one open session. A
 * signal-source change also closes the session, and leftover rows found on creation are closed at
 * the last keepalive plus five minutes.
 */
package com.obbetia.webSDK.log;

import com.obbetia.webSDK.log.LogConstants.VideoModuleAction;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TVChannelLogHandler extends ALogHandler {
	private static TVChannelLogHandler instance = null;

	/**
	 * Shared by the constructor and handleStop, which builds its queries by concatenating this
	 * name.
	 */
	private String tableName = "channel_timelong";

	private TVChannelLogHandler(String handlerName, ILogSdk logSdk) {
		super(handlerName, logSdk);
		logSdk
				.createTable(
						tableName,
						"current BIGINT PRIMARY KEY, module TEXT, channel TEXT, action TEXT");

		HashMap<String, Object> map;

		List<HashMap<String, Object>> cursor = logSdk
				.query("select * from " + tableName + " order by current desc");

		if (cursor.size() > 0) {

			List<HashMap<String, Object>> logcursor = logSdk
					.query("select * from keepalive order by current desc limit 1");

			long alivetime = -1;
			if (logcursor.size() > 0) {
				alivetime = Long.parseLong(logcursor.get(0).get("current")
						.toString()) + 5 * 60 * 1000;
			}

			// 针对每一个信号源都需要修复一次
			Iterator<HashMap<String, Object>> it = cursor.iterator();
			while (it.hasNext()) {
				map = it.next();
				if (map.get("module") != null) {
					// The first handleStop call deletes the whole table, so later iterations find
					// no rows and log nothing.
					handleStop(alivetime);
				}
			}

		}

	}

	public static TVChannelLogHandler getInstance(String handlerName,
			ILogSdk logSdk) {
		if (instance == null) {
			instance = new TVChannelLogHandler(handlerName, logSdk);
		}

		return instance;
	}

	/**
	 * Only Start and Stop are acted on; any other action, including names unknown to
	 * VideoModuleAction, is ignored.
	 */
	public void TvChannelActionLog(String module, String channel,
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
			handleStop(ltime);
			logCollector.insert(tableName,
					new Object[] { String.valueOf(ltime), module,
							channel, action });
			break;
		// 停止
		case Stop:
			handleStop(ltime);
			break;
		default:
			break;
		}

	}

	/**
	 * Uses the newest Start row. For Start at 2000 and ltime 9000, the reported length is 7000. If
	 * no Start exists, the begin time is empty and the length equals ltime.
	 */
	private void handleStop(long ltime) {

		List<HashMap<String, Object>> cursor = logCollector
				.query("select * from " + tableName + " order by current desc");
		if (cursor.size() >= 1) {
			HashMap<String, Object> map;
			long diff = ltime;
			String begintime = "";
			String module = "";
			String channel = "";
			String tmpOp;
			Iterator<HashMap<String, Object>> it = cursor.iterator();
			while (it.hasNext()) {
				map = it.next();
				tmpOp = map.get("action").toString();
				if (tmpOp.toLowerCase().equals("start")) {
					begintime = map.get("current").toString();
					channel = map.get("channel").toString();
					module = map.get("module").toString();
					diff = diff - Long.parseLong(begintime);
					break;
				}
			}

			String[] fields = { module, channel, begintime,
					String.valueOf(ltime), String.valueOf(diff) };
			String logstr = formatLogData(DeviceType.TV, fields);

			String fid = "TVTimelong";

			logCollector.log(fid, logstr);

			System.out.println("shenshu " + fid + " submit : " + logstr);

			// Clears the table, so the next Start begins from empty.
			logCollector.exec("delete from " + tableName);
		}
	}

	/**
	 * 处理信号源记录
	 */
	public void handleSignalSourceData(String datastr) {

		// fields[1] is the signal-source timestamp; switching source ends the current channel
		// session at that moment.
		String[] fields = datastr.split(String.valueOf((char) 5));

		if (fields.length >= 3) {
			long ts = Long.parseLong(fields[1]);
			handleStop(ts);
		}
	}

	@Override
	public void handleData(String datastr) {

		String[] fields = datastr.split(String.valueOf((char) 5));

		// Expects module, channel, action and time, in that order.
		if (fields.length < 4) {
			System.out.println("shenshu TVTimelong : rev data length error="
					+ fields.length);
		} else {
			TvChannelActionLog(fields[0], fields[1], fields[2], fields[3]);
		}
	}

}
