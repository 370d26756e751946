/*
 * Sends settings, query and control commands to a connected dongle or TV through the inherited
 * executeCommand and executeQueryCommand. It chooses command names and payload formats from the
 * protocol version reported by SRTDEVersion, and often also from the current device's type string.
 * Payloads are key/value objects serialized with toString: SRTDEData for the new protocol, SkyData
 * for the old one, and in one case a fastjson JSONObject. Some methods hand their listener
 * straight to the base call. Others store it in the inherited mQueryListenerMap, keyed by a reply
 * name, and onReceiveQueryInfo looks it up there when the reply arrives.
 */
package com.obbetia.deservice.api;

import com.alibaba.fastjson.JSONObject;
import com.obbetia.deservice.Device;
import com.obbetia.deservice.SRTAPIManagerBase;
import com.obbetia.deservice.SRTDEVersion;
import com.obbetia.deservice.api.data.DongleNetInfo;
import com.obbetia.deservice.api.def.SRTDEServicesCmdDef.SkyDEServiceCommandEnum;
import com.obbetia.deservice.api.def.SRTDEServicesCmdDef.SkyDEServiceInfoEnum;
import com.obbetia.deservice.api.def.SRTDEServicesCmdDef.UserServiceCmdEnum;
import com.obbetia.deservice.newdata.SRTDEData;
import com.obbetia.deservice.olddata.SkyData;

import java.util.Map;

public class SKYSystemManager extends SRTAPIManagerBase {

  public static final String DONGLE_UPDATE_SERVER = "dongle-update.example";

  public SKYSystemManager() {
    super();
  }

  public SKYSystemManager(boolean isSync) {
    super(isSync);
  }

