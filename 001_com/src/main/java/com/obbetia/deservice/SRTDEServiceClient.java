/*
 * Finds devices and connects their services from one looping control thread, started by the first
 * search call. That loop checks three request flags every 100 ms: reset, search and a queued
 * connect. Search and connect work both run on one single-thread executor, so they never overlap.
 * connect() queues one device at a time, and the loop waits for its ConnectTask to finish before
 * calling the OnDeviceConnectedListener. connectDevice replaces the service map: it creates the
 * new-protocol services named by the device or the fixed old-protocol set, and the executor looks
 * these up by name. Subclasses provide the actual search, the per-service connection and the
 * current device.
 */
package com.obbetia.deservice;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.obbetia.deservice.newservices.SRTDEServerService;
import com.obbetia.deservice.oldservices.SRTDEAliveService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 管理服务体，搜索扫描设备
 */
public abstract class SRTDEServiceClient implements SRTDEAliveListener, Runnable {
    private Thread thread = null;
    /**
     * These request flags are set by callers and read and cleared by the control thread loop.
     */
    private boolean searchRequested = false;
    private boolean connecting = false;
    protected OnSearchListener searchListener;
    protected OnDeviceConnectedListener connectListener;
    protected long searchTimeout;
    protected CoocaaRouterListener routerListener;
    protected boolean routerActive = false;
    protected String routerUrl = "";
    private boolean resetRequested = false;
    protected List<String> serviceNames = new ArrayList<String>();
    protected HashMap<String, SRTDEService> services = new HashMap<String, SRTDEService>();
    /**
     * Accessed only through the synchronized enqueueConnect and pollConnectInfo, which both lock
     * on this client.
     */
    private LinkedList<DeviceConnectorInfo> pendingConnects = new LinkedList<DeviceConnectorInfo>();
    protected SRTDENewServiceListener newServiceListener;
    protected SRTDEAliveListener aliveListener;
    /**
     * Static, so connectDevice calls from all client instances run one at a time.
     */
    private static Object LOCK = new Object();
    /**
     * Single-threaded, so a running search delays a queued connect and the reverse.
     */
    private ExecutorService executor;
    FindSPTask findTask;

    private class DeviceConnectorInfo {
        public Device device;
        public long timeout;
        public String extra;

        public DeviceConnectorInfo(Device d, long t, String e) {
            this.device = d;
            this.timeout = t;
            this.extra = e;
        }
    }

    public static class ServicePoint {
        public String host;
        public String desc;
        public String name;
        public String version;

        public ServicePoint() {
        }

