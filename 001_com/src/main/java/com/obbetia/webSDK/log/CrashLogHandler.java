/*
 * Counts crashes by digest in the crashLog table and reports them to the server through
 * RestClient. handleData stores the stack for a new digest or raises a known digest's count, then
 * calls InformSubmit. InformSubmit sends each row's digest, count and device details. When the
 * server answers "1", it also sends the stack. A row is deleted only after a 200 reply, so failed
 * reports wait for the next call.
 */
package com.obbetia.webSDK.log;

import com.obbetia.webSDK.log.http.ErrorKey;
import com.obbetia.webSDK.log.http.ErrorStack;
import com.obbetia.webSDK.log.http.RestClient;
import com.obbetia.webSDK.utils.SkyJSONUtil;
import com.obbetia.webSDK.webservice.RestCallResult;

import java.util.HashMap;
import java.util.List;

public class CrashLogHandler extends ALogHandler {
	private static CrashLogHandler instance = null;
	/**
	 * Set by getInstance from its third argument and sent as the report's mac; the first argument
	 * goes to the superclass.
	 */
	private String mac;

	private CrashLogHandler(String mac, ILogSdk sdk) {
		super(mac, sdk);
	}

	public static CrashLogHandler getInstance(String mac, ILogSdk sdk, String m) {
		if (instance == null) {
			instance = new CrashLogHandler(mac, sdk);
			instance.mac = m;
		}
		return instance;
	}

	@Override
	public void handleData(String message) {

		// Field one is the stack and field two its digest; a message with fewer than two fields
		// throws ArrayIndexOutOfBoundsException.
		String[] toks = message.split(String.valueOf((char) 5));
		// quote characters are doubled so the values stay inside the SQL literals
		String md5 = toks[1].replace("'", "''");
		// 崩溃的堆栈信息
		logCollector
				.createTable(
						"crashLog",
						"`md5` VARCHAR(128) NOT NULL,  `details` VARCHAR(10000) NULL,  `create_time` TIMESTAMP NULL DEFAULT CURRENT_TIMESTAMP ,  `count` INT NOT NULL DEFAULT 1,  PRIMARY KEY (`md5`)");
		List<HashMap<String, Object>> table = logCollector
				.query("select * FROM crashLog WHERE md5 = '" + md5 + "'");

		// A new digest starts at count 1. A repeat only increments the count (3 becomes 4) and
		// keeps the first stored stack.
		if (table.size() == 0) {
			logCollector
					.exec("insert into `crashLog`(md5,details,count) VALUES('"
							+ md5 + "', '" + toks[0].replace("'", "''") + "',1)");
		} else {
			int count = Integer
					.parseInt(table.get(0).get("count").toString()) + 1;
			logCollector.exec("UPDATE crashLog SET count =" + count
					+ " WHERE md5 = '" + md5 + "'");
		}
		InformSubmit();
	}

	public void InformSubmit() {

		List<HashMap<String, Object>> listVal = logCollector
				.query("SELECT * FROM crashLog");
		int listSize = listVal.size();

		try {
			if (listSize > 0) {
				RestClient restClient = new RestClient("addError", "err");
				// Every stored row is reported on each call, not only the digest that triggered
				// it.
				for (HashMap<String, Object> pars : listVal) {
					// Rows with a zero count are dropped without being reported.
					if (pars.get("count").toString().equals("0")) {
						logCollector.exec("DELETE FROM `crashLog` WHERE `md5`='"
								+ pars.get("md5").toString().replace("'", "''") + "'");
					} else {
						ErrorKey ek = new ErrorKey();
						// Chip, model and system version come from the superclass; each falls back
						// to "UnKnown" when null.
						ek.setChip((getChip() != null) ? getChip() : "UnKnown");
						ek.setErrorDigest(pars.get("md5").toString());
						ek.setModel((getModel() != null) ? getModel()
								: "UnKnown");
						ek.setNum(Integer.parseInt(pars.get("count").toString()));
						ek.setVersion((getSysversion() != null) ? getSysversion()
								: "UnKnown");
						ek.setMac(mac);
						RestCallResult rkey = restClient
								.callFunc(SkyJSONUtil.getInstance().compile(ek));
						System.out.println(rkey.getErrorCode());
						// Any status other than 200 keeps the row, so it is reported again next
						// time with its accumulated count.
						if ((rkey.getErrorCode() == 200)) {
							// Any other result skips the stack upload.
							if ((rkey.getObject().toString().equals("1"))) {
								System.out
										.println("Server Request more information.");
								// 服务端不存在该错误信息，新增至服务器
								RestClient restClientEI = new RestClient(
										"addErrorInfo", "err");
								ErrorStack es = new ErrorStack();
								es.setErrorDigest(pars.get("md5").toString());
								es.setErrorStack(pars.get("details").toString());
								RestCallResult rstack = restClientEI
										.callFunc(SkyJSONUtil.getInstance()
												.compile(es));
								System.out.println(rstack.getErrorCode()
										+ rstack.getErrorMessage());
							} else {
								System.out
										.println("CrashStack inform exists in server, do not need more .");
							}
							// The deletion does not wait on the stack upload's result.
							logCollector
									.exec("DELETE FROM `crashLog` WHERE `md5`='"
											+ pars.get("md5").toString().replace("'", "''") + "'");
						}
					}
				}
			} else {
				return;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}
}
