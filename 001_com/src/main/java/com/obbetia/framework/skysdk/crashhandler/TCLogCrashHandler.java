/*
 * Writes a crash's stack trace to a per-package file and announces it by broadcast, sitting in
 * front of the default handler that was installed before it. active stores the context, saves the
 * current default handler and installs this one; deactive puts the saved handler back. On a crash
 * the trace is written to logDir, the directory and file are opened with chmod 777, and an intent
 * names the package and file path. The exception is then passed to the saved handler.
 */
package com.obbetia.framework.skysdk.crashhandler;

import android.content.Context;
import android.content.Intent;

import com.obbetia.framework.skysdk.android.SkySystemUtil;
import com.obbetia.framework.skysdk.logger.SkyLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class TCLogCrashHandler implements Thread.UncaughtExceptionHandler {
	private Context mContext = null;
	private Thread.UncaughtExceptionHandler defaultHandler = null;
	private String broadcastIntent = "com.tianci.logcrash.catched";
	private String logDir = "/skydir/extra/crashlog";
	private final String TAG = "TCLogCrash";

	public TCLogCrashHandler() {
		SkyLogger.i(TAG, "new LogCrashHandler");
	}
	/**
	 * A null context leaves everything unchanged; otherwise the current default is saved so
	 * crashes can be chained to it and deactive can restore it.
	 */
	public void active(Context context){
		if (context != null) {
			mContext = context;
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}
	
	public void deactive(){
		// Does nothing unless active has saved a handler.
		if (defaultHandler != null) 
			Thread.setDefaultUncaughtExceptionHandler(defaultHandler);		
	}

	public String getName(){
		return (mContext == null ? "NULL" : mContext.getClass().getName());
	}
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		SkyLogger.i(TAG, "accurs uncaughtException");
		handleException(thread, ex);
		// Delegates to the saved handler even when handleException returns false, so the usual
		// crash handling still follows.
		defaultHandler.uncaughtException(thread, ex);
	}

	private boolean handleException(Thread thread, Throwable ex) {
		if (thread == null || ex == null){
			SkyLogger.i(TAG, "handleException but. thread == null || ex == null, retutn false");;
			return false;
		}
		saveLogToFile(ex);
		return true;
	}

	private void saveLogToFile(Throwable ex) {
		try {
			StringBuffer sb = new StringBuffer();
			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			ex.printStackTrace(printWriter);
			sb.append(writer.toString());
			SkyLogger.i(TAG, "SkyLogger is : " + sb.toString());
			// The name depends only on the package, for example "SkyLogger-com.example.app.crash",
			// and the stream below opens with append false, so each crash overwrites the previous
			// one.
			String fileNameString = "SkyLogger-"
					+ mContext.getPackageName() + ".crash";
			File logDirFile = new File(logDir);
			if (!logDirFile.exists()) {
				SkyLogger.i(TAG, "mkdir : " + logDir);
				logDirFile.mkdirs();
				// Directory and file permissions are opened up right after creation so processes
				// other than the crashing app can read and replace the log.
				SkySystemUtil.execCmd(SkySystemUtil.LINUX_CMD.LINUX_CMD_CHMOD, " 777 " + logDir);
			}
			File errorLogFile = new File(logDir + File.separator
					+ fileNameString);
			if (!errorLogFile.exists()) {
				SkyLogger.i(TAG, "createNewFile : " + logDir + File.separator
						+ fileNameString);
				errorLogFile.createNewFile();
				SkySystemUtil.execCmd(SkySystemUtil.LINUX_CMD.LINUX_CMD_CHMOD, " 777 " + logDir
						+ File.separator + fileNameString);
			}

			FileOutputStream fos = new FileOutputStream(errorLogFile, false);
			try {
				fos.write(sb.toString().getBytes());
			} finally {
				fos.close();
			}
			SkyLogger.i(TAG, "fileName : " + logDir + File.separator
					+ fileNameString);
			// The extras package_name and log_file_path let a receiver find the file just written.
			Intent intent = new Intent(broadcastIntent);
			intent.putExtra("package_name", mContext.getPackageName());
			intent.putExtra("log_file_path", logDir + File.separator
					+ fileNameString);
			SkyLogger.i(TAG, "sendBroadcast : " + broadcastIntent);
			mContext.sendBroadcast(intent);
		} catch (Exception e) {
			SkyLogger.i(TAG, "an error accurs when save SkyLogger : "
					+ e.toString());
			e.printStackTrace();
		}
	}
}