        @Override
        public String toString() {
            // Writes keys spDesc, spName, version and host, the same keys that parse reads back.
            JSONObject json = new JSONObject();
            try {
                json.put("spDesc", this.desc);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                json.put("spName", this.name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                json.put("version", this.version);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            json.put("host", this.host);
            return json.toString();
        }

        public static ServicePoint parse(String json) {
            ServicePoint sp = new ServicePoint();
            JSONObject object = null;
            // If the text cannot be parsed, the exception is printed and a ServicePoint with all
            // fields null is returned.
            try {
                object = JSONObject.parseObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (object != null) {
                try {
                    sp.desc = object.getString("spDesc");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    sp.name = object.getString("spName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    sp.version = object.getString("version");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sp.host = object.getString("host");
            }
            return sp;
        }
    }

    public interface OnDeviceConnectedListener {
        public void onDeviceSuccess(Device device);

        public void onDeviceRefused(Device device);

        public void onDeviceFailed(Device device);
    }

    public interface CoocaaRouterListener {
        public void onRouterFound(String routerUrl);

        public void onRouterLost();
    }

    public interface OnSearchListener {
        public void DeviceSearched(Device device);

        public void end();
    }

    public SRTDEServiceClient() {
    }

    public void setRouterListener(CoocaaRouterListener listener) {
        this.routerListener = listener;
    }

    private void startThread() {
        // Only the first call creates the executor and control thread; later calls change nothing.
        if (this.thread == null) {
            executor = Executors.newSingleThreadExecutor();
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    private synchronized DeviceConnectorInfo pollConnectInfo() {
        if (this.pendingConnects.size() > 0)
            return this.pendingConnects.poll();
        else
            return null;
    }

    private synchronized void enqueueConnect(DeviceConnectorInfo c) {
        this.pendingConnects.addLast(c);
    }

    public void requestSearch() {
        this.searchRequested = true;
    }

    public void connect(OnDeviceConnectedListener connectedListener, Device device, long timeout, String extra) {
        // While a connect is in progress, further requests are only printed and discarded; the
        // flag is cleared by the control loop.
        if (this.connecting)
            System.out.println("Is Connecting...");
        else {
            this.connecting = true;
            this.connectListener = connectedListener;
            enqueueConnect(new DeviceConnectorInfo(device, timeout, extra));
        }
    }

    protected void clearServices() {
        this.serviceNames.clear();
        this.services.clear();
    }

    /**
     * A service with the same name replaces the old entry, and serviceNames keeps each name once,
     * in first-added order.
     */
    public void addService(SRTDEService s) {
        this.services.put(s.getName(), s);
        if (!this.serviceNames.contains(s.getName())) {
            this.serviceNames.add(s.getName());
        }
    }

    public SRTDEService getService(String serviceName) {
        // Unknown names give null, which the executor's dispatchers treat as a missing service.
        return this.services.containsKey(serviceName) ? this.services.get(serviceName) : null;
    }

    public void requestReset() {
        this.resetRequested = true;
    }

    public void resetServices() {
        // Every service is disconnected before the maps are emptied, so no connector stays bound
        // to a dropped service.
        for (String key : this.services.keySet()) {
            SRTDEService service = this.services.get(key);
            service.disconnect();
        }
        clearServices();
    }

    protected abstract ConnectResponse connectService(ServicePoint servicePoint, SRTDEService service, long timeout, String extra);

    protected abstract boolean doSearch(OnSearchListener paramOnSearchListener);

    public abstract Device getDevice();

    @Override
    public void run() {
        while (true) {
            // Reset runs before search and connect in the same turn, so a connect queued with a
            // reset starts on emptied services.
            if (this.resetRequested) {
                this.resetRequested = false;
                resetServices();
            }
            if (this.searchRequested) {
                this.searchRequested = false;
                // Any earlier search is cancelled before the new one is queued, so only the latest
                // search keeps running.
                if (findTask != null)
                    findTask.cancel();
                findTask = new FindSPTask();
                findTask.future = executor.submit(findTask);
            }
            DeviceConnectorInfo connectInfo = pollConnectInfo();
            // A queued entry with a null device, or one arriving after connecting was cleared, is
            // discarded and connecting is reset.
            if ((connectInfo != null) && (connectInfo.device != null) && (this.connecting)) {
                long duration = connectInfo.timeout;
                ConnectTask connectTask = new ConnectTask(connectInfo);
                Future future = executor.submit(connectTask);
                ConnectResponse res = ConnectResponse.FAILED;
                try {
                    duration = connectInfo.timeout;
                    if (connectInfo.device.getServices().size() <= 0)
                        duration *= 2L;
                    // get waits with no limit until connectDevice returns; this loop does nothing
                    // else meanwhile.
                    res = (ConnectResponse) future.get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }

                // An exception inside the task leaves res as FAILED, so the listener gets
                // onDeviceFailed.
                if (res == ConnectResponse.CONNECTED) {
                    if (this.connectListener != null)
                        this.connectListener.onDeviceSuccess(connectInfo.device);
                } else if (res == ConnectResponse.REFUSED) {
                    if (this.connectListener != null)
                        this.connectListener.onDeviceRefused(connectInfo.device);
                } else if ((res == ConnectResponse.FAILED) && (this.connectListener != null)) {
                    this.connectListener.onDeviceFailed(connectInfo.device);
                }
                this.connecting = false;
            } else if (connectInfo != null) {
                this.connecting = false;
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void setSearch(OnSearchListener listener, long timeout) {
        this.searchListener = listener;
        // A negative timeout becomes 3000 ms, zero is kept as zero, and any other value is stored
        // as given.
        if (timeout < 0L)
            this.searchTimeout = 3000L;
        else
            this.searchTimeout = timeout;
    }

    /**
     * This only records the listener and starts the thread; nothing is searched until
     * requestSearch sets the flag.
     */
    protected void search(long timeout, OnSearchListener listener) {
        setSearch(listener, timeout);
        startThread();
    }

    public void setNewServiceListener(SRTDENewServiceListener listener) {
        this.newServiceListener = listener;
        // The same object serves as both listeners, so it receives alive events from services as
        // well as new-service events.
        this.aliveListener = listener;
    }

    private ConnectResponse connectDevice(Device device, long timeout, String extra) {
        synchronized (LOCK) {
            List<String> internalServices;
            int l;
            ConnectResponse connRes;
            // Services from any earlier device are disconnected and removed before new ones are
            // built.
            resetServices();
            ServicePoint sp = device.getServicePoint();
            if (sp != null) {
                // A device that lists service names is treated as NEW and gets exactly those
                // services. A device listing none is treated as OLD and gets the fixed set of
                // five.
                if (device.getServices().size() > 0) {
                    SRTDEVersion.setVersion("NEW");
                    internalServices = device.getServices();
                    for (l = 0; l < internalServices.size(); ++l) {
                        String sName = internalServices.get(l);
                        SRTDEServerService service;
                        if ("ServerService".equals(sName)) {
                            service = (SRTDEServerService) SRTDEServiceFactory.create(sName);
                            // Only the ServerService reports liveness back to this client.
                            service.setAliveListener(this);
                            if (this.newServiceListener != null) {
                                service.setNewServiceListener(this.newServiceListener);
                            }
                        } else {
                            service = (SRTDEServerService) SRTDEServiceFactory.create(sName);
                            if (this.newServiceListener != null) {
                                service.setNewServiceListener(this.newServiceListener);
                            }
                        }
                        addService(service);
                    }
                } else {
                    SRTDEVersion.setVersion("OLD");
                    SRTDEAliveService service = (SRTDEAliveService) SRTDEServiceFactory.create("AliveService");
                    service.setListener(this);

                    if (this.newServiceListener != null) {
                        service.setNewServiceListener(this.newServiceListener);
                    }

                    SRTDEService commandService = SRTDEServiceFactory.create("CommandService");
                    if (this.newServiceListener != null) {
                        commandService.setNewServiceListener(this.newServiceListener);
                    }

                    SRTDEService infoService = SRTDEServiceFactory.create("InfoService");
                    if (this.newServiceListener != null) {
                        infoService.setNewServiceListener(this.newServiceListener);
                    }

                    SRTDEService inputService = SRTDEServiceFactory.create("SkyInput");
                    if (this.newServiceListener != null) {
                        inputService.setNewServiceListener(this.newServiceListener);
                    }

                    SRTDEService sensorService = SRTDEServiceFactory.create("SkySensor");
                    if (this.newServiceListener != null) {
                        sensorService.setNewServiceListener(this.newServiceListener);
                    }

                    addService(service);
                    addService(commandService);
                    addService(infoService);
                    addService(inputService);
                    addService(sensorService);
                }
                // Services are tried in the map's iteration order. The first result other than
                // CONNECTED is returned at once, and services connected before it stay connected
                // until the next reset.
                for (Iterator<SRTDEService> iterator = this.services.values().iterator(); iterator.hasNext(); ) {
                    SRTDEService ds = iterator.next();

                    connRes = connectService(sp, ds, timeout, extra);
                    if (connRes != ConnectResponse.CONNECTED) {
                        return connRes;
                    }
                }

                return ConnectResponse.CONNECTED;
            }
            // A device without a ServicePoint fails without any connect attempt.
            connRes = ConnectResponse.FAILED;
            return connRes;
        }
    }

    public void disconnectRouter() {
        // onRouterLost fires only if the router was active; the flag is cleared either way.
        if ((this.routerListener != null) && (this.routerActive)) {
            this.routerListener.onRouterLost();
        }
        this.routerActive = false;
    }

    public boolean isRouterActive() {
        return this.routerActive;
    }

    public String getRouterUrl() {
        return this.routerUrl;
    }

    public class FindSPTask implements Runnable {
        Future<?> future;

        @Override
        public void run() {
            doSearch(searchListener);
        }

        /** Drops the search if it waits in the executor, or interrupts it where it runs (not the caller). */
        public void cancel() {
            // The search task is removed if it has not started; if it is running, its thread is
            // interrupted.
            future.cancel(true);
        }
    }

    /**
     * Returns the ConnectResponse as an Object; the control loop casts it back.
     */
    public class ConnectTask implements Callable {
        DeviceConnectorInfo info;

        public ConnectTask(DeviceConnectorInfo info) {
            this.info = info;
        }

        public ConnectResponse attempt() throws Exception {
            return connectDevice(this.info.device, this.info.timeout, this.info.extra);
        }

        @Override
        public Object call() throws Exception {
            return attempt();
        }
    }
}
