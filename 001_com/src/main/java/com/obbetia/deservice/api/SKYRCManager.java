/*
 * Turns remote-control actions into a command name plus a parameter string, and passes them to the
 * inherited executeCommand or executeSuperCommand. The actions cover power, key presses, mouse and
 * touch moves, sensor readings, voice text, playback, seeking, muting and volume. Most methods
 * first read SRTDEVersion.getVersion(). When it equals "NEW" they build parameters with SRTDEData;
 * otherwise they use SkyData or a plain string, so the version must be settled before these calls.
 * Some branches also depend on the current device's type from a device controller, while private
 * helpers build the move, touch and sensor payloads.
 */
package com.obbetia.deservice.api;

import com.obbetia.deservice.Device;
import com.obbetia.deservice.SRTAPIManagerBase;
import com.obbetia.deservice.SRTDEVersion;
import com.obbetia.deservice.api.def.SKYDeviceType;
import com.obbetia.deservice.api.def.SRTDEServicesCmdDef.SkyDESensorEnum;
import com.obbetia.deservice.api.def.SRTDEServicesCmdDef.SkyDEServiceCommandEnum;
import com.obbetia.deservice.api.def.SRTDEServicesCmdDef.SkyDEServiceInputEnum;
import com.obbetia.deservice.api.def.ObbetiaKeyMap.ObbetiaKey;
import com.obbetia.deservice.newdata.SRTDEData;
import com.obbetia.deservice.olddata.SkyData;

import java.util.ArrayList;
import java.util.List;

public class SKYRCManager extends SRTAPIManagerBase {
    /**
     * One shared result instance, built once with API_CALL_SUCCESS and an empty message, is
     * returned by every method here that returns APICallResult. It is returned without looking at
     * anything the command call produces, so callers get no per-call outcome.
     */
    private APICallResult callsuccess = new APICallResult(RESULTTYPE.API_CALL_SUCCESS, "");

    public SKYRCManager() {
    }

    /**
     * Passes needListen straight to the base class, which decides what listening covers.
     */
    public SKYRCManager(boolean needListen) {
        super(needListen);
    }

    // 发送系统挂起指令
    public void skyShutDown() {
        // Suspend is sent only when the version string is "NEW". Any other version prints a notice
        // to standard output with no trailing newline and sends nothing.
        String sdkVersion = SRTDEVersion.getVersion();
        if (sdkVersion.equals("NEW")) {
            sendSystemCtrl(SkyDEServiceCommandEnum.SKY_CFG_SYSTEM_CTRL_SUSPEND.toString());
        } else {
            System.out.print("skyShutDown() is not supported by this device");
        }
    }

    /**
     * Uses the same version gate as skyShutDown but sends the power-off subcommand, and unlike
     * powerOff it does not look at the device type.
     */
    public void skyPowerOff() {
        String sdkVersion = SRTDEVersion.getVersion();
        if (sdkVersion.equals("NEW")) {
            sendSystemCtrl(SkyDEServiceCommandEnum.SKY_COMMAND_POWER_OFF.toString());
        } else {
            System.out.print("skyPowerOff() is not supported by this device");
        }
    }

    /**
     * Wake counterpart of skyShutDown, wrapped by sendSystemCtrl under the same "NEW"-only rule.
     */
    public void skyWake() {
        String sdkVersion = SRTDEVersion.getVersion();
        if (sdkVersion.equals("NEW")) {
            sendSystemCtrl(SkyDEServiceCommandEnum.SKY_CFG_SYSTEM_CTRL_WAKE.toString());
        } else {
            System.out.print("skyWake() is not supported by this device");
        }
    }

