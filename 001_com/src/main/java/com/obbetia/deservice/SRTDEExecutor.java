/*
 * Queues device commands from callers and has one background worker send them in order, one
 * command every 10 ms loop turn. Commands are accepted only while the controller reports a
 * connected device; otherwise they are printed and dropped. The worker peeks the queue head, picks
 * a path from the SRTDEVersion mode, and removes the head only after dispatch returns. On the
 * new-device path each command is packed into an SRTDEData and sent through the ServerService. On
 * the old-device path each command goes to the service that owns its enum category. awaitSent
 * relies on that remove-after-send order.
 */
package com.obbetia.deservice;

import android.os.Handler;

import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.def.SRTDEServicesCmdDef;
import com.obbetia.deservice.api.utils.StringToEnumUtil;
import com.obbetia.deservice.newdata.SRTDEData;
import com.obbetia.deservice.newservices.SRTDEServerService;
import com.obbetia.deservice.oldservices.SRTDECommandService;
import com.obbetia.deservice.oldservices.SRTDEInfoService;
import com.obbetia.deservice.oldservices.SRTDEInputService;
import com.obbetia.deservice.oldservices.SRTDESensorService;
import com.obbetia.deservice.util.SKYLog;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 处理命令调度类
 * 1.根据是否有子通道处理方式
 * 2.将命令添加到队列中
 */
public class SRTDEExecutor {
    /**
     * Taken from the controller client once, in the constructor; every dispatch looks services up
     * in it by name at send time.
     */
    private SRTDEServiceClient serviceClient = null;
    private SKYDeviceController.ControllerClient controllerClient = null;
    private SKYDeviceController controller = null;

    private ExcuteCmdThread worker = null;
    private boolean running = false;
    /**
     * A concurrent queue, because callers add and clear from their own threads while the worker
     * peeks and removes.
     */
    private Queue<CmdData> commandQueue = new ConcurrentLinkedQueue<CmdData>();
    private Handler handler = new Handler();
    private static SRTDEExecutor instance = null;

    /**
     * The worker starts here, so commands queued right after the first getInstance call are
     * already being processed.
     */
    private SRTDEExecutor(SKYDeviceController controller) {
        this.controller = controller;
        this.controllerClient = controller.new ControllerClient();
        this.serviceClient = this.controllerClient.getDEClient();
        this.running = true;
        this.worker = new ExcuteCmdThread();
        this.worker.start();
    }

    /**
     * Only the first call uses its controller argument; later calls return the same instance and
     * ignore theirs.
     */
    public static SRTDEExecutor getInstance(SKYDeviceController controller) {
        if (instance == null) {
            instance = new SRTDEExecutor(controller);
        }
        return instance;
    }

    /**
     * 将命令添加到队列中
     */
    public void queueCommand(String cmd, String param) {
        // A command given while disconnected is not buffered for later; it is lost.
        if (!this.controller.isDeviceConnected()) {
            System.out.println("No connected device found.");
        } else {
            this.commandQueue.add(new CmdData(cmd, param));
        }
    }

