package com.obbetia.webSDK.log;

import com.obbetia.webSDK.log.LogConstants.VideoModuleAction;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class VideoLogHandler extends ALogHandler {
	private DeviceType devType = DeviceType.TV;
	
	private static VideoLogHandler instance = null;
	public static VideoLogHandler getInstance(String tableName, ILogSdk logCollector, DeviceType devType){
		if( instance == null ){
			instance = new VideoLogHandler(tableName, logCollector, devType);
		}
		return instance;
	}
	
	private VideoLogHandler(String tableName, ILogSdk logCollector, DeviceType devType){
		super(tableName, logCollector);
		this.devType = devType;
		
		String tableCreateQuery = 
				"current BIGINT PRIMARY KEY, rs_id TEXT, rs_name TEXT, rs_url TEXT, action TEXT, begin NUMERIC, end NUMERIC, timelong NUMERIC";
		logCollector.createTable( "video_play_action", tableCreateQuery );
		
		// Close a play session left over from the previous run
		List<HashMap<String, Object>> lastRecords = logCollector.query("select * from video_play_action order by current desc");
		if( lastRecords.size() > 0 ){
			String rs_id = lastRecords.get(0).get("rs_id").toString();
			String rs_name = lastRecords.get(0).get("rs_name").toString();
			String rs_url = lastRecords.get(0).get("rs_url").toString();
			String current = lastRecords.get(0).get("current").toString();
			
			// Last keep-alive time plus 300000 ms
			List<HashMap<String, Object>> lastKeepAliveRecords = logCollector.query("select * from keepalive order by current desc limit 1");
			long lastKeepAliveTime = ( lastKeepAliveRecords.size() > 0 )
					? (Long.parseLong(lastKeepAliveRecords.get(0).get("current").toString()) + 300000) : -1;
			
			long endTime = Math.max( lastKeepAliveTime, Long.parseLong(current) );
			videoEndAction( rs_id, rs_name, rs_url, VideoModuleAction.Stop, -1, endTime);
		}
	}
	
	public void VideoSeekLog( String rs_id, String rs_name, String rs_url, VideoModuleAction action, int begin, int end, String current){
			long current_time = Long.parseLong( current );
			List<HashMap<String, Object>> lastRecords = logCollector.query("select * from video_play_action order by current desc limit 1");
			if( lastRecords.size() > 0 ){
				if( lastRecords.get(0).get("rs_name").toString().equals(rs_name) ){
					logCollector.insert("video_play_action", new String[]{String.valueOf(current_time), rs_id, rs_name, rs_url, action.toString(), String.valueOf(begin), String.valueOf(end), String.valueOf(end-begin)});
				}
			}
	}
	
	public void VideoPlayActionLog( String rs_id, String rs_name, String rs_url, VideoModuleAction action, int begin, String current ){
			long current_time = Long.parseLong( current );

			List<HashMap<String, Object>> lastRecords = logCollector.query("select * from video_play_action order by current desc limit 1");
			if( lastRecords.size() > 0 ){
				HashMap<String, Object> lastRecord = lastRecords.get(0);
				String lastRsName = lastRecord.get("rs_name").toString();
				if( !lastRsName.equals(rs_name) ){
					String lastRecordBegin = lastRecord.get("begin").toString();
					String lastRecordEnd = lastRecord.get("end").toString();
					
					int lastRecordBeginIndex = Integer.parseInt( (lastRecordEnd != null && !"0".equals(lastRecordEnd)) ? lastRecordEnd : lastRecordBegin );
					
					VideoPlayActionLog( lastRecord.get("rs_id").toString(), lastRsName, lastRecord.get("rs_url").toString(), VideoModuleAction.Stop, lastRecordBeginIndex, current );
				}
			}
			
			switch( action ){
			case Start:
				logCollector.insert( "video_play_action", 
						new String[]{ String.valueOf(current_time), rs_id, rs_name, rs_url, action.toString(), String.valueOf(begin), "0", "0" });
				break;
			case Pause:
				logCollector.insert( "video_play_action",
						new String[]{ String.valueOf(current_time), rs_id, rs_name, rs_url, action.toString(), String.valueOf(begin), "0", "0" });
				break;
			case Resume:
				if(  lastRecords.size() > 0 ){
					if( lastRecords.get(0).get("action").toString().equals( "Pause" ) ){
						String timelong = String.valueOf( (current_time - Long.parseLong(lastRecords.get(0).get("current").toString()) ) );						
						logCollector.exec( "update video_play_action set timelong=" + timelong + ", end=" + begin + " where current=" + lastRecords.get(0).get("current").toString() );

						logCollector.insert( "video_play_action",
								new String[]{ String.valueOf(current_time), rs_id, rs_name, rs_url, action.toString(), String.valueOf(begin), "0", "0" });
					}
				}
				break;
			case Stop:
				videoEndAction( rs_id, rs_name, rs_url, action, begin, current_time );
				break;
			default:
				break;
			}
	}

	private void videoEndAction( String rs_id, String rs_name, String rs_url, VideoModuleAction action, int begin, long current_time ){
		List<HashMap<String, Object>> lastRecords = logCollector.query("select * from video_play_action where action='Start' or action='Pause' order by current desc");
		if( lastRecords.size() < 1 ) return;
		
		String beginTimeStr = "";
		int videoBeginTime = 0;
		
		// Play time: from the Start record to now, minus paused intervals
		long hostLoggingTime = current_time;
		Iterator<HashMap<String, Object>> iterator = lastRecords.iterator();
		while( iterator.hasNext() ){
			HashMap<String, Object> it = iterator.next();
			String action_name = it.get("action").toString();
			if( action_name.equals("Start") ){
				beginTimeStr = it.get("current").toString();
				videoBeginTime = Integer.parseInt( it.get("begin").toString() );
				hostLoggingTime -= Long.parseLong( beginTimeStr );
				break;
			} else if( action_name.equals("Pause") ){
				hostLoggingTime -= Long.parseLong( it.get("timelong").toString() );
			}
		}

		List<HashMap<String, Object>> sentRecords = logCollector.query("select * from video_play_action order by current");
		String action_str = "VideoPlayAction";
		if( devType.equals(DeviceType.A) )
			action_str = "A" + action_str;

		if( sentRecords.size() > 0 ){
			//Submit each records
			for( HashMap<String, Object> it : sentRecords ){
				String[] videoData = new String[]{ 
						it.get("rs_id").toString(), it.get("rs_name").toString(), it.get("rs_url").toString().replace("@", String.valueOf('\u0005')),
						it.get("action").toString(), it.get("begin").toString(), it.get("end").toString() 
					};
				String formattedData = formatLogData( devType, videoData, it.get("current").toString() );

				logCollector.log( action_str, formattedData );

				System.out.println("shenshu " + action_str + " submit : " + formattedData );
			}

			//Submit Send data
			String[] videoData = new String[] { 
					rs_id, rs_name, rs_url.replace("@", String.valueOf('\u0005')), action.toString(), String.valueOf(begin), "0"  
				};		
			String formattedData = formatLogData( devType, videoData, String.valueOf(current_time) );
			logCollector.log( action_str, formattedData );
			System.out.println("shenshu " + action_str + " submit : " + formattedData );

			//Submit Timelong
			String timeData = formatLogData( devType, new String[] { 
					rs_id, rs_name, rs_url.replace("@", String.valueOf('\u0005')), String.valueOf(hostLoggingTime), String.valueOf(videoBeginTime), String.valueOf(begin), beginTimeStr, String.valueOf(current_time) 
					} );

			String time_action_str = "VideoPlayTimelong";
			if( devType.equals(DeviceType.A) )
				time_action_str = "A" + time_action_str;
			logCollector.log( time_action_str, timeData );

			System.out.println("shenshu " + time_action_str + " submit : " + timeData );

			logCollector.exec("delete from video_play_action");
		}
	}
	
	
	@Override
	public void handleData(String data) {
		String[] tempStrings = data.split( String.valueOf('\u0005') );
		if( tempStrings.length < 7 ){
			System.out.println("shenshu VideoActionLog : rev data length error=" + tempStrings.length );
			return;
		}
				
		String rs_id = tempStrings[0];
		String rs_name = tempStrings[1];
		String rs_url = tempStrings[2];
		String action = tempStrings[3];
		String begin = tempStrings[4];
		
		if( tempStrings.length > 7 ){
			VideoSeekLog( rs_id, rs_name, rs_url, VideoModuleAction.valueOf(action), Integer.parseInt(begin), Integer.parseInt(tempStrings[5]), tempStrings[6]);
		} else {
			VideoPlayActionLog(rs_id, rs_name, rs_url, VideoModuleAction.valueOf(action), Integer.parseInt(begin), tempStrings[5] );
		}
	}
	
}
