/*
 * Base class for managers that send commands to a device through the executor of a new
 * ControllerClient on the shared SKYDeviceController. Commands are queued plainly, with data, per
 * session, or as replacements. The listener variants also record an OnQueryListener in
 * mQueryListenerMap under the info key the command's result is reported with, as given by
 * convertCmd. Each command method first checks isDestory, because destory() unregisters the
 * manager and nulls the executor, client and map; after that, calls only print a message.
 */
package com.obbetia.deservice;

import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.def.SRTDEServicesCmdDef;

import java.util.HashMap;
import java.util.Map;

public abstract class SRTAPIManagerBase implements SKYDeviceController.SRTDEQueryInfoListener {

    protected SKYDeviceController mDeviceController;
    private SKYDeviceController.ControllerClient mControllerClient = null;
    private SRTDEExecutor mDEExecutor = null;
    protected Map<String, OnQueryListener> mQueryListenerMap = new HashMap<String, OnQueryListener>();

    /**
     * Public and never reset to false, so a destroyed manager stays unusable and a new one has to
     * be created.
     */
    public boolean isDestory = false;

    /**
     * Creates the manager and registers it as query info listener.
     */
    public SRTAPIManagerBase() {
        isDestory = false;
        mDeviceController = SKYDeviceController.sharedDevicesController();
        // An inner-class instance bound to the shared controller, so each manager gets its own
        // client and executor.
        mControllerClient = mDeviceController.new ControllerClient();
        mDEExecutor = mControllerClient.getDEExecutor();
        mControllerClient.addSRTDEQueryInfoListener(this);
    }

    /**
     * Creates the manager.
     *
     * @param listen whether to register this manager as query info listener
     */
    public SRTAPIManagerBase(boolean listen) {
        isDestory = false;
        mDeviceController = SKYDeviceController.sharedDevicesController();
        mControllerClient = mDeviceController.new ControllerClient();
        mDEExecutor = mControllerClient.getDEExecutor();
        // Subclasses that handle no query results can pass false and stay off the listener list.
        if (listen)
            mControllerClient.addSRTDEQueryInfoListener(this);
    }

    public void destory() {
        isDestory = true;
        if (mQueryListenerMap != null) {
            mQueryListenerMap.clear();
            mQueryListenerMap = null;
        }
        if (mControllerClient != null) {
            // Unregistering stops callbacks from reaching a manager whose map is now null.
            mControllerClient.removeListener(this);
            mControllerClient = null;
        }
        mDEExecutor = null;
        mDeviceController = null;
    }

    /**
     * query function
     *
     * @param cmd
     */
    public void skyQueryCmd(String cmd, OnQueryListener onQueryListener) {
        executeQueryCommand(cmd, onQueryListener);
    }

    protected void executeCommand(String cmd) {
        if (isDestory) {
            System.out.print("Manager has been destoryed");
            return;
        }
        // Commands without data are queued with an empty data string.
        mDEExecutor.queueCommand(cmd, "");
    }

    protected void executeCommand(String cmd, String datas) {
        if (isDestory) {
            System.out.print("Manager has been destoryed");
            return;
        }
        mDEExecutor.queueCommand(cmd, datas);
    }

    protected void executeCommand(String session, String mode, String cmd, String param) {
        if (isDestory) {
            System.out.print("Manager has been destoryed");
            return;
        }
        mDEExecutor.queueSessionCommand(session, mode, cmd, param);
    }

    public void executeCommand(String cmd, String datas, OnQueryListener onQueryListener) {
        if (isDestory) {
            System.out.print("Manager has been destoryed");
            return;
        }
        executeCommand(cmd, datas);
        // Stored after queuing. A later call for the same key replaces the earlier listener, and
        // unlike executeQueryCommand a null listener is stored too.
        mQueryListenerMap.put(convertCmd(cmd), onQueryListener);
    }

    protected void executeQueryCommand(String cmd) {
        if (isDestory) {
            System.out.print("Manager has been destoryed");
            return;
        }
        mDEExecutor.queueCommand(cmd);
    }

    public void executeQueryCommand(String cmd, OnQueryListener onQueryListener) {
        if (isDestory) {
            System.out.print("Manager has been destoryed");
            return;
        }
        executeQueryCommand(cmd);
        // Skipping null keeps any listener already registered for this key.
        if (onQueryListener != null)
            mQueryListenerMap.put(convertCmd(cmd), onQueryListener);
    }

    protected void executeSuperCommand(String cmd, String datas) {
        if (isDestory) {
            System.out.print("Manager has been destoryed");
            return;
        }
        // Uses the executor's replaceCommand rather than queueCommand.
        mDEExecutor.replaceCommand(cmd, datas);
    }

    // maps a command to the info key under which its result is reported
    private String convertCmd(String cmd) {
        if (cmd.equals(SRTDEServicesCmdDef.SkyDEServiceCommandEnum.SKY_COMMAND_CONNECT_AP.toString())) {
            cmd = SRTDEServicesCmdDef.SkyDEServiceInfoEnum.SKY_INFO_CONNECTAP_STATE.toString();
        } else if (cmd.equals(SRTDEServicesCmdDef.SkyDEServiceCommandEnum.SKY_COMMAND_DISCONNECT_AP.toString())) {
            cmd = SRTDEServicesCmdDef.SkyDEServiceInfoEnum.SKY_INFO_DISCONNECTAP_STATE.toString();
        } else if (cmd.equals(SRTDEServicesCmdDef.SkyDEServiceCommandEnum.SKY_COMMAND_FORGET_AP.toString())) {
            cmd = SRTDEServicesCmdDef.SkyDEServiceInfoEnum.SKY_INFO_FORGETAP_STATE.toString();
        } else if (cmd.equals(SRTDEServicesCmdDef.SkyDEServiceCommandEnum.SKY_COMMAND_BLUETOOTH_SETTING.toString())) {
            cmd = SRTDEServicesCmdDef.SkyDEServiceInfoEnum.SKY_SETTING_BLUETOOTH_RESULT.toString();
        } else if (cmd.equals(SRTDEServicesCmdDef.SkyDEServiceCommandEnum.SKY_COMMAND_DGTV_SETTING.toString())) {
            cmd = SRTDEServicesCmdDef.SkyDEServiceInfoEnum.SKY_INFO_GET_DGTV_SETTING.toString();
        }
        return cmd;
    }

    public enum RESULTTYPE {
        API_CALL_SUCCESS,
        API_CALL_FAILED
    }

    public class APICallResult {

        private RESULTTYPE resultType;
        private String message;

        public APICallResult(RESULTTYPE resultType, String message) {
            this.resultType = resultType;
            this.message = message;
        }
    }

    public interface OnQueryListener {
        public void onReceive(String cmd, String jsonString);
    }
}
