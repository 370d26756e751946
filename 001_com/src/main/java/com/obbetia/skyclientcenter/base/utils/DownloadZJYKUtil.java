/*
 * Downloads one fixed APK into the app directory on a background thread, then offers to install
 * it. It picks a fresh download, a resume from a byte offset, or a full restart. It makes that
 * choice by comparing the local file size, the size saved in preferences under FILE_SIZE by an
 * earlier run, and the length the server reports now. openConnection builds each request, using
 * the system proxy on mobile networks, and connectAndGetCode connects it and reads the status.
 * promptInstall launches the installer through the caller's Handler when the target package is
 * absent.
 */
package com.obbetia.skyclientcenter.base.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.obbetia.config.HostConfig;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.umeng.UMEventId;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadZJYKUtil 
{
	/**
	 * Every request goes through openConnection, which passes this address through HostConfig.url
	 * before opening it.
	 */
	private final static String DOWNLOADZJYKURL = "http://dl.cdn.apkhost.example/fingertrip/apk/zjyk-tvpi1.apk";
	
	/**
	 * Runs on the caller's thread only up to the storage check, so the toast path needs a thread
	 * with a Looper; all network and file work happens on the new thread, and no result is
	 * reported back except through promptInstall.
	 */
	public static void downloadApk(final Context context , final Handler handler)
	{
		File dir = UtilClass.getAppDir(context);
		if(dir!=null){
			// A fixed file name lets a later call find a partial file and resume it.
			final File file = new File(dir , "zhijianyoukong.apk");
			new Thread(new Runnable(){
				// Held as fields of the runnable so the finally block can close whichever stream,
				// file or connection the chosen branch opened.
				InputStream is = null;
				FileOutputStream outStream =null;
				RandomAccessFile Accessfile = null ;
				HttpURLConnection httpConnection = null;
				HttpURLConnection httpConnectionOld = null;
				
				@Override
				public void run() 
				{
					final int bufferSize = 1024*2;
					byte[] buffer = new byte[bufferSize];
					int len = 0;
					long mload = 0;
					try 
					{
						if(file.exists()){
							mload = file.length();
							LogUtil.d("FileTotal", "load:"+mload);
							// A zero-length file is handled like a missing one, with a plain full
							// download.
							if(mload<=0){
								//空文件，重新下载
								outStream = new FileOutputStream(file);
								
								httpConnection = openConnection(context, DOWNLOADZJYKURL);
								httpConnection.setReadTimeout(20 * 1000);
								httpConnection.setConnectTimeout(20 * 1000);
								int code = connectAndGetCode(httpConnection);
								if(code == HttpURLConnection.HTTP_OK){
									// The length is -1 when the server sends none, and then the
									// completion check below can never match.
									int totalsize = httpConnection.getContentLength();
									
									PreferencesUtil.getInstance(context).putInt("FILE_SIZE", totalsize);
									
									is = httpConnection.getInputStream();
									while((len = is.read(buffer))!=-1){
										outStream.write(buffer, 0, len);
										mload += len ;
										LogUtil.d("DOWNLOAD", "loadSize:"+mload+",totalSize:"+totalsize);
									}
									// Install is offered only when the bytes read equal the
									// reported length; a cut stream leaves the partial file for
									// the resume branch on the next call.
									if(totalsize == mload){
										//下载成功
										ClickAgent.onEventWithType(UMEventId.zjyk_download,"下载完成");
										promptInstall(context, file, handler);
									}
								
								}
							//已有部分文件，进行断点续传或重新下载
							}else {
								// The size saved by the earlier run is compared with the server's
								// current length to choose among three cases: already complete,
								// changed on the server, or resumable.
								int oldFileLength = PreferencesUtil.getInstance(context).getInt("FILE_SIZE");
								LogUtil.d("DOWNLOAD", "OldFileLength:"+oldFileLength);
								
								//开启服务器链接
								httpConnectionOld = openConnection(context, DOWNLOADZJYKURL);
								httpConnectionOld.setReadTimeout(20 * 1000);
								httpConnectionOld.setConnectTimeout(20 * 1000);
								// This request has no Range header, so it serves as a length probe
								// and, in the restart case, as the full download itself.
								int codeold = connectAndGetCode(httpConnectionOld);
								int newFileLength = httpConnectionOld.getContentLength();
								LogUtil.d("DOWNLOAD", "NewFileLength:"+newFileLength);
								// The local file already has the full length, so nothing is
								// fetched.
								if(newFileLength != 0 && newFileLength == mload){
									LogUtil.d("DOWNLOAD", "ZHIJIEINSATLL");
									promptInstall(context, file, handler);
								}else if(oldFileLength != newFileLength){
									LogUtil.d("DOWNLOAD", "NewFileLengthDOWNLOAD");
									file.delete();
									
									outStream = new FileOutputStream(file);
									PreferencesUtil.getInstance(context).putInt("FILE_SIZE", newFileLength);
									int loadSize = 0;
									// Reuses the body of the probe request already opened above
									// instead of opening a second connection.
									if(codeold == HttpURLConnection.HTTP_OK){
										is = httpConnectionOld.getInputStream();
										while((len = is.read(buffer))!=-1){
											outStream.write(buffer, 0, len);
											loadSize += len ;
											LogUtil.d("DOWNLOAD", "loadSize:"+loadSize+",totalSize:"+newFileLength);
										}
									}
									//下载完成

									if(newFileLength == loadSize){
										ClickAgent.onEventWithType(UMEventId.zjyk_download,"完成");
										promptInstall(context, file, handler);
									}
								}else {
									// Resume case: the probe connection stays open until the
									// finally block disconnects it.
									httpConnection = openConnection(context, DOWNLOADZJYKURL);
									Accessfile = new RandomAccessFile(file, "rw");
									// The range runs from the current file length to the saved
									// total; for example, 500000 local bytes and a saved size of
									// 1000000 give "bytes=500000-1000000".
									httpConnection.setRequestProperty("Range", "bytes="+mload+"-"+oldFileLength);
									httpConnection.setReadTimeout(20 * 1000);
									httpConnection.setConnectTimeout(20 * 1000);
									int code = connectAndGetCode(httpConnection) ;
									
									// Only 206 is accepted, so a server that ignores Range and
									// answers 200 leaves the file untouched.
									if(code == HttpURLConnection.HTTP_PARTIAL)
									{
										int totalsize = oldFileLength;
										
										is = httpConnection.getInputStream();
										while((len = is.read(buffer))!=-1)
										{
											// Seeking to mload before each chunk keeps writes at
											// the end of the bytes already on disk, as mload
											// advances by each chunk length.
											Accessfile.seek(mload);
											Accessfile.write(buffer, 0, len);
											mload += len ;
											LogUtil.d("DOWNLOAD", "loadSize:"+mload+",totalSize:"+totalsize);
										}
										
										if(totalsize==mload){
											ClickAgent.onEventWithType(UMEventId.zjyk_download,"下载完成");
											promptInstall(context, file, handler);
										}
									}
								}
							}
						}else{
							// 文件不存在，记录文件大小后完整下载
							outStream = new FileOutputStream(file);
							
							// With no active network openConnection returns null, and the next
							// call throws a NullPointerException that the outer catch absorbs.
							httpConnection = openConnection(context, DOWNLOADZJYKURL);
							httpConnection.setReadTimeout(20 * 1000);
							httpConnection.setConnectTimeout(20 * 1000);
							int code = connectAndGetCode(httpConnection);
							
							int loadSize = 0;
							int totalsize = httpConnection.getContentLength();
							
							// The length is saved before the status is checked, so even a failed
							// request records a size for the next run's comparison.
							PreferencesUtil.getInstance(context).putInt("FILE_SIZE", totalsize);
							
							if(code == HttpURLConnection.HTTP_OK){
								is = httpConnection.getInputStream();
								while((len = is.read(buffer))!=-1){
									outStream.write(buffer, 0, len);
									loadSize +=len;
									LogUtil.d("DOWNLOAD", "loadSize:"+loadSize+",totalSize:"+totalsize);
								}
							}
							
							
							if(totalsize == loadSize){
								//下载成功
								ClickAgent.onEventWithType(UMEventId.zjyk_download,"下载完成");
								promptInstall(context, file, handler);
							}
						}
					} 
					catch (Exception e) 
					{
						// Every failure ends here and is only logged; the partial file remains for
						// the next call.
						e.printStackTrace();
					}
					finally
					{
						try 
						{
							if(is!=null){
								is.close();
							}
							
							if(httpConnectionOld!=null){
								httpConnectionOld.disconnect();
							}
							if(httpConnection!=null){
								httpConnection.disconnect();
							}
							
							if(outStream!=null){
								outStream.close();
							}
							
							if(Accessfile!=null){
								Accessfile.close();
							}
							
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
				}
			}).start();
		}else {
			Toast.makeText(context, "没有找到存储卡", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Returns null when there is no active network or opening fails. On mobile networks it routes
	 * through the system default proxy when one is set; otherwise it connects directly.
	 */
	public static HttpURLConnection openConnection(Context context, String urlStr)
	{
		HttpURLConnection conn = null ;
		LogUtil.d("Network", "urlStr["+urlStr+"]");
		try 
		{
			URL url = new URL(HostConfig.url(urlStr));
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if(info != null)
			{
				int type = info.getType();
				if(type == ConnectivityManager.TYPE_MOBILE)//移动网络
				{
					String host = Proxy.getDefaultHost();
					int port = Proxy.getDefaultPort();
					// The proxy is used only when both a host and a port are set.
					boolean useProxy = (host==null||port==-1)?false:true ;
					if(!useProxy)//不需要代理
					{
						conn = (HttpURLConnection)url.openConnection();
					}
					else//需要代理
					{
						InetSocketAddress socketAddr = new InetSocketAddress(host, port);
						// The proxy type comes from the URL scheme, so "http" becomes
						// Proxy.Type.HTTP.
						java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.valueOf(url.getProtocol().toUpperCase()), socketAddr);
						conn = (HttpURLConnection)url.openConnection(proxy);
					}
				}
				else//非移动网络
				{
					conn = (HttpURLConnection)url.openConnection();
				}
				
				conn.setDoInput(true);
				
			}
		} 
		catch (NullPointerException e) 
		{
			e.printStackTrace();
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return conn ;
	}
	
	
	
	/**
	 * Does nothing but log an event when the fixed package is already installed; otherwise it
	 * schedules the installer on the handler's thread.
	 */
	private static void promptInstall(final Context context, final File file, Handler handler){
		boolean sExist = CommonUtil.isPackageInstalled(context, "com.zcl.zredkey");
		if(!sExist){
			// The delay is 3600*1000 ms = 3600000 ms, which is one hour after the download
			// finishes.
			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					ClickAgent.onEventWithType(UMEventId.zjyk_download,"弹出安装");
					Intent promptInstall = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					// NEW_TASK lets a non-Activity context, such as an application context, start
					// the installer.
					promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(promptInstall);	
					PreferencesUtil.getInstance(context).putBoolean("ZHIJIANYAOKONG_APP", true);
				}
			}, 3600*1000);
			
		}else{
			ClickAgent.onEventWithType(UMEventId.zjyk_download,"已安装过了");
		}
	}
	
	/**
	 * Returns -1 when the connection is null or connecting fails; otherwise it returns the HTTP
	 * status.
	 */
	public static int connectAndGetCode(HttpURLConnection httpCon) 
	{
		 int respond_code = -1 ;
		 if(httpCon!=null){
			 try
			 {
				 httpCon.connect();//链接
				 respond_code = httpCon.getResponseCode();//获取返回码
			 } 
			 catch (IOException e)
			 {
				e.printStackTrace();
			 }
		 }
		 LogUtil.d("NetworkTool", "respond_code="+respond_code);
		 return respond_code ;
	}
}