  /**
   * 改变Dongle设置接口
   *
   * @param name  选项名称
   * @param value 要改变的值
   */
  public void setTvConfig(String name, String value) {
    // The version is compared with "NEW" only, so any other version string, not just "OLD", takes
    // the SkyData branch. Both branches send the same keys under the same command.
    if (SRTDEVersion.getVersion().equals("NEW")) {
      SRTDEData data = new SRTDEData();
      data.putString("config", name);
      data.putString("value", value);
      executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_CHANG_SETTING.toString(), data.toString());
    } else {
      SkyData data = new SkyData();
      data.putString("config", name);
      data.putString("value", value);
      executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_CHANG_SETTING.toString(), data.toString());
    }
  }

  /**
   * 改变Dongle设置接口
   *
   * @param name  选项名称
   * @param value 要改变的值
   */
  public void setTvConfig(String name, int value) {
    // Unlike the String overload, this one checks both "OLD" and "NEW" explicitly, so for any
    // other version string nothing is sent at all.
    if (SRTDEVersion.getVersion().equals("OLD")) {
      SkyData data = new SkyData();
      data.putString("config", name);
      data.putInt("value", value);
      executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_CHANG_SETTING.toString(), data.toString());
    } else if (SRTDEVersion.getVersion().equals("NEW")) {
      SRTDEData data = new SRTDEData();
      data.putString("config", name);
      data.putInt("value", value);
      executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_CHANG_SETTING.toString(), data.toString());
    }
  }

  /**
   * The parameter is a bare UserServiceCmdEnum name rather than a data object. This call and
   * clearUserFavorites share one command and differ only in that string.
   */
  public void clearUserHistories() {
    executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_CLEAR_TV_DATA.toString(),
        UserServiceCmdEnum.USERSERVICE_CMD_CLEAR_HISTORIES.toString());
  }

  public void clearUserFavorites() {
    executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_CLEAR_TV_DATA.toString(),
        UserServiceCmdEnum.USERSERVICE_CMD_CLEAR_FAVORITES.toString());
  }

  public void setMiracast() {
    executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_SET_MIRACAST.toString());
  }

  /**
   * Always builds the new-format SRTDEData, whatever the protocol version, and passes the listener
   * to the base call instead of storing it in the map.
   */
  public void setBlueTooth(String subcommand, String devName, int devType,
      OnQueryListener listener) {

    SRTDEData data = new SRTDEData();
    data.putString("subcommand", subcommand);
    data.putString("devName", devName);
    data.putInt("devType", devType);
    executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_BLUETOOTH_SETTING.toString(),
        data.toString(), listener);
  }

  /**
   * putAll replaces any listener already stored under the same key, including those stored by
   * discoveryBt, clearWifiPassword, queryWifiList or screenShot.
   */
  public void setBlueToothListener(Map<String, OnQueryListener> map) {
    mQueryListenerMap.putAll(map);
  }

  public void discoveryBt(OnQueryListener listener) {

    SRTDEData data = new SRTDEData();
    data.putString("subcommand", "SKY_SETTING_BLUETOOTH_START_DISCOVERY");
    executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_BLUETOOTH_SETTING.toString(),
        data.toString());
    // The listener is keyed by the subcommand string, so onReceiveQueryInfo reaches it only when a
    // reply's command equals "SKY_SETTING_BLUETOOTH_START_DISCOVERY". It is stored after the
    // command is sent.
    mQueryListenerMap.put("SKY_SETTING_BLUETOOTH_START_DISCOVERY", listener);
  }

  /**
   * Takes no listener, so a pairing reply reaches a listener only if one was stored under the
   * reply's command name, for example through setBlueToothListener.
   */
  public void pairBtDev(String devName, String pin) {
    SRTDEData data = new SRTDEData();
    data.putString("subcommand", "SKY_SETTING_BLUETOOTH_PAIR_DEVICE");
    data.putString("devName", devName);
    data.putString("pin", pin);
    executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_BLUETOOTH_SETTING.toString(),
        data.toString());
  }

  /**
   * 设置dongle wifi信息
   *
   * @param ssid wifi ssid
   * @param password wifi password
   * @param flags wifi flags
   * @param isNewConnect 是否为新的wifi
   * @param freq wifi频率
   */
  public void setDongleWifi(String ssid, String password, String flags, boolean isNewConnect,
      int freq, OnQueryListener listener) {
    // No version check: the new-format SRTDEData payload is sent on both protocols, and the
    // listener goes straight to the base call.
    SRTDEData data = new SRTDEData();
    data.putString("ssid", ssid);
    data.putString("password", password);
    data.putString("flags", flags);
    data.putBoolean("isNewConnect", isNewConnect);
    data.putInt("freq", freq);
    executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_CONNECT_AP.toString(), data.toString(),
        listener);
  }

  /**
   * 断开已经连接的Wifi
   */
  public void disconnectDongleWifi(OnQueryListener listener) {
    // On the old protocol nothing is sent and nothing is logged, so the listener is never called.
    if (SRTDEVersion.isNewVersion()) {
      executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_DISCONNECT_AP.toString(), "", listener);
    }
  }

  /**
   * 通过dongle服务清除设备已保存的wifi密码
   */
  public void clearWifiPassword(String wifiBssid, OnQueryListener listener) {
    // On the old protocol the listener is not stored, so it never fires.
    if (!SRTDEVersion.isNewVersion()) {
      System.out.println("skyForgetDeviceWifi() is not supported in this device.");
    } else {
      SRTDEData data = new SRTDEData();
      // The value passed in as wifiBssid is sent under the key "ssid".
      data.putString("ssid", wifiBssid);
      executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_FORGET_AP.toString(), data.toString());
      // The listener is keyed by the reply's name, so a second call before the reply replaces the
      // first listener.
      mQueryListenerMap.put(SkyDEServiceInfoEnum.SKY_INFO_FORGETAP_STATE.toString(), listener);
    }
  }

  /**
   * 获取附件的Wifi信息
   */
  public void queryWifiList(OnQueryListener listener) {
    // The new protocol queries the AP list info name. The old one sends the GET_APPINFO command
    // name as a query and stores the listener under that same name, so the reply's command must
    // match whichever name was sent.
    if (SRTDEVersion.isNewVersion()) {
      executeQueryCommand(SkyDEServiceInfoEnum.SKY_INFO_GET_APLIST.toString());
      mQueryListenerMap.put(SkyDEServiceInfoEnum.SKY_INFO_GET_APLIST.toString(), listener);
    } else {
      executeQueryCommand(SkyDEServiceCommandEnum.SKY_COMMAND_GET_APPINFO.toString());
      mQueryListenerMap.put(SkyDEServiceCommandEnum.SKY_COMMAND_GET_APPINFO.toString(), listener);
    }
  }

  /**
   * 查询WIFI列表信息
   */
  public void queryWifiListInfo(OnQueryListener listener) {
    if (SRTDEVersion.isNewVersion()) {
      // Here the listener goes with the query itself rather than into the map, so a reply does not
      // depend on its command name matching a map key.
      executeQueryCommand(SkyDEServiceInfoEnum.SKY_INFO_GET_APINFO.toString(), listener);
    } else {
      System.out.println("queryWifiListInfo() is not supported in this device.");
    }
  }

  /**
   * 获取Dongle已经连接上的AP名字
   */
  public void queryConnectedWifi(OnQueryListener listener) {
    // Returns early when no device is connected, so the listener is never invoked.
    if (!mDeviceController.isDeviceConnected()) {
      System.out.println("No connected device found.");
      return;
    }

    if (SRTDEVersion.isNewVersion()) {
      executeQueryCommand(SkyDEServiceInfoEnum.SKY_INFO_GET_CONNECTINFO.toString(), listener);
    } else {
      System.out.println("skyForgetDeviceWifi() is not supported in this device.");
    }
  }

  /**
   * 获取连接设备信息
   */
  public void queryDeviceInfo(OnQueryListener listener) {
    if (!mDeviceController.isDeviceConnected()) {
      System.out.println("No connected device found.");
    } else {
      if (SRTDEVersion.isNewVersion()) {
        // The two protocols use different info names for the device data: GET_UPGRADEDATA on the
        // new one, DONGLE_UPDATE on the old one.
        executeQueryCommand(SkyDEServiceInfoEnum.SKY_INFO_GET_UPGRADEDATA.toString(), listener);
      } else {
        executeQueryCommand(SkyDEServiceInfoEnum.SKY_INFO_DONGLE_UPDATE.toString(), listener);
      }
    }
  }

  /**
   * 获取系统信息
   */
  public void querySystemInfo(OnQueryListener listener) {
    // No version or connection check is made before sending.
    executeQueryCommand(SkyDEServiceInfoEnum.SKY_INFO_GET_ABOUT.toString(), listener);
  }

  /**
   * 获取IP信息
   */
  public void queryIpInfo(OnQueryListener listener) {
    executeQueryCommand(SkyDEServiceInfoEnum.SKY_INFO_GET_IPINFO.toString(), listener);
  }

  /**
   * 获取系统设置界面
   */
  public void querySystemSettingInfo() {
    if (!mDeviceController.isDeviceConnected()) {
      System.out.println("No connected device found.");
    } else {
      if (SRTDEVersion.isNewVersion()) {
        // On the new protocol the device type picks the query. "skydgtv" gets the DGTV setting
        // query. "skycast" logs a not-supported line but still sends SYSTEM_SETTING, exactly like
        // any other type.
        String deviceType = mDeviceController.getCurrentDevice().getType();
        if (deviceType.equals("skycast")) {
          System.out.println("querySystemInfo() is not supported in this device");
          executeQueryCommand(SkyDEServiceInfoEnum.SKY_INFO_SYSTEM_SETTING.toString());
        } else if (deviceType.equals("skydgtv")) {
          executeQueryCommand(SkyDEServiceInfoEnum.SKY_INFO_GET_DGTV_SETTING.toString());
        } else {
          executeQueryCommand(SkyDEServiceInfoEnum.SKY_INFO_SYSTEM_SETTING.toString());
        }
      } else {
        executeQueryCommand(SkyDEServiceInfoEnum.SKY_SYSTEM_SETTING.toString());
      }
    }
  }

  /**
   * 获取系统设置界面
   */
  public void querySystemSettingInfo(OnQueryListener listener) {
    // Without a connected device only a message is printed and the listener is never called.
    if (!mDeviceController.isDeviceConnected()) {
      System.out.println("No connected device found.");
    } else {
      if (SRTDEVersion.isNewVersion()) {
        String deviceType = mDeviceController.getCurrentDevice().getType();
        // Unlike the listener-less overload, "skycast" gets no special case here and falls to
        // SYSTEM_SETTING with the listener.
        if (deviceType.equals("skydgtv")) {
          executeQueryCommand(SkyDEServiceInfoEnum.SKY_INFO_GET_DGTV_SETTING.toString(), listener);
        } else {
          executeQueryCommand(SkyDEServiceInfoEnum.SKY_INFO_SYSTEM_SETTING.toString(), listener);
        }
      } else {
        executeQueryCommand(SkyDEServiceInfoEnum.SKY_SYSTEM_SETTING.toString(), listener);
      }
    }
  }

  /**
   * 恢复出厂设置接口
   *
   * @param args 恢复参数
   */
  public void resetFactorySetting(String args) {
    // With no current device nothing is sent.
    Device device = mDeviceController.getCurrentDevice();
    if (device != null) {
      String deviceType = device.getType();
      // args is forwarded only on the new protocol for "skydgtv" or "skycast", for example new
      // protocol with type "skycast" sends SET_SYSTEM_RESTORE with args. Every other case sends
      // TV_RESET with no argument, and args is ignored.
      if (SRTDEVersion.isNewVersion()) {
        if (deviceType.equals("skydgtv") || deviceType.equals("skycast")) {
          executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_SET_SYSTEM_RESTORE.toString(), args);
        } else {
          executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_TV_RESET.toString());
        }
      } else {
        executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_TV_RESET.toString());
      }
    }
  }

  /**
   * 设置定位城市信息
   */
  public void setCityInfo(String cityName) {
    // Delegates with empty strings for province, district and address, so only the city carries a
    // value.
    setCityInfo("", cityName, "", "");
  }

  /**
   * 根据自定义的城市参数定位
   *
   * @param cityProvince 省份的名字
   * @param cityName 城市的名字
   * @param cityDistrict 区域的名字
   * @param cityAddress 详细信息
   */
  public void setCityInfo(String cityProvince, String cityName, String cityDistrict,
      String cityAddress) {
    // A command goes out only when the protocol is new and the device type is "skydgtv". With a
    // null device nothing is sent or printed.
    if (SRTDEVersion.isNewVersion()) {
      Device device = mDeviceController.getCurrentDevice();
      if (device != null) {
        String deviceType = device.getType();
        if (deviceType.equals("skydgtv")) {
          JSONObject jsonObject = new JSONObject();
          jsonObject.put("province", cityProvince);
          jsonObject.put("city", cityName);
          jsonObject.put("district", cityDistrict);
          jsonObject.put("address", cityAddress);
          executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_SET_CITYINFO.toString(),
              jsonObject.toString());
        } else {
          System.out.println("this is no supprot device");
        }
      }
    } else {
      System.out.println("no supprot old de");
    }
  }

  /**
   * 升级Dongle软件
   */
  public void updateSystem(DongleNetInfo netAppInfo) {
    // netAppInfo is dereferenced on both paths, so it must be non-null. The new protocol uses
    // camelCase keys and SET_UPGRADE. The old one uses snake_case keys plus an empty "desc" and
    // EXEC_UPGRADE, so finalVersion goes out as "finalVersion" or as "final_version" respectively.
    if (SRTDEVersion.isNewVersion()) {
      SRTDEData data = new SRTDEData();
      data.putString("downloadUrl", netAppInfo.downloadUrl);
      data.putString("md5", netAppInfo.md5);
      data.putString("filesize", netAppInfo.fileSize);
      data.putString("finalVersion", netAppInfo.finalVersion);
      data.putString("packageOwner", netAppInfo.packageOwner);
      executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_SET_UPGRADE.toString(), data.toString());
    } else {
      SkyData data = new SkyData();
      data.putString("download_url", netAppInfo.downloadUrl);
      data.putString("md5", netAppInfo.md5);
      data.putString("desc", "");
      data.putString("filesize", netAppInfo.fileSize);
      data.putString("final_version", netAppInfo.finalVersion);
      data.putString("package_owner", netAppInfo.packageOwner);
      executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_EXEC_UPGRADE.toString(), data.toString());
    }
  }

  /**
   * 获取设备的Mac地址
   */
  public void getDeviceMac(OnQueryListener listener) {
    // On the old protocol only a message is printed and the listener is never called.
    if (SRTDEVersion.isNewVersion()) {
      executeQueryCommand(SkyDEServiceInfoEnum.SKY_INFO_GET_DEVICEMAC.toString(), listener);
    } else {
      System.out.println("updateSystem() is not supported in this device.");
    }
  }

  /**
   * 获取Dongle电视的设置信息
   */
  public void queryDongleTVSetting(String param, OnQueryListener listener) {
    if (SRTDEVersion.isNewVersion()) {
      // param is passed through unchanged as the raw command argument, together with the listener.
      executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_DGTV_SETTING.toString(), param, listener);
    } else {
      System.out.println("updateSystem() is not supported in this device.");
    }
  }

  /**
   * cc5 截屏
   */
  public void screenShotForCoocaa5() {
    // Sends a fixed 640 by 480 size as a literal JSON string. No listener is involved.
    executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_SCREENSHOT.toString(),
        "{\"height\":480,\"width\":640}");
  }

  public void screenShot(OnQueryListener listener) {
    // The listener is keyed by the command name itself, not an info name, and is stored after the
    // command is sent.
    executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_SCREENSHOT.toString());
    mQueryListenerMap.put(SkyDEServiceCommandEnum.SKY_COMMAND_SCREENSHOT.toString(), listener);
  }

  public enum SYSTEM_INFO_TYPE {
    TYPE_WIFI_LIST,
    TYPE_CUR_WIFI,
    TYPE_CUR_DEVICE,
    TYPE_CUR_MAC,
  }

  /**
   * 重启Dongle
   */
  public void rebootDevice() {
    // Returns early when no device is connected, so no reboot command is sent.
    if (!mDeviceController.isDeviceConnected()) {
      System.out.println("No connected device found.");
      return;
    }
    // The reboot path depends on the device type. "skycast" sends a system-control command with
    // subcommand SYSTEM_CTRL_REBOOT. "skydgtv" sends REBOOT with an empty parameter. Any other
    // type only prints a message with the type appended.
    if (mDeviceController.getCurrentDevice().getType().equals("skycast")) {
      SRTDEData params = new SRTDEData();
      params.putString("subcommand", "SYSTEM_CTRL_REBOOT");
      executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_DONGLE_SYSTEM_CTRL.toString(),
          params.toString());
    } else if (mDeviceController.getCurrentDevice().getType().equals("skydgtv")) {
      executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_REBOOT.toString(), "");
    } else {
      String err = "rebootDongle() no support on current device"
          + mDeviceController.getCurrentDevice().getType();
      System.out.println(err);
    }
  }

  /**
   * 获取系统开机启动页面
   */
  public void getDeviceEntryPoint() {
    // Takes no listener, so the reply reaches code only if a listener is already stored under the
    // ENTRYPOINT info name.
    executeQueryCommand(SkyDEServiceInfoEnum.SKY_INFO_ENTRYPOINT.toString());
  }

  /**
   * Notifications are received here but ignored.
   */
  @Override
  public void onReceiveNotifyInfo(String session, String cmd, String param) {

  }

  @Override
  public void onReceiveQueryInfo(String session, String command, String result) {

    // The lookup uses the exact reply command string. The listener is not removed after delivery,
    // so later replies with the same command reach it again.
    OnQueryListener listener = mQueryListenerMap.get(command);

    if (listener != null) {
      listener.onReceive(command, result);
    }
  }
}
