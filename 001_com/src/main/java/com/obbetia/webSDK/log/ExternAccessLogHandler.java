package com.obbetia.webSDK.log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Tracks link and unlink events of external inputs and submits one ExternAccess log per link,
 * including its duration.
 */
public class ExternAccessLogHandler extends ALogHandler {
	private static ExternAccessLogHandler instance = null;

	private ExternAccessLogHandler(String mac, ILogSdk sdk) {
		super(mac, sdk);

		sdk.createTable(
				"extern_access",
				"current BIGINT PRIMARY KEY, `type` TEXT,`index` INTEGER,capacity TEXT,action TEXT");

		// close links left open, ending them at the last keepalive time plus five minutes
		List<HashMap<String, Object>> listVal = sdk
				.query("select * from extern_access order by current desc");
		if (listVal.size() > 0) {
			// Stays -1 when no keepalive row exists; open links are then discarded, as no stop time is known.
			long maxKeepAlive = -1;
			List<HashMap<String, Object>> listKeepAlive = sdk
					.query("select * from keepalive order by current desc limit 1");
			if (listKeepAlive.size() > 0) {
				maxKeepAlive = Long.parseLong(listKeepAlive.get(0).get(
						"current").toString());
				maxKeepAlive += 300 * 1000;
			} else {
				logCollector.exec("delete from extern_access");
				return;
			}

			for (HashMap<String, Object> pars : listVal) {
				if (pars.get("action").toString().toLowerCase()
						.equals("link")) {
					handleStop(maxKeepAlive, pars.get("type").toString(), pars
							.get("index").toString());
				}
			}

		}
	}

	public static ExternAccessLogHandler getInstance(String mac, ILogSdk sdk) {
		if (instance == null) {
			instance = new ExternAccessLogHandler(mac, sdk);
		}
		return instance;
	}

	public void ExternAccessLog(String type, String index, String capacity,
			String action, String timeStamp) {
		// HDMI inputs are normalised: "HDMI2" becomes type "HDMI" with index "2", and a bare
		// "HDMI" gets index "-1".
		if (type.contains("HDMI")) {
			index = type.replace("HDMI", "");
			if (index.equals("")) {
				index = "-1";
			}
			type = "HDMI";
		}

		long time = Long.parseLong(timeStamp);
		// action link ，insert db
		if (action.toLowerCase().equals("link")) {
			logCollector.insert("extern_access", new Object[] {
					String.valueOf(time), type, index, capacity, action });
			return;
		}
		// action unlink，calculate duration
		if (action.toLowerCase().equals("unlink")) {
			// pop last link Action
			handleStop(time, type, index);
		}

	}
	/**
	 * Matches by type and index.
	 */
	private void handleStop(long time, String type, String index) {
		String escapedType = type.replace("'", "''");
		List<HashMap<String, Object>> listVal = logCollector
				.query("select * from extern_access where `type`='" + escapedType
						+ "'  order by current desc");

		// Only the newest row for the input counts; the rows of the type's other inputs are kept.
		HashMap<String, Object> keyval = null;
		List<HashMap<String, Object>> others = new ArrayList<HashMap<String, Object>>();
		for (HashMap<String, Object> row : listVal) {
			if (!index.equals(String.valueOf(row.get("index"))))
				others.add(row);
			else if (keyval == null)
				keyval = row;
		}
		if (keyval == null) {
			return;
		}
		// If it is not a link, nothing is logged, but the input's rows are still deleted.
		// last link Action
		if (keyval.get("action").toString().toLowerCase()
				.equals("link")) {
			String linktime = keyval.get("current").toString();

			// Duration is in the timestamps' units. For example, a link at 1000 and a stop at
			// 61000 give 60000.
			long diff = time - Long.parseLong(linktime);

			String[] fields = new String[6];

			fields[0] = type;
			fields[1] = index;
			fields[2] = keyval.get("capacity").toString();
			fields[3] = linktime;
			fields[4] = String.valueOf(time);
			fields[5] = String.valueOf(diff);
			String log = formatLogData(DeviceType.TV, fields);

			logCollector.log("ExternAccess", log);
			System.out.println("shenshu ExternAccess submit : " + log);
		}
		// remove this type's entries from temp Table, then put back those of its other inputs
		logCollector.exec("delete from extern_access where `type`='" + escapedType
				+ "'");
		for (HashMap<String, Object> row : others) {
			logCollector.insert("extern_access", new Object[] { row.get("current"),
					row.get("type"), row.get("index"), row.get("capacity"), row.get("action") });
		}
	}

	@Override
	public void handleData(String message) {
		String[] toks = message.split(String.valueOf((char) 5));
		// Six fields are required, though only the first five are used.
		if (toks.length < 6) {
			System.out.println("shenshu CacheLog : rev data length error="
					+ toks.length);
			return;
		}
		ExternAccessLog(toks[0], toks[1], toks[2], toks[3], toks[4]);

	}

}
