/*
 * Keeps a side file next to each download, at the download path plus "_record.txt", holding the
 * text form of a `SkyRecordInfo`. `writeRecord` saves the string, `readRecord` parses it back, and
 * `deleteRecord` removes the file. I/O errors are printed, not thrown.
 */
package com.obbetia.framework.skysdk.net;

import com.obbetia.framework.skysdk.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 登记下载记录的接口
 * 
 */
public class RecordDownInfo {
	/**
	 * Used only by `main`.
	 */
	private static	String locallocation = "E:/down";
	private static String recordNameLast = "_record.txt";//文件存储位置的后缀
	
	/**
	 * 删除记录下载的文件
	 */
	public static boolean deleteRecord(String fileAbsolutionPath){
		// A null or empty path returns false. A record that does not exist counts as already
		// deleted and returns true.
		if(fileAbsolutionPath==null || fileAbsolutionPath.equals(""))
			return false;
		File file = new File(fileAbsolutionPath+recordNameLast);
		if(file.exists()){
			return file.delete();
		}else{
			return true;
		}
	}
	
	
	/**
	 * 读登记下载的文件
	 */

	public static SkyRecordInfo readRecord(final String fileAbsolutionPath){
		// The empty default is returned when the file is missing or reading fails.
		SkyRecordInfo record = new SkyRecordInfo();
		File file = new File(fileAbsolutionPath+recordNameLast);
		if(file.exists()){
			try {
				FileInputStream fis  = new FileInputStream(file);
				try {
					// The buffer is sized to the whole file. The loop keeps reading until the
					// buffer is full or `read` returns 0 or -1. For example, a 10-byte file read
					// as 6 and then 4 bytes ends with total = 10.
					byte buffer[] = new byte[(int) file.length()];   
					int total = 0, n;
					while (total < buffer.length && (n = fis.read(buffer, total, buffer.length - total)) > 0)
						total += n;
					// This is decoded with the platform default charset, the same one `getBytes`
					// uses in `writeRecord`.
					String recordString = new String(buffer, 0, total);
					record = new SkyRecordInfo(recordString);
				} catch (IOException e) {
					e.printStackTrace();
				}
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return record;
	}
	
	
	/**
	 * 登记下载的文件
	 */
	public static void writeRecord(final String fileAbsolutionPath,String recordString){
		try {
			// Opening without append replaces any earlier record for the same path.
			FileOutputStream fos  = new FileOutputStream(new File(fileAbsolutionPath+recordNameLast));
			try {
				fos.write(recordString.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 *测试main函数
	 */
	public static void main(String[] args) {

		// Round trip: write a record, read it back and log it, then delete it.
		SkyRecordInfo record = new SkyRecordInfo();
		record.fileName = "xxxx";
		record.realLength = 777833;
		record.url = "http://translate.google.cn/?hl=en#zh-CN/en/%E5%8F%8D%E5%BA%8F%E5%88%97%E5%8C%96";
		writeRecord(locallocation, record.toString());
		Logger.i(readRecord(locallocation).toString());
		deleteRecord(locallocation);
		
	}
}
