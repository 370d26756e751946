/*
 * Builds play requests for images, music, video, live streams and online video and sends them to
 * the connected device as commands through the inherited executeCommand; it also issues
 * player-state and resource queries. Most public push methods funnel into the eleven-argument
 * pushMedia. When SRTDEVersion reports "NEW", that method hands off to newPushMedia, which fills
 * an SRTDEData key/value payload for SKY_COMMAND_PLAYER_PLAY. Otherwise it chooses a TV or dongle
 * mapping from the current device type, and oldPushMedia fills a SkyMediaItem sent as
 * SKY_COMMAND_CALL_PLAYER. Query replies come back through onReceiveQueryInfo, which hands them to
 * the listener stored under the reply key in the inherited mQueryListenerMap.
 */
package com.obbetia.deservice.api;

import android.util.Log;

import com.obbetia.deservice.Device;
import com.obbetia.deservice.SRTAPIManagerBase;
import com.obbetia.deservice.SRTDEVersion;
import com.obbetia.deservice.api.def.SKYDeviceType;
import com.obbetia.deservice.api.def.SRTDEServicesCmdDef.SkyDEServiceCommandEnum;
import com.obbetia.deservice.api.def.SRTDEServicesCmdDef.SkyDEServiceInfoEnum;
import com.obbetia.deservice.newdata.SRTDEData;
import com.obbetia.deservice.olddata.SKY_MEDIA_TYPE;
import com.obbetia.deservice.olddata.SkyMediaItem;
import com.obbetia.deservice.olddata.SkyMediaParseStatus;
import com.obbetia.deservice.olddata.SkyMediaType;

import java.util.List;

import org.json.JSONObject;

/**
 * SKYMediaManager 用于媒体（音频、视频、图片）播放等操作
 */
public class SKYMediaManager extends SRTAPIManagerBase {
	/**
	 * Caller-facing media category; it selects the SKY_MEDIA_TYPE variant on the old path and the
	 * mediaType value and flags of the new payload.
	 */
	public enum MEDIA_TYPE {
		// 图片
		MEDIA_TYPE_IMAGE,
		// 音乐
		MEDIA_TYPE_MUSIC,
		// 视频
		MEDIA_TYPE_VIDEO,
		// 直播
		MEDIA_TYPE_LIVE,
		// 在线视频
		MEDIA_TYPE_ONLINE,
	}

	/**
	 * Passed as extra by the music, image, video and online pushes; only the old path and the new
	 * VIDEO branch actually forward extra to the device.
	 */
	private static final String MEDIA_SOURCE_OTHER = "1";
	/**
	 * Used as extra only by the two-argument pushLive; the new LIVE branch sends no extra, so this
	 * value reaches the device only on the old path.
	 */
	private static final String MEDIA_SOURCE_LIVE_TELECAST = "-2";
	private APICallResult callsuccess = new APICallResult(
			RESULTTYPE.API_CALL_SUCCESS, "");

	public SKYMediaManager() {
	}

	/**
	 * The flag is forwarded to the base constructor; this class itself chooses between payload
	 * formats by asking SRTDEVersion.
	 */
	public SKYMediaManager(boolean _newVersion) {
		super(_newVersion);
	}

	/**
	 * 播放音乐
	 * 
	 * @param name
	 *            音乐名称，播放时的主题
	 * @param url
	 *            音乐地址
	 */
	public void pushMusic(String name, String url) {
		// Empty source and user, historyId 0 and seekTime 0, so playback starts from the
		// beginning; the image, video and live shortcuts below follow the same pattern.
		pushMedia("", MEDIA_SOURCE_OTHER, MEDIA_TYPE.MEDIA_TYPE_MUSIC, name, url, "", 0, 0);
	}

	/**
	 * 播放图片
	 * 
	 * @param name
	 *            图片名称，播放时的主题
	 * @param url
	 *            图片地址
	 */
	public void pushImage(String name, String url) {
		pushMedia("", MEDIA_SOURCE_OTHER, MEDIA_TYPE.MEDIA_TYPE_IMAGE, name, url, "", 0, 0);
	}

	/**
	 * 播放视频
	 * 
	 * @param name
	 *            视频名称，播放时的主题
	 * @param url
	 *            视频地址
	 */
	public void pushVideo(String name, String url) {
		pushMedia("", MEDIA_SOURCE_OTHER, MEDIA_TYPE.MEDIA_TYPE_VIDEO, name, url, "", 0, 0);
	}

