/*
 * Buffers module actions in the activity_path table. When a video action arrives, the buffered
 * rows become AActivityPath log records and the table is emptied. handleData and ModuleActionLog
 * insert rows keyed by the caller's timestamp. VideoActionLog reads the rows newest first, appends
 * the video's type to the newest row's rstype, logs every row and then deletes them all. The
 * constructor clears the table, so rows from before start-up are dropped.
 */
package com.obbetia.webSDK.log;

import java.util.HashMap;
import java.util.List;

public class ActivityPathLogHandler extends ALogHandler {
	private static ActivityPathLogHandler instance = null;
	private DeviceType devType = DeviceType.TV;

	private ActivityPathLogHandler(String mac, ILogSdk sdk, DeviceType type) {
		super(mac, sdk);
		sdk.createTable(
				"activity_path",
				"current BIGINT PRIMARY KEY, op_path TEXT, rsid TEXT, rsname TEXT, rsurl TEXT, rstype TEXT, rssource TEXT");

		sdk.exec("delete from activity_path ");
	}

	public static ActivityPathLogHandler getInstance(String mac, ILogSdk sdk,
			DeviceType type) {
		if (instance == null) {
			instance = new ActivityPathLogHandler(mac, sdk, type);
			instance.devType = type;
		}
		return instance;
	}

	public void VideoActionLog(String message) {
		// Fields are split on char 5, and at least seven are required even though only the third
		// is read.
		String[] toks = message.split(String.valueOf((char) 5));
		if (toks.length < 7) {
			System.out
					.println("shenshu VideoActionLog : rev data length error="
							+ toks.length);
			return;
		}

		String rsid = "";
		String rstype = "";

		// third field has the form rsid@rstype
		String str = toks[2];
		String[] params1 = str.split("@");
		// Without an "@" in the third field nothing is logged, but the table is still cleared
		// below.
		if (params1.length >= 2) {
			rsid = params1[0];
			rstype = params1[1];

			List<HashMap<String, Object>> listVal = logCollector
					.query("select * from activity_path order by current desc");

			// The newest row gets the video's type appended: rstype "movie" with "tv" gives
			// "movie#tv". A null rstype gives an empty field instead.
			if (listVal.size() >= 1) {
				String[] fields = new String[6];
				fields[0] = listVal.get(0).get("op_path").toString();
				fields[1] = listVal.get(0).get("rsid") == null ? "" : listVal
						.get(0).get("rsid").toString();
				fields[2] = listVal.get(0).get("rsname") == null ? ""
						: listVal.get(0).get("rsname").toString();
				fields[3] = listVal.get(0).get("rsurl") == null ? "" : listVal
						.get(0).get("rsurl").toString();
				fields[4] = listVal.get(0).get("rstype") == null ? "" : (listVal
						.get(0).get("rstype").toString() + "#" + rstype);
				fields[5] = listVal.get(0).get("rssource") == null ? ""
						: listVal.get(0).get("rssource").toString();
				String log = formatLogData(devType, fields);

				logCollector.log("AActivityPath", log);
				System.out
						.println("shenshu AActivityPath submit : " + log);
			}
			if (listVal.size() > 1) {
				// The newest row is already logged, so it is removed and the loop sends only the
				// older rows, unchanged.
				listVal.remove(0);
				for (HashMap<String, Object> pars : listVal) {
					String[] fields = new String[6];
					fields[0] = pars.get("op_path").toString();
					fields[1] = pars.get("rsid").toString();
					fields[2] = pars.get("rsname").toString();
					fields[3] = pars.get("rsurl").toString();
					fields[4] = pars.get("rstype").toString();
					fields[5] = pars.get("rssource").toString();
					String log = formatLogData(devType, fields);
					logCollector.log("AActivityPath", log);
					System.out.println("shenshu AActivityPath submit : "
							+ log);
				}
			}
		}

		// Reached on every path past the length check, so each video action consumes the whole
		// buffered path.
		logCollector.exec("delete from activity_path ");
	}

	public void ModuleActionLog(String op, String rsid, String rsname,
			String requestURL, String rstype, String rssource, String timeStamp) {
		// parseLong throws NumberFormatException for a non-numeric timestamp. The parsed value
		// becomes the current key.
		long time = Long.parseLong(timeStamp);

		logCollector
				.insert("activity_path", new Object[] { String.valueOf(time),
						op, rsid, rsname, requestURL, rstype, rssource });

	}

	@Override
	public void handleData(String message) {
		// The seven fields are op, rsid, rsname, URL, rstype, rssource and timestamp, passed in
		// that order.
		String[] toks = message.split(String.valueOf((char) 5));
		if (toks.length < 7) {
			System.out
					.println("shenshu ActivityPath : rev data length error="
							+ toks.length);
			return;
		}
		ModuleActionLog(toks[0], toks[1], toks[2], toks[3], toks[4], toks[5],
				toks[6]);
	}
}
