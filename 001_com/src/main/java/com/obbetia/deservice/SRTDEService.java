/*
 * Base for a named service bound to one SRTDEConnector, whose callbacks it receives as that
 * connector's listener. setConnector releases any previous connector before registering this
 * service on the new one. Connect and disconnect callbacks update the connected flag and are
 * forwarded to an optional SRTDEServiceListener. Incoming bytes go to the subclass's handleData,
 * and outgoing bytes go through the current connector or are dropped if there is none.
 */
package com.obbetia.deservice;

import com.obbetia.deservice.util.SKYLog;

/**
 * 抽象类，该部分个人理解是设定通信链路。
 * 作为父类，子类继承Listener接口，参数SRTDEConnector为链接方式
 *
 */
public abstract class SRTDEService implements SRTDEConnector.SRTDEConnectorListener {
    private String name;
    /**
     * Replaced only through setConnector, and set to null by onDisconnected and disconnect.
     */
    public SRTDEConnector connector = null;

    protected boolean connected = false;
    protected SRTDEServiceListener serviceListener = null;
    protected SRTDENewServiceListener newServiceListener = null;
    protected SRTDEConnector.ConnTarget connTarget;

    public SRTDEService(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    /**
     * 设定链路状态为断开
     * @param target
     */
    @Override
    public void onDisconnected(SRTDEConnector.ConnTarget target) {
        System.out.println(getClass().getName() + " onDisconnect(" + target.host + ")");
        // The connector is dropped without calling its disconnect, because the connector itself is
        // reporting the loss.
        this.connected = false;
        if (this.serviceListener != null) {
            this.serviceListener.onServiceDeactived(this, target);
        }
        this.connector = null;
    }

    /**
     * 设定链路状态为已连接
     * @param target
     */
    @Override
    public void onConnected(SRTDEConnector.ConnTarget target) {
        System.out.println(getClass().getName() + " onConnect(" + target.host + ")");
        this.connTarget = target;
        // The listener is told before connected turns true, so onServiceActived still sees
        // connected as false.
        if (this.serviceListener != null) {
            this.serviceListener.onServiceActived(this, target);
        }
        this.connected = true;
    }

    @Override
    public void onDataReceived(SRTDEConnector.ConnTarget target, byte[] data, int length) {
        // handleData runs before the log line; the log decodes the bytes with the platform default
        // charset.
        handleData(target, data, length);
        SKYLog.logInfo(" DEService <<< receiveData:" + new String(data, 0, length) + "\n");
    }

    @Override
    public void onError(SRTDEConnector.ConnTarget target) {
        // Any connector error tears down the whole connector via disconnect, not just the failing
        // target.
        disconnect();
    }

    public void setServiceListener(SRTDEServiceListener listener) {
        this.serviceListener = listener;
    }

    public void disconnect() {
        if (this.connector != null) {
            // disconnect() is called on the existing connector before it is released; for the UDP
            // connector that call notifies targets, sends the goodbye and closes the socket.
            this.connector.disconnect();
            this.connector = null;
        }
    }

    public void setNewServiceListener(SRTDENewServiceListener listener) {
        this.newServiceListener = listener;
    }

    public void setConnector(SRTDEConnector connector) {
        // The old connector is disconnected first so it no longer reports to this service before
        // the new one is bound.
        if (this.connector != null) {
            this.connector.disconnect();
            this.connector = null;
        }
        this.connector = connector;
        this.connector.setListener(this);
    }

    public abstract void handleData(SRTDEConnector.ConnTarget target, byte[] data, int length);

    protected void sendBytes(byte[] data) {
        sendBytes(data, 0, data.length);
    }

    protected void sendBytes(byte[] data, int start, int length) {
        if (this.connector == null) {
            // With no connector the data is dropped and only a message is printed.
            System.out.println(getName() + " send Data Error! Not Connected yet!");
        } else {
            this.connector.send(data, start, length);
            SKYLog.logInfo(" DEService >>> sendData:" + new String(data) + "\n\n");
        }
    }

    public static abstract interface SRTDEServiceListener {
        public void onServiceDeactived(SRTDEService service, SRTDEConnector.ConnTarget target);

        public void onServiceActived(SRTDEService service, SRTDEConnector.ConnTarget target);
    }
}
