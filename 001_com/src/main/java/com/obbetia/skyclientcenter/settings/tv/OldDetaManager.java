/*
 * Reduces a settings payload to a smaller one, but only for serviceId "SKY_SYSTEM_SETTING" with
 * non-null json; any other input returns the initial empty result. The top-level SkyData is read
 * once, and each of a fixed list of setting keys that is present and non-empty is parsed again as
 * its own nested SkyData. From each nested value only "current" is copied, plus an "items" list
 * for enumerated settings, into a fresh SRTUIData. That item is stored under the same setting key
 * in the outer SRTUIData as its toString text. The method keeps no state between calls.
 */
package com.obbetia.skyclientcenter.settings.tv;

import android.os.Bundle;
import android.text.TextUtils;

import com.obbetia.deservice.olddata.SkyData;
import com.obbetia.skyclientcenter.base.data.SRTUIData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 静态工具类.对外提供解析一个旧格式json字符串的接口,解析出来的结果为新的简化数据的json字符串.
 */
public class OldDetaManager {

	/**
	 * Precondition: serviceId must equal the exact constant and json must be non-null, otherwise
	 * nothing is parsed.
	 */
	public static String parse(String serviceId, String json) {
		// Stays the return value when the guard below fails, and is replaced by the reduced text
		// only after every setting has been processed.
		String detas = "";
		if ("SKY_SYSTEM_SETTING".equals(serviceId)
				&& json != null) {
			Bundle bundle = new Bundle();
			SkyData skyData = new SkyData(json);
			SRTUIData srtuiData = new SRTUIData();
			// 音量
			String volumeString = skyData.getString("SKY_CFG_TV_VOLUME");
			// Each setting is handled on its own, so an absent or empty key is simply left out of
			// the output rather than written as an empty entry.
			if (!TextUtils.isEmpty(volumeString)) {
				SkyData skyData2 = new SkyData(volumeString);
				SRTUIData srtuiDataItem = new SRTUIData();
				// Volume, brightness, contrast, color and sharpness copy "current" with getInt,
				// while the other settings copy it with getString. The numeric ones therefore go
				// into the output as int values.
				srtuiDataItem.putInt("current",
						skyData2.getInt("current"));
				// The item is stored as a string, so the output holds each setting as serialized
				// text inside the outer object, not as a nested object.
				srtuiData.putString("SKY_CFG_TV_VOLUME",
						srtuiDataItem.toString());
			}
			// 静音
			String muteString = skyData.getString("SKY_CFG_TV_AUDIO_MUTE");
			if (!TextUtils.isEmpty(muteString)) {
				SkyData skyData2 = new SkyData(muteString);
				SRTUIData srtuiDataItem = new SRTUIData();
				// Mute keeps only its current value as a string; no option list is built for it.
				srtuiDataItem.putString("current",
						skyData2.getString("current"));
				srtuiData.putString("SKY_CFG_TV_AUDIO_MUTE",
						srtuiDataItem.toString());
			}
			// 亮度
			String brightnessString = skyData.getString("SKY_CFG_TV_BRIGHTNESS");
			if (!TextUtils.isEmpty(brightnessString)) {
				SkyData skyData2 = new SkyData(brightnessString);
				SRTUIData srtuiDataItem = new SRTUIData();
				srtuiDataItem.putInt("current",
						skyData2.getInt("current"));
				srtuiData.putString("SKY_CFG_TV_BRIGHTNESS",
						srtuiDataItem.toString());
			}
			// 对比度
			String contrastString = skyData.getString("SKY_CFG_TV_CONTRAST");
			if (!TextUtils.isEmpty(contrastString)) {
				SkyData skyData2 = new SkyData(contrastString);
				SRTUIData srtuiDataItem = new SRTUIData();
				srtuiDataItem.putInt("current",
						skyData2.getInt("current"));
				srtuiData.putString("SKY_CFG_TV_CONTRAST",
						srtuiDataItem.toString());
			}
			// 饱和度
			String colorString = skyData.getString("SKY_CFG_TV_COLOR");
			if (!TextUtils.isEmpty(colorString)) {
				SkyData skyData2 = new SkyData(colorString);
				SRTUIData srtuiDataItem = new SRTUIData();
				srtuiDataItem.putInt("current",
						skyData2.getInt("current"));
				srtuiData.putString("SKY_CFG_TV_COLOR", srtuiDataItem.toString());
			}
			// 清晰度
			String sharpnessString = skyData.getString("SKY_CFG_TV_SHARPNESS");
			if (!TextUtils.isEmpty(sharpnessString)) {
				SkyData skyData2 = new SkyData(sharpnessString);
				SRTUIData srtuiDataItem = new SRTUIData();
				srtuiDataItem.putInt("current",
						skyData2.getInt("current"));
				srtuiData.putString("SKY_CFG_TV_SHARPNESS",
						srtuiDataItem.toString());
			}
			// 色温
			String colorTemperatureString = skyData
					.getString("SKY_CFG_TV_COLOR_TEMPERATURE");
			// Color temperature is the first enumerated setting: besides "current" it rebuilds the
			// list of allowed values from numbered keys.
			if (!TextUtils.isEmpty(colorTemperatureString)) {
				SkyData skyData2 = new SkyData(colorTemperatureString);
				SRTUIData srtuiDataItem = new SRTUIData();
				srtuiDataItem.putString("current",
						skyData2.getString("current"));
				// enumCount sets how many numbered keys are read; with 3 the loop reads enum0,
				// enum1 and enum2, and with 0 or less it runs no times, which leaves an empty
				// items list.
				int enumCount = skyData2.getInt("enumCount");
				List<SRTUIData> items = new ArrayList<SRTUIData>();
				for (int i = 0; i < enumCount; i++) {
					String item = skyData2.getString("enum" + i);
					// Each option is wrapped in a single-key org.json object under "item", so
					// three options become three SRTUIData entries in the same order as their enum
					// index.
					org.json.JSONObject jsonObject = new org.json.JSONObject();
					try {
						jsonObject.put("item", item);
					} catch (JSONException e) {
						// The exception is only printed and the item is still added, so a failed
						// put does not drop the entry from the list or stop the loop.
						e.printStackTrace();
					}
					items.add(new SRTUIData(jsonObject));
				}
				// The whole list is serialized once with toJsonString and stored as one string
				// value under "items", next to "current".
				srtuiDataItem.putString("items",
						SRTUIData.toJsonString(items));
				srtuiData.putString("SKY_CFG_TV_COLOR_TEMPERATURE",
						srtuiDataItem.toString());
			}
			// 噪音抑制
			String dnrString = skyData.getString("SKY_CFG_TV_DNR");
			// Noise reduction follows the same enumerated pattern: string "current" plus an
			// "items" list from enumCount and enum0 onward.
			if (!TextUtils.isEmpty(dnrString)) {
				SkyData skyData2 = new SkyData(dnrString);
				SRTUIData srtuiDataItem = new SRTUIData();
				srtuiDataItem.putString("current",
						skyData2.getString("current"));
				int enumCount = skyData2.getInt("enumCount");
				List<SRTUIData> items = new ArrayList<SRTUIData>();
				for (int i = 0; i < enumCount; i++) {
					String item = skyData2.getString("enum" + i);
					org.json.JSONObject jsonObject = new org.json.JSONObject();
					try {
						jsonObject.put("item", item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					items.add(new SRTUIData(jsonObject));
				}
				srtuiDataItem.putString("items",
						SRTUIData.toJsonString(items));
				srtuiData.putString("SKY_CFG_TV_DNR", srtuiDataItem.toString());
			}
			// 图像模式
			String pictureModeString = skyData.getString("SKY_CFG_TV_PICTURE_MODE");
			// Picture mode is enumerated as well, with the same loop.
			if (!TextUtils.isEmpty(pictureModeString)) {
				SkyData skyData2 = new SkyData(pictureModeString);
				SRTUIData srtuiDataItem = new SRTUIData();
				srtuiDataItem.putString("current",
						skyData2.getString("current"));
				int enumCount = skyData2.getInt("enumCount");
				List<SRTUIData> items = new ArrayList<SRTUIData>();
				for (int i = 0; i < enumCount; i++) {
					String item = skyData2.getString("enum" + i);
					org.json.JSONObject jsonObject = new org.json.JSONObject();
					try {
						jsonObject.put("item", item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					items.add(new SRTUIData(jsonObject));
				}
				srtuiDataItem.putString("items",
						SRTUIData.toJsonString(items));
				srtuiData.putString("SKY_CFG_TV_PICTURE_MODE",
						srtuiDataItem.toString());
			}
			// 环绕声
			String surroundString = skyData.getString("SKY_CFG_TV_SURROUND");
			// Surround, subwoofer, wall sound effects, TV name and voice reader keep only a string
			// "current" and get no option list.
			if (!TextUtils.isEmpty(surroundString)) {
				SkyData skyData2 = new SkyData(surroundString);
				SRTUIData srtuiDataItem = new SRTUIData();
				srtuiDataItem.putString("current",
						skyData2.getString("current"));
				srtuiData.putString("SKY_CFG_TV_SURROUND",
						srtuiDataItem.toString());
			}
			// 重低音
			String subwooferString = skyData.getString("SKY_CFG_TV_SUBWOOFER");
			if (!TextUtils.isEmpty(subwooferString)) {
				SkyData skyData2 = new SkyData(subwooferString);
				SRTUIData srtuiDataItem = new SRTUIData();
				srtuiDataItem.putString("current",
						skyData2.getString("current"));
				srtuiData.putString("SKY_CFG_TV_SUBWOOFER",
						srtuiDataItem.toString());
			}
			// 声音模式
			String soundModeString = skyData.getString("SKY_CFG_TV_SOUND_MODE");
			// Sound mode is enumerated, with its options read from enum0 up to enumCount minus
			// one.
			if (!TextUtils.isEmpty(soundModeString)) {
				SkyData skyData2 = new SkyData(soundModeString);
				SRTUIData srtuiDataItem = new SRTUIData();
				srtuiDataItem.putString("current",
						skyData2.getString("current"));
				int enumCount = skyData2.getInt("enumCount");
				List<SRTUIData> items = new ArrayList<SRTUIData>();
				for (int i = 0; i < enumCount; i++) {
					String item = skyData2.getString("enum" + i);
					org.json.JSONObject jsonObject = new org.json.JSONObject();
					try {
						jsonObject.put("item", item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					items.add(new SRTUIData(jsonObject));
				}
				srtuiDataItem.putString("items",
						SRTUIData.toJsonString(items));
				srtuiData.putString("SKY_CFG_TV_SOUND_MODE",
						srtuiDataItem.toString());
			}
			// 壁面效果
			String wallSoundEffectsString = skyData
					.getString("SKY_CFG_TV_WALL_SOUND_EFFECTS");
			if (!TextUtils.isEmpty(wallSoundEffectsString)) {
				SkyData skyData2 = new SkyData(wallSoundEffectsString);
				SRTUIData srtuiDataItem = new SRTUIData();
				srtuiDataItem.putString("current",
						skyData2.getString("current"));
				srtuiData.putString("SKY_CFG_TV_WALL_SOUND_EFFECTS",
						srtuiDataItem.toString());
			}
			// 光纤模式
			String soundSpdifString = skyData.getString("SKY_CFG_TV_SOUND_SPDIF");
			// The SPDIF setting is enumerated too; with enumCount 2 its "items" holds exactly two
			// entries taken from enum0 and enum1.
			if (!TextUtils.isEmpty(soundSpdifString)) {
				SkyData skyData2 = new SkyData(soundSpdifString);
				SRTUIData srtuiDataItem = new SRTUIData();
				srtuiDataItem.putString("current",
						skyData2.getString("current"));
				int enumCount = skyData2.getInt("enumCount");
				List<SRTUIData> items = new ArrayList<SRTUIData>();
				for (int i = 0; i < enumCount; i++) {
					String item = skyData2.getString("enum" + i);
					org.json.JSONObject jsonObject = new org.json.JSONObject();
					try {
						jsonObject.put("item", item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					items.add(new SRTUIData(jsonObject));
				}
				srtuiDataItem.putString("items",
						SRTUIData.toJsonString(items));
				srtuiData.putString("SKY_CFG_TV_SOUND_SPDIF",
						srtuiDataItem.toString());
			}
			// 电视昵称
			String tvNameString = skyData.getString("SKY_CFG_TV_TVNAME");
			// The TV name is carried as the plain current string, with no options.
			if (!TextUtils.isEmpty(tvNameString)) {
				SkyData skyData2 = new SkyData(tvNameString);
				SRTUIData srtuiDataItem = new SRTUIData();
				srtuiDataItem.putString("current",
						skyData2.getString("current"));
				srtuiData.putString("SKY_CFG_TV_TVNAME",
						srtuiDataItem.toString());
			}
			// 信号源
			String signalSourceString = skyData
					.getString("SKY_CFG_TV_SOURCE_SELECT");
			if (!TextUtils.isEmpty(signalSourceString)) {
				SkyData skyData2 = new SkyData(signalSourceString);
				SRTUIData srtuiDataItem = new SRTUIData();
				srtuiDataItem.putString("current",
						skyData2.getString("current"));

				// The source list follows the same enumerated pattern as the other option
				// settings.
				int enumCount = skyData2.getInt("enumCount");
				List<SRTUIData> items = new ArrayList<SRTUIData>();
				for (int i = 0; i < enumCount; i++) {
					String item = skyData2.getString("enum" + i);
					org.json.JSONObject jsonObject = new org.json.JSONObject();
					try {
						jsonObject.put("item", item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					items.add(new SRTUIData(jsonObject));
				}
				srtuiDataItem.putString("items",
						SRTUIData.toJsonString(items));
				srtuiData.putString("SKY_CFG_TV_SOURCE_SELECT",
						srtuiDataItem.toString());
			}
			// 语音阅读
			String voiceReaderString = skyData.getString("SKY_CFG_TV_VOICE_READER");
			if (!TextUtils.isEmpty(voiceReaderString)) {
				SkyData skyData2 = new SkyData(voiceReaderString);
				SRTUIData srtuiDataItem = new SRTUIData();
				srtuiDataItem.putString("current",
						skyData2.getString("current"));
				srtuiData.putString("SKY_CFG_TV_VOICE_READER",
						srtuiDataItem.toString());
			}
			// 开机源
			String bootSourceString = skyData.getString("SKY_CFG_TV_BOOT_SOURCE");
			// Boot source is the last enumerated setting and is processed the same way.
			if (!TextUtils.isEmpty(bootSourceString)) {
				SkyData skyData2 = new SkyData(bootSourceString);
				SRTUIData srtuiDataItem = new SRTUIData();
				srtuiDataItem.putString("current",
						skyData2.getString("current"));
				int enumCount = skyData2.getInt("enumCount");
				List<SRTUIData> items = new ArrayList<SRTUIData>();
				for (int i = 0; i < enumCount; i++) {
					String item = skyData2.getString("enum" + i);
					org.json.JSONObject jsonObject = new org.json.JSONObject();
					try {
						jsonObject.put("item", item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					items.add(new SRTUIData(jsonObject));
				}
				srtuiDataItem.putString("items",
						SRTUIData.toJsonString(items));
				srtuiData.putString("SKY_CFG_TV_BOOT_SOURCE",
						srtuiDataItem.toString());
			}
			// Only the keys found above end up in the result; with none present, the outer object
			// is still serialized without any setting entries.
			detas = srtuiData.toString();
			bundle.putString("settingStatus", detas);
		}
		return detas;
	}
}