    /**
     * Waits, at most the given time, until the worker has sent every queued command.
     */
    public void awaitSent(long millis) {
        // On the worker thread this would wait out the whole time, because the worker's own
        // command stays at the head until its dispatch returns.
        if (Thread.currentThread() == this.worker) {
            return;
        }
        // Example: millis 500 polls every 10 ms, about 50 times at most. An empty queue only means
        // each command was dispatched; commands dropped for an unknown name or a missing service
        // are removed the same way. An interrupt ends the wait at once.
        long end = System.currentTimeMillis() + millis;
        while (!this.commandQueue.isEmpty() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * 替换命令
     */
    public void replaceCommand(String cmd, String param) {
        if (!this.controller.isDeviceConnected()) {
            System.out.println("No connected device found.");
        } else {
            // Every pending command is dropped so the new one runs next. A command the worker has
            // already peeked is still sent, and its later remove finds nothing.
            this.commandQueue.clear();
            this.commandQueue.add(new CmdData(cmd, param));
        }
    }

    /**
     * 处理带子通道的命令,谨记需要去检测子通道是否存在
     */
    public void queueSessionCommand(String session, String mode, String cmd, String param) {
        if (!this.controller.isDeviceConnected()) {
            System.out.println("No connected device found.");
        } else {
            // Session and mode travel with the command. The new path writes them only when the
            // session is non-empty. The old path uses them only for channel-enum commands.
            this.commandQueue.add(new CmdData(session, mode, cmd, param));
        }
    }

    public void queueCommand(String cmd) {
        queueCommand(cmd, "");
    }

    /**
     * 真正发送命令的方法（新版设备）
     * 判断SRTDEServerService子通道是否存活
     */
    private void dispatchNew(String session, String mode, String cmd, String param) {
        // Without a ServerService the whole controller is disconnected and this command is
        // dropped.
        SRTDEServerService service = (SRTDEServerService) this.serviceClient.getService("ServerService");
        if (service == null) {
            this.controller.disconnect();
            return;
        }

        SRTDEData data = new SRTDEData();
        // The session and mode keys are written only for a non-empty session, so commands from the
        // two-argument CmdData carry neither.
        if (session != null && session.length() > 0) {
            data.putString("session", session);
            data.putString("mode", mode);
        }
        // The first enum that knows the name decides the "type" field. For example, an input-enum
        // name is sent with type "input". Sensor and channel names are sent with type "command",
        // like the command enum.
        if (StringToEnumUtil.valueOf(SRTDEServicesCmdDef.SkyDEServiceCommandEnum.class, cmd) != null) {
            data.putString("type", "command");
            data.putString("cmd", cmd);
            data.putString("param", param);
            service.sendBytes(data.toBytes());
        } else if (StringToEnumUtil.valueOf(SRTDEServicesCmdDef.SkyDEServiceInputEnum.class, cmd) != null) {
            data.putString("type", "input");
            data.putString("cmd", cmd);
            data.putString("param", param);
            service.sendBytes(data.toBytes());
        } else if (StringToEnumUtil.valueOf(SRTDEServicesCmdDef.SkyDEServiceInfoEnum.class, cmd) != null) {
            data.putString("type", "info");
            data.putString("cmd", cmd);
            data.putString("param", param);
            service.sendBytes(data.toBytes());
        } else if (StringToEnumUtil.valueOf(SRTDEServicesCmdDef.SkyDESensorEnum.class, cmd) != null) {
            data.putString("type", "command");
            data.putString("cmd", cmd);
            data.putString("param", param);
            service.sendBytes(data.toBytes());
        } else if (StringToEnumUtil.valueOf(SRTDEServicesCmdDef.SkyDEServiceChannelEnum.class, cmd) != null) {
            data.putString("type", "command");
            data.putString("cmd", cmd);
            data.putString("param", param);
            service.sendBytes(data.toBytes());
        } else {
            // A name unknown to every enum is printed and not sent.
            System.out.println("Api to new device ! " + cmd + " No found in SRTDEServiceCmdDef,Not support!");
        }
    }

    /**
     * 旧版设备的命令分发，并且处理带有子通道的情况
     */
    private void dispatchOld(String session, String mode, String cmd, String param) {
        // Each category is looked up in its own named service; if that service is absent, the
        // command is dropped without a message.
        if (StringToEnumUtil.valueOf(SRTDEServicesCmdDef.SkyDEServiceCommandEnum.class, cmd) != null) {
            SRTDECommandService service = (SRTDECommandService) this.serviceClient.getService("CommandService");
            if (service == null) {
                return;
            }
            service.sendCommand(cmd, param);
        } else if (StringToEnumUtil.valueOf(SRTDEServicesCmdDef.SkyDEServiceInputEnum.class, cmd) != null) {
            SRTDEInputService service = (SRTDEInputService) this.serviceClient.getService("SkyInput");
            if (service == null) {
                return;
            }
            service.sendInput(cmd, param);
        } else if (StringToEnumUtil.valueOf(SRTDEServicesCmdDef.SkyDEServiceInfoEnum.class, cmd) != null) {
            SRTDEInfoService service = (SRTDEInfoService) this.serviceClient.getService("InfoService");
            if (service == null) {
                return;
            }
            service.queryAttribute(cmd);
        } else if (StringToEnumUtil.valueOf(SRTDEServicesCmdDef.SkyDESensorEnum.class, cmd) != null) {
            SRTDESensorService service = (SRTDESensorService) this.serviceClient.getService("SkySensor");
            if (service == null) {
                return;
            }
            service.sendCommand(cmd, param);
        } else if (StringToEnumUtil.valueOf(SRTDEServicesCmdDef.SkyDEServiceChannelEnum.class, cmd) != null) {
            SRTDEInfoService service = (SRTDEInfoService) this.serviceClient.getService("InfoService");
            if (service == null) {
                return;
            }
            // A channel command with a null or empty session is dropped. So is one for which
            // waitForChannelServer returns false.
            if (session == null || session.equals("")) {
                return;
            }
            if (!waitForChannelServer()) {
                return;
            }
            // 使用InfoService发送带子通道的命令
            service.sendSessionCommand(session, mode, cmd, param);
        } else {
            System.out.println("Api to old device ! " + cmd + " No found in SRTDEServiceCmdDef,Not support!");
        }
    }

    /**
     * 检测通道服务是否存活。重要参数为SRTDEVersion.systemNameReceived
     * 最大等待时间是300ms
     */
    private boolean waitForChannelServer() {
        // The flags read here are static fields of SRTDEVersion, so their values come from outside
        // this class.
        boolean checkChannelServer = false;
        int sleepCount = 0;

        // Example: if systemNameReceived turns true after 12 sleeps, the loop ends and "sleep 120"
        // is logged. If it never does, the loop ends after 30 sleeps, about 300 ms.
        while (!SRTDEVersion.systemNameReceived) {
            if (sleepCount < 30) {
                ++sleepCount;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // An interrupted sleep is only logged; it still counts as one of the 30 tries.
                    SKYLog.logError("checkChannelServer, sleep exception...");
                    e.printStackTrace();
                }
            } else {
                break;
            }
        }

        if (sleepCount > 0) {
            SKYLog.logInfo("checkChannelServer, sleep " + (sleepCount * 10));
        }

        SKYLog.logInfo(">> checkChannelServer = " + SRTDEVersion.tvosWithChannel);
        // The result depends only on tvosWithChannel, even when systemNameReceived never became
        // true.
        if (SRTDEVersion.tvosWithChannel) {
            checkChannelServer = true;
        }
        return checkChannelServer;
    }

    /**
     * 命令消息体
     */
    private class CmdData {
        public String cmd;
        public String param;
        public String session;
        public String mode;

        /**
         * This constructor leaves session and mode null, which the dispatchers treat as having no
         * session.
         */
        CmdData(String cmd, String param) {
            this.cmd = cmd;
            this.param = param;
        }

        CmdData(String session, String mode, String cmd, String param) {
            this.session = session;
            this.cmd = cmd;
            this.param = param;
            this.mode = mode;
        }
    }

    /**
     * 线程处理发送队列中的消息
     */
    private class ExcuteCmdThread extends Thread {

        @Override
        public void run() {
            // The 10 ms sleep follows every turn, including one that sent a command, so at most
            // about 100 commands go out per second.
            while (running) {
                if (commandQueue.size() > 0) {
                    // Taken off the queue once sent, so awaitSent waits for the send itself.
                    CmdData data = commandQueue.peek();
                    // In TV-PI mode every command goes to the "torberel_tv" session in "sync" mode,
                    // whatever session was queued.
                    if (SRTDEVersion.getTvPiTvMode()) {
                        dispatchNew("torberel_tv", "sync", data.cmd, data.param);
                    } else if (SRTDEVersion.isNewVersion()) {
                        dispatchNew(data.session, data.mode, data.cmd, data.param);
                    } else {
                        dispatchOld(data.session, data.mode, data.cmd, data.param);
                    }
                    commandQueue.remove(data);
                }

                try {
                    sleep(10);
                } catch (InterruptedException e) {
                    // An interrupt is only printed; the loop goes on while running stays true.
                    e.printStackTrace();
                }
            }
        }

    }
}