	/**
	 * 播放在线视频
	 * 
	 * @param source
	 *            视频来源
	 * @param name
	 *            视频名称，播放时的主题
	 * @param Id
	 *            视频Id
	 * @param userId
	 *            用户Id
	 * @param historyId
	 *            历史Id
	 * @param seekTime
	 *            传入时间如果大于0则开始时播放到该时间处
	 */
	public void pushOnlineSource(String source, String name, String Id,
			String userId, long historyId, int seekTime, String mediaIngoJson, String strParam) {
		// Id travels in the url slot, mediaIngoJson becomes the media id and strParam the child
		// id; jsonParam is null, so no thirdResource is sent. On the old path only extra, type,
		// name and Id are used.
		pushMedia(source, MEDIA_SOURCE_OTHER, MEDIA_TYPE.MEDIA_TYPE_ONLINE, name, Id,
				userId, historyId, seekTime, mediaIngoJson, strParam, null);
	}

	/**
	 * 播放直播
	 * 
	 * @param name
	 *            直播名称，播放时的主题
	 * @param url
	 *            直播地址
	 */
	public void pushLive(String name, String url) {
		pushMedia("", MEDIA_SOURCE_LIVE_TELECAST, MEDIA_TYPE.MEDIA_TYPE_LIVE, name, url,
				"", 0, 0);
	}
	
