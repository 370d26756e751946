/*
 * Holds the latest monitored device state (play mode, times, mute, volume, display and source
 * options, model, MAC and version) in one static map of string keys. setData receives key/value
 * callbacks and picks a parser based on SRTDEVersion: SRTDEData for new-protocol data, SkyData for
 * old, and org.json for upgrade data. The handlers write map entries and update the singleton's
 * isPlaying flag. The request methods only ask the device controller to query; the volume
 * request's own listener feeds the reply back into handleVolumeData. Readers use get, getType,
 * getString and getInt. Registered listeners hear only about volume changes written through
 * saveToCache.
 */
package com.obbetia.deservice.api.data;

import android.text.TextUtils;
import android.util.Log;

import com.obbetia.deservice.Device;
import com.obbetia.deservice.SRTAPIManagerBase.OnQueryListener;
import com.obbetia.deservice.SRTDEVersion;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.def.SRTDEServicesCmdDef.SkyDEServiceInfoEnum;
import com.obbetia.deservice.newdata.SRTDEData;
import com.obbetia.deservice.olddata.SkyData;
import com.obbetia.deservice.util.SKYLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitorCache {

    public static final String KEY_MONITOR_MODE = "KEY_MONITOR_MODE";
    public static final String KEY_DEVICE_MAC = "KEY_DEVICE_MAC";
    public static final String KEY_DEVICE_MODEL = "KEY_DEVICE_MODEL";
    public static final String KEY_DEVICE_VERSION = "KEY_DEVICE_VERSION";
    private static final String TAG = "MonitorCache";
    /**
     * Created eagerly when the class loads, which lets setData call instance handlers through
     * INSTANCE directly.
     */
    private static MonitorCache INSTANCE = new MonitorCache();

    public static final String KEY_VOLUME_VALUE = "volumeValue";
    private Device device = null;
    /**
     * Static, so every instance shares one map. Values are Integer, Boolean or String depending on
     * the key, and the typed getters cast them.
     */
    private static HashMap<String, Object> cache = new HashMap<String, Object>();
    /**
     * Notified only from saveToCache, and only for the volumeValue key.
     */
    private static List<OnMonitorCacheChangeListener> changeListenerList = new ArrayList<OnMonitorCacheChangeListener>();

    public interface OnMonitorCacheChangeListener {
        void onChanged(String key, String value);
    }

    private boolean isPlaying = false;

    private MonitorCache() {
        // During the eager field initializer INSTANCE is still null, so this log line runs for
        // that first construction.
        if (INSTANCE == null) {
            SKYLog.logInfo("create MonitorCache");
        }
    }

    /**
     * Returns the eagerly built instance. The locked branch creates one only if the field is found
     * null.
     */
    public static MonitorCache getINSTANCE() {
        if (INSTANCE == null) {
            synchronized (MonitorCache.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MonitorCache();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 收到外面回调，存放到这里
     *
     * @param key
     * @param value
     */
    public static void setData(String key, String value, String deviceName) {
        // Calls with an empty key or value are ignored. Keys that match no branch are dropped
        // without any message.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            if (SRTDEVersion.isNewVersion()) {
                Log.d(TAG, "new version ");
                if (key.equals(SkyDEServiceInfoEnum.SKY_INFO_GET_PLAYDATA.toString())) {
                    INSTANCE.handlePlayData(value);
                } else if (key.equals(SkyDEServiceInfoEnum.SKY_INFO_GET_TIMEDATA.toString())) {
                    INSTANCE.handleTimeData(value);
                } else if (key.equals(SkyDEServiceInfoEnum.SKY_INFO_GET_RESOURCEDATA
                        .toString())) {
                    INSTANCE.handleResourceData(value);
                } else if (key.equals(SkyDEServiceInfoEnum.SKY_INFO_GET_DGTV_SETTING.toString())) {
                    INSTANCE.handleNewSettingData(value);
                } else if (key.equals(SkyDEServiceInfoEnum.SKY_INFO_GET_VOLUME.toString())) {
                    INSTANCE.handleVolumeData(value);
                } else if (SkyDEServiceInfoEnum.SKY_INFO_GET_UPGRADEDATA.toString().equals(key)) {
                    handleNewUpgradedata(value);
                } else if (SkyDEServiceInfoEnum.SKY_INFO_DONGLE_UPDATE.toString().equals(key)) {
                    handleOldUpgradeData(value);
                }
            } else {
                Log.d(TAG, "old version ");
                // old method
                if (key.equals(SkyDEServiceInfoEnum.SKY_SYSTEM_SETTING.toString())) {
                    INSTANCE.handleOldSettingData(value);
                } else if (key.equals(SkyDEServiceInfoEnum.SKY_INFO_PLAYER_STATE.toString())) {
                    INSTANCE.handlePlayerStateForOld(value);
                } else if (key.equals(SkyDEServiceInfoEnum.SKY_INFO_MEDIA_DATA.toString())) {
                    INSTANCE.handleMediaDataForOld(value);
                } else if (key.equals(SkyDEServiceInfoEnum.SKY_INFO_PLAYER_SEEK.toString())) {
                    INSTANCE.handlePlayerSeekForOld(value);
                } else if (SkyDEServiceInfoEnum.SKY_INFO_DONGLE_UPDATE.toString().equals(key)) {
                    handleOldUpgradeData(value);
                }
            }
        }
    }


    private void handleMediaDataForOld(String value) {
        SkyData skyData = null;
        try {
            // If parsing fails the method returns. On success it only logs, and nothing is written
            // to the cache.
            skyData = new SkyData(value);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Log.d(TAG, "handlerMediaDataForOldVersion -> data = " + skyData);
        skyData.load(skyData.toString());
        Log.d(TAG, "name -> " + skyData.getString("name"));
    }

    private void handlePlayerSeekForOld(String value) {
        if (!TextUtils.isEmpty(value)) {
            // The value is expected as "current/total". Example: "30/120" stores curTime 30 and
            // totalTime 120 and sets isPlaying. A missing part or a non-number throws inside the
            // try, which leaves TotalTime at 0; the next branch then zeroes both entries and
            // clears isPlaying.
            String[] arr = value.split("/");
            int curTime = 0;
            int TotalTime = 0;
            try {
                curTime = Integer.valueOf(arr[0]);
                TotalTime = Integer.valueOf(arr[1]);
                isPlaying = true;
            } catch (Exception e) {
            }
            if (TotalTime <= 0) {
                cache.put("curTime", 0);
                cache.put("totalTime", 0);
                isPlaying = false;
            } else {
                // An out-of-range current time is only logged; both values are still stored as
                // received.
                if (curTime > TotalTime) {
                    Log.e(TAG, "curTime > TotalTime");
                }
                cache.put("curTime", curTime);
                cache.put("totalTime", TotalTime);
            }
        }
    }

    private void handlePlayerStateForOld(String value) {
        // A paused player keeps the isPlaying field true while the cached "isPlaying" entry is
        // false. Any other state string leaves the cache and the flag unchanged.
        if (value.equals("SKYPLAYER_STATE_STOPPED")) {
            isPlaying = false;
            cache.put("isPlaying", false);
            cache.put("isPausing", false);
        } else if (value.equals("SKYPLAYER_STATE_PLAYING")) {
            cache.put("isPlaying", true);
            cache.put("isPausing", false);
            isPlaying = true;
        } else if (value.equals("SKYPLAYER_STATE_PAUSE")) {
            cache.put("isPlaying", false);
            cache.put("isPausing", true);
            isPlaying = true;
        }
    }

    private void handleVolumeData(String value) {
        SRTDEData volumeData = new SRTDEData(value);
        try {
            // Integer.MIN_VALUE from getInt is treated as absent and stored as 0. The value goes
            // through saveToCache, so volume listeners are notified.
            int volume = volumeData.getInt("volumeValue");
            saveToCache("volumeValue", volume == Integer.MIN_VALUE ? 0 : volume);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
    }

    private void handleNewSettingData(String value) {
        SRTDEData data = new SRTDEData(value);
        // The setting value nests a second JSON string under the model key, and that string is
        // parsed again for "current". An empty result keeps the previously cached model.
        String modelString = data.getString("SKY_CFG_TV_ENUM_PRODUCT_MODEL");
        SRTDEData modelData = new SRTDEData(modelString);
        String current = modelData.getString("current");
        if (!TextUtils.isEmpty(current)) {
            cache.put(KEY_DEVICE_MODEL, current);
        }
    }

    private void handleOldSettingData(String value) {
        SkyData skyData = new SkyData(value);
        String volume = skyData.getString("SKY_CFG_TV_VOLUME");
        if (!TextUtils.isEmpty(volume)) {
            SkyData volumeData = new SkyData(volume);
            Log.d(TAG, "volume:" + volumeData.getInt("current"));
            // Goes through saveToCache so volume listeners hear the old-protocol volume as well.
            saveToCache("volumeValue", volumeData.getInt("current"));
        }

        String currentSurround = skyData.getString("SKY_CFG_TV_AUDIO_MUTE");
        if (!TextUtils.isEmpty(currentSurround)) {
            SkyData surroundData = new SkyData(currentSurround);
            String mode = surroundData.getString("current");
            Log.d(TAG, "currentSurround:" + mode);
            // No mode counts as not muted. OFF_MODE stores false and ON_MODE stores true; any
            // other mode leaves the previous isMute entry in place.
            if (mode == null) {
                cache.put("isMute", false);
            } else {
                if (mode.equals("SKY_CFG_TV_OFF_MODE")) {
                    cache.put("isMute", false);
                }
                if (mode.equals("SKY_CFG_TV_ON_MODE")) {
                    cache.put("isMute", true);
                }
            }
        }
    }

    private void handleResourceData(String value) {
        SRTDEData data = new SRTDEData(value);
        try {
            // Each field has its own try, so a failure reading the name does not skip the URL.
            cache.put("resourceName", data.getString("resourceName"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
        try {
            cache.put("resourceUrl", data.getString("resourceUrl"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
    }

    private void handleTimeData(String value) {
        SRTDEData data = new SRTDEData(value);
        try {
            // MIN_VALUE maps to 0. isPlaying is set only when this read does not throw; totalTime
            // never affects the flag.
            int curTime = data.getInt("curTime");
            curTime = curTime == Integer.MIN_VALUE ? 0 : curTime;
            cache.put("curTime", curTime);
            isPlaying = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
        try {
            int totalTime = data.getInt("totalTime");
            totalTime = (totalTime == Integer.MIN_VALUE) ? 0 : totalTime;
            cache.put("totalTime", totalTime);
        } catch (Exception e) {
            e.printStackTrace();

        } finally {

        }
    }

    private void handlePlayData(String value) {
        SRTDEData data = new SRTDEData(value);
        // Each field is read in its own try with its own fallback, so one bad field does not stop
        // the rest. A missing type (MIN_VALUE) or a read error stores mode -1.
        int mode = -1;
        try {
            mode = data.getInt("type");
            mode = mode == Integer.MIN_VALUE ? -1 : mode;
            isPlaying = (mode != -1);
            cache.put("KEY_MONITOR_MODE", mode);
        } catch (Exception e) {
            e.printStackTrace();
            cache.put("KEY_MONITOR_MODE", -1);
            isPlaying = false;
        } finally {
            // isPlaying is set again by the isPlaying read further down, which assigns it on both
            // its success and failure paths. The final flag therefore follows that field, or true
            // when reading it fails.
            if (mode == -1) {
                isPlaying = false;
            }
        }

        try {
            int curTime = data.getInt("curTime");
            curTime = curTime == Integer.MIN_VALUE ? 0 : curTime;
            cache.put("curTime", curTime);
        } catch (Exception e) {
            e.printStackTrace();
            cache.put("curTime", 0);
        } finally {

        }
        try {
            int totalTime = data.getInt("totalTime");
            totalTime = (totalTime == Integer.MIN_VALUE) ? 0 : totalTime;
            cache.put("totalTime", totalTime);
        } catch (Exception e) {
            e.printStackTrace();
            cache.put("totalTime", 0);
        } finally {

        }
        try {
            boolean isMute = data.getBoolean("isMute");
            cache.put("isMute", isMute);
        } catch (Exception e) {
            e.printStackTrace();
            cache.put("isMute", false);
        } finally {

        }
        try {
            boolean isPausing = data.getBoolean("isPausing");
            cache.put("isPausing", isPausing);
        } catch (Exception e) {
            e.printStackTrace();
            cache.put("isPausing", false);
            // A failed isPausing read caches false but marks the instance as playing.
            isPlaying = true;
        } finally {
        }
        try {
            isPlaying = data.getBoolean("isPlaying");
            cache.put("isPlaying", isPlaying);
        } catch (Exception e) {
            e.printStackTrace();
            cache.put("isPlaying", true);
            isPlaying = true;
        } finally {
        }

        try {
            // displayMode is another nested JSON string. The per-mode entries are written only
            // when present, so entries from earlier messages stay when a mode is absent now.
            SRTDEData displayMode = new SRTDEData(data.getString("displayMode"));
            cache.put("currentDisplayMode", displayMode.getString("current"));
            if (displayMode.hasKey("DISPLAY_ORIGIN"))
                cache.put("DISPLAY_ORIGIN", displayMode.getString("DISPLAY_ORIGIN"));
            if (displayMode.hasKey("DISPLAY_169"))
                cache.put("DISPLAY_169", displayMode.getString("DISPLAY_169"));
            if (displayMode.hasKey("DISPLAY_43"))
                cache.put("DISPLAY_43", displayMode.getString("DISPLAY_43"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            cache.put("currentResource", data.getString("currentResource"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
        try {
            String sourceList = data.getString("sourceList");
            // The three source keys are removed before the list is split, so they are already gone
            // if the split throws. Each listed source is then stored under its own name, for
            // example "SOURCE_HD:SOURCE_SD" stores the keys SOURCE_HD and SOURCE_SD.
            cache.remove("SOURCE_UD");
            cache.remove("SOURCE_HD");
            cache.remove("SOURCE_SD");
            String[] list = sourceList.split(":");
            for (String source : list) {
                cache.put(source, source);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
        try {
            int resCount = data.getInt("sourceCount");
            resCount = resCount == Integer.MIN_VALUE ? 0 : resCount;
            cache.put("sourceCount", resCount);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }

        try {
            int volume = data.getInt("volumeValue");
            // Volume is written through saveToCache, so every play-data update notifies volume
            // listeners, with 0 when the field is missing.
            saveToCache("volumeValue", volume == Integer.MIN_VALUE ? 0 : volume);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }

    }


    /**
     * Invalid JSON is printed and nothing is stored. org.json's optString returns an empty string
     * for a missing mac or version, so those keys are overwritten with "".
     */
    private static void handleNewUpgradedata(String value) {
        if (!TextUtils.isEmpty(value)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject != null) {
                String mac = jsonObject.optString("mac");
                String version = jsonObject.optString("version");
                cache.put(KEY_DEVICE_MAC, mac);
                cache.put(KEY_DEVICE_VERSION, version);
            }
        }
    }

    /**
     * Stores only the mac field. Any parse error is printed and leaves the cache unchanged.
     */
    private static void handlerA55Mac(String value) {

        try {
            JSONObject jsonObject = new JSONObject(value);
            String mac = jsonObject.optString("mac");
            cache.put(KEY_DEVICE_MAC, mac);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private static void handleOldUpgradeData(String value) {
        // Only null is checked here. An empty string fails JSONObject parsing, so nothing is
        // stored.
        if (value != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (jsonObject != null) {
                String mac = jsonObject.optString("mac");
                String version = jsonObject.optString("version");
                cache.put(KEY_DEVICE_MAC, mac);
                cache.put(KEY_DEVICE_VERSION, version);
            }
        }
    }

    public void requrestSettingData() {
        // Only issues the query; nothing is returned or cached by this method.
        SKYDeviceController.sharedDevicesController().getSystemManager().querySystemSettingInfo();
    }

    public void requestPlayData() {
        SKYDeviceController.sharedDevicesController().getMediaManager().queryPlayerStatues();
    }

    private void requestResourceData() {
        // Compares the version string with "NEW" instead of calling isNewVersion, and does nothing
        // for other versions.
        if (SRTDEVersion.getVersion().equals("NEW")) {
            SKYDeviceController.sharedDevicesController().getMediaManager().queryResourceData();
        }
    }

    public void requestVolumeData() {
        if (SRTDEVersion.getVersion().equals("NEW")) {
            SKYDeviceController.sharedDevicesController().getSystemManager()
                    .executeQueryCommand(SkyDEServiceInfoEnum.SKY_INFO_GET_VOLUME.toString(), new OnQueryListener() {
                        @Override
                        public void onReceive(String key, String value) {
                            // The listener ignores any other key, and the handler saves through
                            // saveToCache, so volume listeners hear the reply.
                            if (key.equals(SkyDEServiceInfoEnum.SKY_INFO_GET_VOLUME.toString())) {
                                handleVolumeData(value);
                            }
                        }
                    });
        }
    }

    public int getType() {
        // Returns -1 when no monitor-mode entry exists; the cast throws if the entry is not an Integer.
        if (!cache.containsKey(KEY_MONITOR_MODE)) {
            return -1;
        } else {
            return (int) cache.get(KEY_MONITOR_MODE);
        }
    }

    public void setOnChangeListener(OnMonitorCacheChangeListener l) {
        // Registering the same listener twice is ignored, as contains uses equals.
        if (!changeListenerList.contains(l)) {
            changeListenerList.add(l);
        }
    }

    public static void clear() {
        // Only the map is emptied; the isPlaying flag and the registered listeners stay as they
        // are.
        cache.clear();
    }

    public void saveToCache(String key, Object obj) {
        cache.put(key, obj);
        // Only the volume key notifies listeners, and the value is passed as text. Example: an
        // Integer 35 arrives as "35".
        if (key.equals("volumeValue")) {
            for (OnMonitorCacheChangeListener l : changeListenerList) {
                l.onChanged(KEY_VOLUME_VALUE, obj + "");
            }
        }
    }

    public Object get(String key) {
        return cache.get(key);
    }

    public boolean isPlaying() {
        return this.isPlaying;
    }

    public void setIsPlaying() {
        this.isPlaying = true;
    }

    public void setNotPlaying() {
        this.isPlaying = false;
    }

    public static String getString(final String key) {
        // Returns "unknown" when the key is absent. A stored non-String value, such as the Integer
        // under curTime, makes the cast throw ClassCastException.
        return (cache.get(key) == null ? "unknown" : (String) cache.get(key));
    }

    public static String getString(final String key, String value) {
        // Same cast as the one-argument form, but the caller's default replaces "unknown".
        return (cache.get(key) != null ? (String) cache.get(key) : value);
    }

    public int getInt(final String key, final int defaultValue) {
        Object val = cache.get(key);
        int result = defaultValue;
        if (val != null) {
            try {
                // Unboxes a stored Integer. A Boolean or String makes the cast throw, which is
                // swallowed, so the default comes back. Example: getInt("isMute", 0) returns 0.
                result = (int) val;
            } catch (Exception e) {
            }
        }
        return result;
    }
}
