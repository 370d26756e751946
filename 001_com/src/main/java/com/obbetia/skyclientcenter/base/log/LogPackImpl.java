package com.obbetia.skyclientcenter.base.log;

import com.obbetia.config.HostConfig;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.webSDK.utils.EntryPointEnum;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

public class LogPackImpl {
	private static String host = "logserver.example";
	private static int port = 50026;
	
	private static boolean hostResolved = false;
	
	private Socket socket;
	
	private LogPackByte currentPacket;	//当前缓存的包
	private LogPackByte.LogContent currentContent;
	private int batchSize = 1;

	
	public LogPackImpl(String sourceName){
		super();
		
		//log日志源文件名为参数“sourceName”
		initPacket(sourceName);
		
		//配置服务器IP和port, 然后在Log包发送之前连接到该服务器
		if( !hostResolved )
		new Thread(new Runnable() {
			@Override
			public void run() {
				LogServer server = LogServer.getInstance();
				LogServerParams params = new LogServerParams("100", LogSubmitUtil.deviceImei);
				String ipStr = server.sendRequest(params);
				
				if(ipStr != null){
					String[] addrs = ipStr.split(":");
					if((addrs != null) && (addrs.length >= 2)){
						int port = parsePort(addrs[1]);
						if((addrs[0] != null) && !addrs[0].equals("") && (port > 0)){
							host = addrs[0];
							LogPackImpl.port = port;
							hostResolved = true;
						}
					}
				}
			}
		}).start();
	}
	
	public static int parsePort(String str){
		int value = 0;
		try{
			value = Integer.parseInt(str);
		}catch(Exception e){
			
		}
		return value;
	}
	
	private void initPacket(String sourceName){
		currentPacket = new LogPackByte();
		currentPacket.pack.sourceName = sourceName;
		resetPacket();
	}
	
	private void resetPacket(){
		currentPacket.pack.sequenceNo = currentPacket.nextSequence();
		currentPacket.pack.logs.contents.clear();
	}
	
	public void addLogs(String[] logs){
		LogUtil.print("LogSubmitUtil", currentPacket.pack.sourceName + ":\n" + Arrays.toString(logs));
		
		if(logs != null){
			StringBuffer sb = new StringBuffer();
			for(int i=0; i<logs.length; i++){
				sb.append(logs[i]);
				sb.append('\u0005');
			}
			
			sb.append(EntryPointEnum.tvos);
			sb.append('\n');
			addLog(sb.toString());
		}
	}
	
	//此方法为供外界调用的入口
	public void addLog(String logContent){
		currentContent = currentPacket.new LogContent();
		currentContent.setText(logContent);
		currentPacket.pack.logs.contents.add(currentContent);
		
		if(currentPacket.pack.logs.contents.size() >= batchSize){
			final LogPackByte pa = new LogPackByte(currentPacket);
			resetPacket();
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					sendPacket(pa);
				}
			}).start();
		}
	}
	
	private void sendPacket(LogPackByte pa){
		Socket socket = null;
		try {
			socket = new Socket(HostConfig.host(host), port);
			
			byte[] packBytes = pa.pack.encode();
			
			OutputStream outputStream = socket.getOutputStream();
			
			outputStream.write(packBytes);
			outputStream.flush();
			outputStream.close();
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