    /**
     * Picks the power-off route by device type, read from the shared device controller rather than
     * mDeviceController. TV and Android TV get a simulated power key. Dongle TV gets a
     * system-control command with a power-off subcommand via executeSuperCommand. Every other type
     * is ignored without output, and no version check is made here.
     */
    public void powerOff() {
        switch (SKYDeviceType.getDeviceType(SKYDeviceController.sharedDevicesController().getCurrentDevice())) {

            case SKYDeviceType.TV_TYPE:
            case SKYDeviceType.ANDROID_TV_TYPE:
                inputSkyKeyCode(ObbetiaKey.SKY_KEY_POWER);
                break;
            case SKYDeviceType.DONGLE_TV_TYPE:
                SRTDEData params = new SRTDEData();
                params.putString("subcommand", SkyDEServiceCommandEnum.SKY_COMMAND_POWER_OFF.toString());

                executeSuperCommand(SkyDEServiceCommandEnum.SKY_COMMAND_TV_SYSTEM_CTRL.toString(),
                        params.toString());
                break;

            default:

                break;

        }
    }

    /**
     * Wraps the subcommand name under the "subcommand" key and sends it as the system-control
     * command's parameter; the three sky* power methods rely on this.
     */
    private void sendSystemCtrl(String title) {
        SRTDEData params = new SRTDEData();
        params.putString("subcommand", title);

        executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_TV_SYSTEM_CTRL.toString(),
                params.toString());
    }

    /**
     * 输入按键SkyKey
     *
     */
    public APICallResult inputSkyKeyCode(ObbetiaKey skyCode) {
        // Key presses go through executeSuperCommand with the key's toString as the whole
        // parameter, unlike mouse clicks and shuttle keys, which use executeCommand.
        executeSuperCommand(SkyDEServiceInputEnum.SKY_COMMAND_INPUT_KEY_PRESS.toString(),
                skyCode.toString());
        return callsuccess;

    }

    /**
     * 设置鼠标点击
     *
     */
    public APICallResult setMouseClick(ObbetiaKey skyCode) {
        // The click is described by a key value, sent by its toString with no payload wrapper.
        executeCommand(SkyDEServiceInputEnum.SKY_COMMAND_INPUT_MOUSE_CLICK.toString(),
                skyCode.toString());
        return callsuccess;
    }

    /**
     * 设置显示模式
     *
     */
    public void setDisplayMode(String mode) {
        // The mode string is forwarded unchecked as the parameter.
        executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_SET_DISPLAY_MODE.toString(), mode);
    }

    /**
     * 发送鼠标移动
     *
     */
    public APICallResult transmitMouseMove(float offSetX, float offSetY) {
        // The payload format follows the version, as built by getMoveParam; offsets are forwarded
        // as given, neither scaled nor clamped.
        executeCommand(SkyDEServiceInputEnum.SKY_COMMAND_INPUT_MOVE.toString(),
                getMoveParam(offSetX, offSetY));
        return callsuccess;
    }


    /**
     * 发送多点屏移动
     *
     */
    public APICallResult transmitTouchsMove(float[] offsetX, float[] offsetY, int count) {
        // The arrays and count are serialized by getTouchData, and count is not used to trim the
        // arrays.
        executeCommand(SkyDEServiceInputEnum.SKY_COMMAND_INPUT_TOUCH.toString(),
                getTouchData(offsetX, offsetY, count));
        return callsuccess;
    }

    /**
     * 传输传感器数据
     *
     */
    public APICallResult transmitSensorData(int sensorType, float x, float y, float z) {
        // Accuracy is fixed at 1 here, so callers cannot choose it; only the sensor type and the
        // three axis values vary.
        String moveParam = getSensorChangedData(sensorType, 1, x, y, z);
        executeCommand(SkyDESensorEnum.SKY_COMMAND_SENSOR_CHANGED.toString(), moveParam);
        return callsuccess;
    }

    public APICallResult transmitVoiceText(String voiceText) {
        // The raw text is itself the parameter, with no wrapper or encoding step here.
        executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_VOICE_TEXT.toString(), voiceText);
        return callsuccess;
    }


    /**
     * Left empty, so query replies arriving at this manager are dropped.
     */
    @Override
    public void onReceiveQueryInfo(String session, String cmd, String param) {

    }

    /**
     * Notifications are likewise ignored.
     */
    @Override
    public void onReceiveNotifyInfo(String session, String cmd, String param) {

    }

    /**
     * Both branches write the same "x" and "y" float keys, and only the container type differs.
     * The serialized form therefore follows whatever SRTDEData or SkyData produce in toString.
     */
    private String getMoveParam(float offSetX, float offSetY) {
        String sdkVersion = SRTDEVersion.getVersion();
        if (sdkVersion.equals("NEW")) {
            SRTDEData params = new SRTDEData();

            params.putFloat("x", offSetX);
            params.putFloat("y", offSetY);

            return params.toString();
        } else {
            SkyData params = new SkyData();

            params.putFloat("x", offSetX);
            params.putFloat("y", offSetY);

            return params.toString();
        }
    }

    /**
     * The "NEW" format stores each axis under its own key as a string, so x = 1.5 becomes "x" ->
     * "1.5". The other format puts the three values in one "values" list in x, y, z order. Both
     * add accuracy and sensorType as ints.
     */
    private String getSensorChangedData(int sensorType, int accuracy, float x, float y, float z) {
        String sdkVersion = SRTDEVersion.getVersion();
        if (sdkVersion.equals("NEW")) {
            SRTDEData params = new SRTDEData();
            params.putString("x", String.valueOf(x));
            params.putString("y", String.valueOf(y));
            params.putString("z", String.valueOf(z));
            params.putInt("accuracy", accuracy);
            params.putInt("sensorType", sensorType);

            return params.toString();
        } else {
            SkyData params = new SkyData();
            List<String> list = new ArrayList<String>();
            list.add(String.valueOf(x));
            list.add(String.valueOf(y));
            list.add(String.valueOf(z));
            params.putList("values", list);
            params.putInt("accuracy", accuracy);
            params.putInt("sensorType", sensorType);

            return params.toString();
        }
    }

    /**
     * Builds the "x-values" and "y-values" lists from every element of each array in order, and
     * stores count under "press". For example, offsets {10.0, 20.0} give the list "10.0", "20.0",
     * and an empty array gives an empty list. Arrays of different lengths give lists of different
     * lengths; nothing compares them with count or with each other.
     */
    private String getTouchData(float[] offSetX, float[] offSetY, int count) {
        String sdkVersion = SRTDEVersion.getVersion();
        if (sdkVersion.equals("NEW")) {
            SRTDEData params = new SRTDEData();

            List<String> y = new ArrayList<String>();
            List<String> x = new ArrayList<String>();
            for (float offset : offSetX) {
                x.add(String.valueOf(offset));
            }
            for (float offset : offSetY) {
                y.add(String.valueOf(offset));
            }

            params.putInt("press", count);
            params.putList("x-values", x);
            params.putList("y-values", y);

            return params.toString();
        } else {
            SkyData params = new SkyData();

            List<String> y = new ArrayList<String>();
            List<String> x = new ArrayList<String>();
            for (float offset : offSetX) {
                x.add(String.valueOf(offset));
            }
            for (float offset : offSetY) {
                y.add(String.valueOf(offset));
            }

            params.putInt("press", count);
            params.putList("x-values", x);
            params.putList("y-values", y);

            return params.toString();
        }
    }

    /**
     * Maps speed 1 to 5 and the direction to one of ten shuttle key codes, then sends it as a key
     * press. Any speed outside 1 to 5, such as 0 or 6, sends nothing.
     */
    public void setRemoteShuttleClockwise(int speed, boolean isRotatingClockwise) {
        if (isRotatingClockwise) {
            switch (speed) {
                case 1:
                    executeCommand(SkyDEServiceInputEnum.SKY_COMMAND_INPUT_KEY_PRESS.toString(), ObbetiaKey.SKY_KEY_SHUTTLE_RIGHT_SPEED_1.toString());
                    break;
                case 2:
                    executeCommand(SkyDEServiceInputEnum.SKY_COMMAND_INPUT_KEY_PRESS.toString(), ObbetiaKey.SKY_KEY_SHUTTLE_RIGHT_SPEED_2.toString());
                    break;
                case 3:
                    executeCommand(SkyDEServiceInputEnum.SKY_COMMAND_INPUT_KEY_PRESS.toString(), ObbetiaKey.SKY_KEY_SHUTTLE_RIGHT_SPEED_3.toString());
                    break;
                case 4:
                    executeCommand(SkyDEServiceInputEnum.SKY_COMMAND_INPUT_KEY_PRESS.toString(), ObbetiaKey.SKY_KEY_SHUTTLE_RIGHT_SPEED_4.toString());
                    break;
                case 5:
                    executeCommand(SkyDEServiceInputEnum.SKY_COMMAND_INPUT_KEY_PRESS.toString(), ObbetiaKey.SKY_KEY_SHUTTLE_RIGHT_SPEED_5.toString());
                    break;
                default:
                    break;
            }
        } else {
            switch (speed) {
                case 1:
                    executeCommand(SkyDEServiceInputEnum.SKY_COMMAND_INPUT_KEY_PRESS.toString(), ObbetiaKey.SKY_KEY_SHUTTLE_LEFT_SPEED_1.toString());
                    break;
                case 2:
                    executeCommand(SkyDEServiceInputEnum.SKY_COMMAND_INPUT_KEY_PRESS.toString(), ObbetiaKey.SKY_KEY_SHUTTLE_LEFT_SPEED_2.toString());
                    break;
                case 3:
                    executeCommand(SkyDEServiceInputEnum.SKY_COMMAND_INPUT_KEY_PRESS.toString(), ObbetiaKey.SKY_KEY_SHUTTLE_LEFT_SPEED_3.toString());
                    break;
                case 4:
                    executeCommand(SkyDEServiceInputEnum.SKY_COMMAND_INPUT_KEY_PRESS.toString(), ObbetiaKey.SKY_KEY_SHUTTLE_LEFT_SPEED_4.toString());
                    break;
                case 5:
                    executeCommand(SkyDEServiceInputEnum.SKY_COMMAND_INPUT_KEY_PRESS.toString(), ObbetiaKey.SKY_KEY_SHUTTLE_LEFT_SPEED_5.toString());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 播放暂停切换
     */
    public void setPlayOrPause() {
        // Each version uses a different command name for the same toggle: PAUSE_OR_RESUME under
        // "NEW" and PLAY_OR_PAUSE otherwise. Both carry an empty parameter.
        String sdkVersion = SRTDEVersion.getVersion();
        if (sdkVersion.equals("NEW")) {
            executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_PLAYER_PAUSE_OR_RESUME.toString(), "");
        } else {
            executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_PLAYER_PLAY_OR_PAUSE.toString(), "");
        }
    }

    public void setStop() {
        // Both branches send the same stop command with an empty parameter, so the version read
        // does not change the outcome.
        String sdkVersion = SRTDEVersion.getVersion();
        if (sdkVersion.equals("NEW")) {
            executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_PLAYER_STOP.toString(), "");
        } else {
            executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_PLAYER_STOP.toString(), "");
        }
    }

    public void setA55AppStop() {
        // Sent only under "NEW"; other versions do nothing and print nothing.
        String sdkVersion = SRTDEVersion.getVersion();
        if (sdkVersion.equals("NEW")) {
            executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_APP_STOP.toString(), "");
        }
    }

    public void setResume() {
        // Gated on whether a dongle TV is connected, not on the version. Otherwise a notice is
        // printed and nothing is sent, and setPause follows the same rule.
        boolean isSkytv = mDeviceController.isDongleTVConnected();
        if (isSkytv) {
            executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_PLAYER_RESUME.toString(), "");
        } else {
            System.out.println("setResume() is not supported in this version.");
        }
    }

    public void setPause() {
        boolean isSkytv = mDeviceController.isDongleTVConnected();
        if (isSkytv) {
            executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_PLAYER_PAUSE.toString(), "");
        } else {
            System.out.println("setPause() is not supported in this version.");
        }
    }

    /**
     *
     * @param time 跳转时间
     * @param isExecute 是否开始执行跳转指令
     */
    public void seekTo(int time, boolean isExecute) {

        // Under "NEW", TV and Android TV get the time as a bare decimal string, so 90 gives "90".
        // Dongle, Linux and dongle TV get a structured payload holding "seekTime" and the
        // "isExecute" flag, and other types send nothing. Older versions always send the bare
        // string and ignore isExecute.
        Device mDevice = mDeviceController.getCurrentDevice();
        String sdkVersion = SRTDEVersion.getVersion();
        if (sdkVersion.equals("NEW")) {
            switch (SKYDeviceType.getDeviceType(mDevice)) {
                case SKYDeviceType.TV_TYPE:
                case SKYDeviceType.ANDROID_TV_TYPE:
                    executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_PLAYER_SEEK.toString(), String.valueOf(time));
                    break;
                case SKYDeviceType.DONGLE_TYPE:
                case SKYDeviceType.LINUX_TYPE:
                case SKYDeviceType.DONGLE_TV_TYPE:
                    SRTDEData data = new SRTDEData();
                    data.putBoolean("isExecute",isExecute);
                    data.putInt("seekTime",time);
                    executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_PLAYER_SEEK.toString(), data.toString());
                    break;
                default:
                    break;
            }
        } else {
            executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_PLAYER_SEEK.toString(), String.valueOf(time));
        }
    }

    public void setVoiceMute(boolean voiceMute) {
        // Mute and unmute are separate commands, each with an empty parameter, and both exist only
        // under "NEW".
        String sdkVersion = SRTDEVersion.getVersion();
        if (sdkVersion.equals("NEW")) {
            if (voiceMute) {
                executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_SET_MUTE.toString(), "");
            } else {
                executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_SET_UNMUTE.toString(), "");
            }

        } else {
            System.out.println("setVoiceMute() is not supported in this version.");
        }

    }


    /**
     * 设置音量
     *
     * @param volume 音量 取值0~100
     */
    public void setVolume(int volume) {
        // The volume is first clamped into 0 to 100, so -5 becomes 0 and 150 becomes 100 before
        // any payload is built.
        if (volume < 0) {
            volume = 0;
        }
        if (volume > 100) {
            volume = 100;
        }
        // Nothing is sent when there is no device controller.
        if (mDeviceController != null) {
            String deviceType = mDeviceController.getDeviceType();

            String sdkVersion = SRTDEVersion.getVersion();
            if (sdkVersion.equals("NEW")) {
                // Under "NEW", these six type strings take the direct set-volume command with
                // "volumeValue". Every other type goes through the generic change-setting command,
                // which names the SKY_CFG_TV_VOLUME config and carries "value".
                if (deviceType.equals("skydgtv") || deviceType.equals("skycast")
                        || deviceType.equals("linuxTV") || deviceType.equals("thirdPartTV")
                        || deviceType.equals("TVPiTV") || deviceType.equals("AndroidTVNew")) {
                    SRTDEData params = new SRTDEData();
                    params.putInt("volumeValue", volume);

                    executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_SET_VOLUME.toString(),
                            params.toString());
                } else {
                    SRTDEData params = new SRTDEData();
                    params.putString("config", "SKY_CFG_TV_VOLUME");
                    params.putInt("value", volume);

                    executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_CHANG_SETTING.toString(),
                            params.toString());
                }
            } else {
                // Older versions accept a different set of three type strings, including "skytv",
                // for the direct command.
                if (deviceType.equals("linuxTV") || deviceType.equals("skytv") || deviceType.equals("thirdPartTV")) {
                    SRTDEData params = new SRTDEData();
                    params.putInt("volumeValue", volume);

                    executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_SET_VOLUME.toString(),
                            params.toString());
                } else {
                    // This fallback builds the change-setting payload with SkyData instead of
                    // SRTDEData, using the same "config" and "value" keys as the "NEW" fallback.
                    SkyData params = new SkyData();
                    params.putString("config", "SKY_CFG_TV_VOLUME");
                    params.putInt("value", volume);

                    executeCommand(SkyDEServiceCommandEnum.SKY_COMMAND_CHANG_SETTING.toString(),
                            params.toString());
                }
            }

        }
    }

}
