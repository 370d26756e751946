/*
 * Stores each log call as one row in a SQLite table, with the level written as a one-letter type:
 * D, I, W or E. Server-level messages skip the database and go to `LogToPush`. If opening the
 * database fails, construction fails; if an insert fails, that entry is lost silently.
 */
package com.obbetia.framework.skysdk.logger;

import android.database.sqlite.SQLiteDatabase;

import com.obbetia.framework.skysdk.properties.SkyGeneralProperties;

public class DBLogAppender implements LogAppender {
	/**
	 * The %s is filled with the table name by `String.format`. IF NOT EXISTS lets an existing log
	 * table be reused.
	 */
	private static final String createStatement =
		"CREATE TABLE IF NOT EXISTS `%s` (" +
        "`type` TEXT, " +
        "`time` TEXT, " +
        "`className` TEXT, " +
        "`methodName` TEXT, " +
        "`lineNumber` TEXT, " +
        "`message` TEXT);";
	
	public static final String defaultPath = 
		SkyGeneralProperties.SKY_DIR + "/log.db";
	
	private SQLiteDatabase db;
	private String tableName;
	
	public DBLogAppender(String dbPath, String tName) throws Exception {
		try {
			db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
			db.execSQL(String.format(createStatement, tName));
			tableName = tName;
		}
		catch (Exception e) {
			// `db` is cleared and the error rethrown, so a failed open is reported to the caller.
			db = null;
			throw e;
		}
	}
	
	public DBLogAppender(String tName) throws Exception {
		this(defaultPath, tName);
	}
	
	@Override
	public void logDebug(LogInfo msg) {
		log("D", msg);
	}

	@Override
	public void logInfo(LogInfo msg) {
		log("I", msg);
	}

	@Override
	public void logWarning(LogInfo msg) {
		log("W", msg);
	}

	@Override
	public void logError(LogInfo msg) {
		log("E", msg);
	}

	@Override
	public void logServer(LogInfo msg) {
		// A message without a tag is pushed under the fixed tag "ClientBugSubmit".
		if(msg.tag != null) {
			LogToPush.sendPush(msg.tag, msg.message);
		}
		else {
			LogToPush.sendPush("ClientBugSubmit", msg.message);
		}
	}

	private void log(String type, LogInfo msg) {
		// The table name is joined into the SQL text, while the six values are bound to
		// placeholders in column order.
		String insertST = 
			"INSERT INTO `" + tableName + "` VALUES(?,?,?,?,?,?)";
		// With no open database nothing is written, and insert errors are swallowed.
		if (db != null) try {
			db.execSQL(insertST, new Object[]{
					type, msg.time, msg.className, msg.methodName,
					msg.lineNumber, msg.message});
		}
		catch (Exception e) { }
	}
	
	//for test
	public static void main(String[] args) {
		try {
			Logger.setManager(new LogManager(new DBLogAppender("default"), -1, -1));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.info("This is info");
		Logger.error("This is a error");
		Logger.warning("This is warning");
		Logger.debug("This is debug");
	}
}