	/*
	 * 发送直播
	 * 
	 * mediaId 媒体ID
	 * name 直播的名字
	 * url 直播的url地址
	 * urlList 多码流地址
	 * */
	public void pushLive(String mediaId, String name, String url, List<String> urlList) {
		
		// Always builds the new-format payload, whatever SRTDEVersion or the device type reports.
		SRTDEData mediaObject = new SRTDEData();;
		mediaObject.putString("mediaType", SkyMediaType.MEDIA_LIVE.toString());
		// preUrl holds the literal text "null", not a Java null, as in the other payloads marked
		// as already parsed.
		mediaObject.putString("preUrl", "null");
		String mediaUrl = url;
		// Only a trailing marker is stripped, and the cut happens at its first occurrence; a
		// marker elsewhere in the url is left in place.
		if(mediaUrl.endsWith("?skyworthneedparse")) {
			int index = mediaUrl.indexOf("?skyworthneedparse");
			mediaUrl = mediaUrl.substring(0, index);
		}
		mediaObject.putString("url", mediaUrl);
		mediaObject.putString("name", name);
		mediaObject.putString("mediaID", mediaId);
		// A null list is replaced by an empty string under the same key, so "urlList" is always
		// present.
		if(urlList != null){
			mediaObject.putList("urlList", urlList);
		} else {
			mediaObject.putString("urlList", "");
		}
		// The parse status is sent as the enum's ordinal in text form, so reordering
		// SkyMediaParseStatus changes the value the device receives.
		mediaObject.putString("parseStatus",
				String.valueOf(SkyMediaParseStatus.MEDIA_URL_PARSED.ordinal()));

		// Logs the full payload at info level before sending.
		Log.i("hq","data.toString()=" + mediaObject.toString());
		executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_PLAYER_PLAY.toString(),
				mediaObject.toString());
	}

	/**
	 * 播放音频、图片、视频
	 * 
	 * @param source
	 *            来源
	 * @param extra
	 * @param type
	 *            音频、图片或视频类型
	 * @param name
	 *            名称
	 * @param url
	 *            播放地址
	 * @param seekTime
	 *            传入时间如果大于0则开始时播放到该时间处
	 */
	public void pushMedia(String source, String extra, MEDIA_TYPE type,
			String name, String url, int seekTime) {
		// Fills the remaining arguments with defaults: no user, historyId 0, empty media and child
		// ids and no third-party JSON.
		pushMedia(source, extra, type, name, url, "", 0, seekTime, "", "", null);
	}

	/**
	 * 播放音频、图片、视频
	 * 
	 * @param source
	 *            来源
	 * @param extra
	 * @param type
	 *            音频、图片或视频类型
	 * @param name
	 *            名称
	 * @param url
	 *            播放地址
	 * @param userId
	 *            用户Id
	 * @param historyId
	 *            历史id
	 * @param seekTime
	 *            传入时间如果大于0则开始时播放到该时间处
	 */
	public void pushMedia(String source, String extra, MEDIA_TYPE type,
			String name, String url, String userId, long historyId, int seekTime) {
		pushMedia(source, extra, type, name, url, userId, historyId, seekTime,
				"", "", null);
	}

	/**
	 * 播放音频、图片、视频或在线视频
	 * 
	 * @param source
	 *            来源
	 * @param extra
	 * @param type
	 *            媒体类型
	 * @param name
	 *            名称
	 * @param preUrl
	 *            播放地址
	 * @param userId
	 *            用户id
	 * @param historyId
	 *            历史id
	 * @param seekTime
	 *            传入时间如果大于0则开始时播放到该时间处
	 * @param strParam1
	 *            媒体Id
	 * @param strParam2
	 *            子Id
	 * @param jsonParam
	 *            第三方资源信息
	 */
	public void pushMedia(String source, String extra, MEDIA_TYPE type,
			String name, String preUrl, String userId, long historyId,
			int seekTime, String strParam1, String strParam2, JSONObject jsonParam) {
		// Fetched up front but used only by the old-format branch.
		Device currentDevice = mDeviceController.getCurrentDevice();
		// This method and queryPlayData compare the version string with "NEW", while
		// queryPlayerStatues, queryResourceData and pushVoole call isNewVersion(); keep these
		// tests in step when changing version detection.
		if (SRTDEVersion.getVersion().equals("NEW")) {
			newPushMedia(source, extra, type, name, preUrl, userId, historyId,
					seekTime,strParam1,strParam2,jsonParam);
		} else {
			// 0：电视，1、2：dongle
			switch (SKYDeviceType.getDeviceType(currentDevice)) {
			case SKYDeviceType.TV_TYPE:
				oldPushMediaToTv(extra, type, name, preUrl);
				break;
			case SKYDeviceType.DONGLE_TYPE:
			case SKYDeviceType.LINUX_TYPE:
				oldPushMediaToDongle(extra, type, name, preUrl);
				break;
			default:
				break;
			}
		}

	}

	// ----------------------------------------------------------------------------------------------------------------------------------------
	// Device Query
	// ----------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * 请求DE播放状态
	 */
	public void queryPlayerStatues() {
		// No listener is passed here, so onReceiveQueryInfo forwards the reply only if
		// mQueryListenerMap already holds a listener for that key.
		if (SRTDEVersion.isNewVersion()) {
			executeQueryCommand(SkyDEServiceInfoEnum.SKY_INFO_GET_PLAYDATA
					.toString());
		} else {
			executeQueryCommand(SkyDEServiceCommandEnum.SKY_COMMAND_GET_DONGLEINFO
					.toString());
		}
	}

	/**
	 * 请求DE该DE的资源
	 * 调用该接口会触发SKY_INFO_GET_RESOURCEDATA，因此DE端需要实现相关响应
	 */
	public void queryResourceData() {
		// Old versions get only a console message; no command is sent.
		if (SRTDEVersion.isNewVersion()) {
			executeQueryCommand(SkyDEServiceInfoEnum.SKY_INFO_GET_RESOURCEDATA
					.toString());
		} else {
			System.out.println("skyRequestSourceData() is not supported in this version.");
		}
	}

	/**
	 * 请求DE的播放信息
	 * 
	 * @param listener
	 */
	public void queryPlayData(OnQueryListener listener) {
		// The listener is handed to executeQueryCommand together with the key; the reply arrives
		// later through onReceiveQueryInfo.
		if (SRTDEVersion.getVersion().equals("NEW")) {
			executeQueryCommand(SkyDEServiceInfoEnum.SKY_INFO_GET_PLAYDATA
					.toString(), listener);
		} else {
			executeQueryCommand(SkyDEServiceCommandEnum.SKY_COMMAND_GET_DONGLEINFO
					.toString(), listener);
		}
	}

	// ----------------------------------------------------------------------------------------------------------------------------------------
	// private
	// ----------------------------------------------------------------------------------------------------------------------------------------

	private void oldPushMediaToDongle(String extra, MEDIA_TYPE type,
			String name, String url) {

		// All five MEDIA_TYPE constants are matched below, so mediaType is set for each of them.
		SKY_MEDIA_TYPE mediaType = null;
		switch (type) {
		case MEDIA_TYPE_IMAGE:
			mediaType = SKY_MEDIA_TYPE.SKY_IMAGE_DONGLE;
			break;
		case MEDIA_TYPE_MUSIC:
			mediaType = SKY_MEDIA_TYPE.SKY_MUSIC_DONGLE;
			break;
		case MEDIA_TYPE_VIDEO:
			mediaType = SKY_MEDIA_TYPE.SKY_VIDEO_DONGLE;
			break;
		case MEDIA_TYPE_LIVE:
			mediaType = SKY_MEDIA_TYPE.SKY_LIVE_DONGLE;
			break;
		case MEDIA_TYPE_ONLINE:
			mediaType = SKY_MEDIA_TYPE.SKY_ONLINE_DONGLE;
			break;
		}
		// Shares oldPushMedia with the TV mapping; only the SKY_MEDIA_TYPE variant differs.
		oldPushMedia(extra, mediaType, name, url);

	}

	private void oldPushMediaToTv(String extra, MEDIA_TYPE type, String name,
			String url) {

		SKY_MEDIA_TYPE mediaType = null;
		switch (type) {
		case MEDIA_TYPE_IMAGE:
			mediaType = SKY_MEDIA_TYPE.SKY_IMAGE_TV;
			break;
		case MEDIA_TYPE_MUSIC:
			mediaType = SKY_MEDIA_TYPE.SKY_MUSIC_TV;
			break;
		case MEDIA_TYPE_VIDEO:
			mediaType = SKY_MEDIA_TYPE.SKY_VIDEO_TV;
			break;
		case MEDIA_TYPE_LIVE:
			mediaType = SKY_MEDIA_TYPE.SKY_LIVE_TV;
			break;
		case MEDIA_TYPE_ONLINE:
			mediaType = SKY_MEDIA_TYPE.SKY_ONLINE_TV;
			break;
		}
		oldPushMedia(extra, mediaType, name, url);

	}

	/**
	 * Fills a SkyMediaItem per variant. Images become DLNA pictures, music becomes phone audio,
	 * and video, live and online become phone video. Dongle variants put "null" in preUrl and the
	 * address in url, while TV variants put the address in both. Only the online variants are
	 * marked unparsed.
	 */
	private void oldPushMedia(String extra, SKY_MEDIA_TYPE mediaType,
			String name, String url) {
		SkyMediaItem mediaInfo = new SkyMediaItem();
		mediaInfo.name = name;
		mediaInfo.extra = extra;
		switch (mediaType) {
		case SKY_IMAGE_DONGLE:
			mediaInfo.type = SkyMediaType.MEDIA_DLNA_RENDER_PICTURE;
			mediaInfo.preUrl = "null";
			mediaInfo.url = url;
			mediaInfo.parseStatus = SkyMediaParseStatus.MEDIA_URL_PARSED;
			break;
		case SKY_IMAGE_TV:
			mediaInfo.type = SkyMediaType.MEDIA_DLNA_RENDER_PICTURE;
			mediaInfo.preUrl = url;
			mediaInfo.url = url;
			mediaInfo.parseStatus = SkyMediaParseStatus.MEDIA_URL_PARSED;
			break;
		case SKY_MUSIC_DONGLE:
			mediaInfo.type = SkyMediaType.MEDIA_PHONE_RENDER_AUDIO;
			mediaInfo.preUrl = "null";
			mediaInfo.url = url;
			mediaInfo.parseStatus = SkyMediaParseStatus.MEDIA_URL_PARSED;
			break;
		case SKY_MUSIC_TV:
			mediaInfo.type = SkyMediaType.MEDIA_PHONE_RENDER_AUDIO;
			mediaInfo.preUrl = url;
			mediaInfo.url = url;
			mediaInfo.parseStatus = SkyMediaParseStatus.MEDIA_URL_PARSED;
			break;
		// Online on a dongle reverses the usual layout: the address goes in preUrl and url is
		// "null".
		case SKY_ONLINE_DONGLE:
			mediaInfo.type = SkyMediaType.MEDIA_PHONE_RENDER_VIDEO;
			mediaInfo.preUrl = url;
			mediaInfo.url = "null";
			mediaInfo.parseStatus = SkyMediaParseStatus.MEDIA_URL_UNPARSE;
			break;
		case SKY_ONLINE_TV:
			mediaInfo.type = SkyMediaType.MEDIA_PHONE_RENDER_VIDEO;
			mediaInfo.preUrl = url;
			mediaInfo.url = url;
			mediaInfo.parseStatus = SkyMediaParseStatus.MEDIA_URL_UNPARSE;
			break;
		case SKY_LIVE_DONGLE:
			mediaInfo.type = SkyMediaType.MEDIA_PHONE_RENDER_VIDEO;
			mediaInfo.preUrl = "null";
			mediaInfo.url = url;
			mediaInfo.parseStatus = SkyMediaParseStatus.MEDIA_URL_PARSED;
			break;
		case SKY_LIVE_TV:
			mediaInfo.type = SkyMediaType.MEDIA_PHONE_RENDER_VIDEO;
			mediaInfo.preUrl = url;
			mediaInfo.url = url;
			// Only live on a TV sets a subType.
			mediaInfo.subType = "LIVE";
			mediaInfo.parseStatus = SkyMediaParseStatus.MEDIA_URL_PARSED;
			break;
		case SKY_VIDEO_DONGLE:
			mediaInfo.type = SkyMediaType.MEDIA_PHONE_RENDER_VIDEO;
			mediaInfo.preUrl = "null";
			mediaInfo.url = url;
			mediaInfo.parseStatus = SkyMediaParseStatus.MEDIA_URL_PARSED;
			break;
		case SKY_VIDEO_TV:
			mediaInfo.type = SkyMediaType.MEDIA_PHONE_RENDER_VIDEO;
			mediaInfo.preUrl = url;
			mediaInfo.url = url;
			mediaInfo.parseStatus = SkyMediaParseStatus.MEDIA_URL_PARSED;
			break;
		}

		// The old path uses SKY_COMMAND_CALL_PLAYER with the item's string form, where the new
		// path uses SKY_COMMAND_PLAYER_PLAY.
		executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_CALL_PLAYER
				.toString(), mediaInfo.toString());
	}

	
	
	public void setDongleDefinition(String _def){
		// _def is sent unchanged as the parameter of the switch-source command, with no version or
		// device check.
		executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_DONGLE_SWITCH_SOURCE.toString(), _def);
	}
	
	/**
	 * Works only on new versions and only for live and video; any other type, or an old version,
	 * prints to stderr and sends nothing.
	 */
	public void pushVoole(MEDIA_TYPE type,String userId,String preUrl, String url,  String name, String id,String source, int seekTime, String content_providers, String childId){
		if (SRTDEVersion.isNewVersion()){
			// Used by the VIDEO branch only; the LIVE branch builds its own liveData.
			SRTDEData data = new SRTDEData();
			
			switch (type) {
			case MEDIA_TYPE_LIVE:
				SRTDEData liveData = new SRTDEData();
				liveData.putString("mediaType",SkyMediaType.MEDIA_LIVE.toString());
				liveData.putString("preUrl", preUrl);
				liveData.putString("url",url);
				liveData.putString("name",name);
				liveData.putString("mediaID",id);
				liveData.putString("isOnline","1");
				liveData.putString("phone","true");
				liveData.putString("content_providers",content_providers);
				// Live is marked as parsed and carries no seekTime, userId, extra or childId.
				liveData.putString("parseStatus",String.valueOf(SkyMediaParseStatus.MEDIA_URL_PARSED.ordinal()));
				executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_PLAYER_PLAY.toString(),liveData.toString());
				break;
			case MEDIA_TYPE_VIDEO:
				data.putString("mediaType",SkyMediaType.MEDIA_VIDEO.toString());
				data.putString("preUrl", preUrl);
				data.putString("url",url);
				data.putString("name",name);
				// Here the source argument, not an extra value, is sent under "extra".
				data.putString("extra",source);
				data.putInt("seekTime",seekTime);
				data.putString("mediaID",id);
				data.putString("userId",userId);
				data.putString("isOnline","1");
				data.putString("phone","true");
				data.putString("content_providers",content_providers);
				// Unlike live, video goes out as unparsed and also carries the seek time, user and
				// child id.
				data.putString("parseStatus",String.valueOf(SkyMediaParseStatus.MEDIA_URL_UNPARSE.ordinal()));
				data.putString("childId", childId);
				executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_PLAYER_PLAY.toString(),data.toString());
				break;

			default:
				System.err.print("no support other type");
				break;
			}
		}else{
			System.err.print("no support old de");
		}

	}
	
	/**
	 * Each branch builds a fresh SRTDEData and ends with SKY_COMMAND_PLAYER_PLAY; mediaId and
	 * childId receive pushMedia's strParam1 and strParam2. All five types are covered.
	 */
	private void newPushMedia(String source, String extra, MEDIA_TYPE type,
			String name, String url, String userId, long historyId,int seekTime,
			String mediaId, String childId, JSONObject jsonParam) {
		SRTDEData data;
		switch (type) {

		case MEDIA_TYPE_LIVE:
			data = new SRTDEData();
			data.putString("mediaType", SkyMediaType.MEDIA_LIVE.toString());
			data.putString("preUrl","null");
			data.putString("url",url);
			data.putString("name", name);
			data.putString("isOnline", "1");
			data.putString("parseStatus",
					String.valueOf(SkyMediaParseStatus.MEDIA_URL_PARSED
							.ordinal()));
			// The third-party JSON is embedded as a string, and only when one was given; only the
			// LIVE and ONLINE branches look at it.
			if (jsonParam != null) {
				data.putString("thirdResource", jsonParam.toString());
			}
			executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_PLAYER_PLAY
					.toString(),data.toString());
			break;
		case MEDIA_TYPE_MUSIC:
			data = new SRTDEData();
			data.putString("mediaType", SkyMediaType.MEDIA_AUDIO.toString());
			data.putString("preUrl","null");
			data.putString("url",url);
			data.putString("name",name);
			// Music forwards seekTime but not extra; local items use isOnline "0".
			data.putInt("seekTime",seekTime);
			data.putString("isOnline", "0");
			data.putString("parseStatus",
					String.valueOf(SkyMediaParseStatus.MEDIA_URL_PARSED
							.ordinal()));
			executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_PLAYER_PLAY
					.toString(), data.toString());
			break;
		case MEDIA_TYPE_VIDEO:
			data = new SRTDEData();
			data.putString("mediaType",SkyMediaType.MEDIA_VIDEO.toString());
			data.putString("preUrl","null");
			data.putString("url",url);
			data.putString("name",name);
			data.putString("extra",extra);
			data.putInt("seekTime",seekTime);
			// Local video asks for no history, while the ONLINE branch sends needHistory "true".
			data.putString("needHistory","false");
			data.putString("isOnline","0");
			data.putString("phone","true");
			data.putString("parseStatus",String.valueOf(SkyMediaParseStatus.MEDIA_URL_PARSED.ordinal()));
			executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_PLAYER_PLAY.toString(), data.toString());
			break;
		case MEDIA_TYPE_IMAGE:
			data = new SRTDEData();
			data.putString("mediaType", SkyMediaType.MEDIA_PICTURE.toString());
			data.putString("preUrl","null");
			data.putString("url", url);
			data.putString("name", name);
			data.putString("isOnline", "0");
			data.putString("parseStatus",String.valueOf(SkyMediaParseStatus.MEDIA_URL_PARSED.ordinal()));
			executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_PLAYER_PLAY.toString(),data.toString());
			break;
		case MEDIA_TYPE_ONLINE:
			data = new SRTDEData();
			// Online video sends the address as both preUrl and url and is marked unparsed, so it
			// is the only branch here to carry source, userId, historyId (as a long), mediaID and
			// childId.
			data.putString("source", source);
			data.putString("mediaType", SkyMediaType.MEDIA_VIDEO.toString());
			data.putString("preUrl",url);
			data.putString("url",url);
			data.putString("name", name);
			data.putString("userId", userId);
			data.putLong("historyId", historyId);
			data.putInt("seekTime", seekTime);
			data.putString("mediaID", mediaId);
			data.putString("childId", childId);
			data.putString("needHistory", "true");
			data.putString("isOnline", "1");
			data.putString("parseStatus",String.valueOf(SkyMediaParseStatus.MEDIA_URL_UNPARSE.ordinal()));
			if (jsonParam != null) {
				data.putString("thirdResource", jsonParam.toString());
			}
			executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_PLAYER_PLAY.toString() ,data.toString());
			break;
		}
	}

	/**
	 * Notifications are ignored by this manager.
	 */
	@Override
	public void onReceiveNotifyInfo(String session, String cmd, String param) {

	}

	@Override
	public void onReceiveQueryInfo(String session, String key, String value) {
		// Replies are routed by key. A reply with no registered listener is dropped, and this
		// method does not remove a listener after it is called.
		OnQueryListener listener = mQueryListenerMap.get(key);
		if (listener != null) {
			listener.onReceive(key, value);
		}

	}

}
