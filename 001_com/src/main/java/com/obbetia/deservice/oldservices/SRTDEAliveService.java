/*
 * Keeps a heartbeat with a connected device and reports its presence or loss to a listener.
 * Activation and deactivation arrive through the service-listener callbacks, which the constructor
 * registers on the service itself. Activation starts one background AliveCheckThread, and
 * deactivation, disconnect or a connector error stop it or report the loss. The worker sends
 * probes and counts missed cycles, while handleData passes each reply to it, which resets the
 * count. The global version string selects the message format: "NEW" uses SRTDEData, and any other
 * value uses SRTOldDEData.
 */
package com.obbetia.deservice.oldservices;

import com.obbetia.deservice.SRTDEAliveListener;
import com.obbetia.deservice.SRTDEConnector;
import com.obbetia.deservice.SRTDEService;
import com.obbetia.deservice.SRTDEVersion;
import com.obbetia.deservice.newdata.SRTDEData;
import com.obbetia.deservice.olddata.SRTOldDEData;

import java.nio.charset.Charset;

public class SRTDEAliveService extends SRTDEService implements SRTDEService.SRTDEServiceListener {

    /**
     * The single running worker, or null when none runs. It is shared between the caller's threads
     * and the worker, which clears it itself when it exits.
     */
    private AliveCheckThread checkThread = null;
    private SRTDEAliveListener listener = null;

    public SRTDEAliveService() {
        super("AliveService");
        // Without this registration, onServiceActived and onServiceDeactived would not reach this
        // class, and the heartbeat would never start.
        setServiceListener(this);
    }

    public void setListener(SRTDEAliveListener listener) {
        this.listener = listener;
    }

    @Override
    public void disconnect() {
        super.disconnect();
        // Disconnecting also ends the heartbeat, so no probe is sent on the closed connection.
        stopAliveCheck();
    }

    @Override
    public void onError(SRTDEConnector.ConnTarget target) {
        // The device said goodbye: the connector has already dropped it, so the loss is reported
        // here.
        super.onError(target);
        if (listener != null) {
            listener.onDeAlive(this, target);
        }
    }

    @Override
    public void handleData(SRTDEConnector.ConnTarget from, byte[] data, int len) {
        // Replies that arrive while no worker runs are dropped, so they reset no miss count.
        if (checkThread != null) {
            checkThread.processResponse(from, data, len);
        }
    }

    @Override
    public void onServiceActived(SRTDEService service, SRTDEConnector.ConnTarget target) {
        if (listener != null) {
            listener.onAlive(service, target);
        }

        // Calling this on a repeated activation does not add a second worker, because
        // startAliveCheck only creates one when the field is null.
        startAliveCheck();
    }

    @Override
    public void onServiceDeactived(SRTDEService service, SRTDEConnector.ConnTarget target) {
        stopAliveCheck();

        if (listener != null) {
            listener.onDeAlive(service, target);
        }
    }

    private void sendAliveCheck() {
    	
    	// The probe format must match the one processResponse expects for the same version value.
    	// Otherwise replies are never recognised and the device is reported lost.
    	if (SRTDEVersion.getVersion().equals("NEW")) {
    		SRTDEData cmd = new SRTDEData();
        	cmd.putString("type", "alive");
        	cmd.putString("cmd", "aliveCheck");
        	cmd.putString("param", "");
        	
            sendBytes(cmd.toBytes());
		} else {
	        SRTOldDEData cmd = new SRTOldDEData();
	        cmd.putValue("value", "alivecheck");
	        
	        sendBytes(cmd.toBytes());
		}
    }

    public void startAliveCheck() {
        if (checkThread == null) {
            checkThread = new AliveCheckThread();
            checkThread.start();
        }
    }

    public void stopAliveCheck() {
        if (this.checkThread != null) {
            // stop only clears a flag, so the worker can still finish its current four-second
            // sleep. Because the field is nulled at once, a new start can run beside the old
            // worker until that worker exits.
            checkThread.stop();
            checkThread = null;
        }
    }

    public class AliveCheckThread implements Runnable {
        private Thread thread = null;
        private boolean isRunning = true;
        /**
         * The device counts as lost once miss exceeds this value, that is, when miss reaches 4.
         */
        private int MISS_MAX = 3;
        private int miss;

        @Override
        public void run() {
            // The loop also ends when the inherited connected flag is false; then no onDeAlive is
            // sent.
            while (isRunning && connected) {
                try {
                    // The first cycle sends nothing because miss starts at 0. After that, miss is
                    // at least 1 at the top of each cycle, even when a reply reset it during the
                    // sleep, so every later cycle sends a probe.
                    if (miss > 0) {
                        sendAliveCheck();
                    }

                    Thread.sleep(4000);

                    // With no replies, miss goes 1, 2, 3, 4 over the first four sleeps. After the
                    // fifth sleep 4 > 3 holds, so loss is reported after about 20 seconds.
                    if (miss > MISS_MAX) {
                        if (listener != null) {
                            listener.onDeAlive(SRTDEAliveService.this, connTarget);
                        }

                        break;
                    } else {
                        miss++;
                    }
                } catch (InterruptedException ex) {
                    // An interrupt does not end the loop; only the flags in the while condition or
                    // the miss limit do.
                    ex.printStackTrace();
                }
            }

            // Clearing the field lets a later startAliveCheck create a fresh thread; a thread that
            // was stopped and already replaced leaves the field alone.
            if (checkThread == this) {
                checkThread = null;
            }
        }

        public void processResponse(SRTDEConnector.ConnTarget from, byte[] data, int len) {
            if (SRTDEVersion.getVersion().equals("NEW")) {
        		
        		// Only the first len bytes are decoded, as UTF-8, so a reused buffer that is
        		// larger than the message is handled.
        		String sData = new String(data, 0, len, Charset.forName("utf-8"));
        		
        		SRTDEData cmd = new SRTDEData(sData);
                if ("response".equals(cmd.getString("type"))) {
                	
                	String responseCmd = cmd.getString("cmd");
                	// A response without a "cmd" field is ignored and does not count as a reply.
                	if (responseCmd == null) return;
                	
                	if ("aliveCheck".equals(responseCmd)) {
                		markAlive(from);
                	}
                }
        		
    		} else {
    	        // Old-format replies carry no command name; any message whose "value" is "yes"
    	        // counts as alive.
    	        SRTOldDEData cmd = new SRTOldDEData(data, len);
    	        String v = cmd.getValue("value");
                if (v != null && v.equals("yes")) {
                	markAlive(from);
                }
    		}
            
        }
        
        public void start() {
            // Each AliveCheckThread starts at most one Thread. Further calls do nothing.
            if (thread == null) {
                thread = new Thread(this);
                thread.start();
            }
        }

        public void stop() {
            isRunning = false;
        }
        
        public void markAlive(SRTDEConnector.ConnTarget from) {
        	// Each recognised reply resets the miss count and sends a fresh onAlive, so the
        	// listener hears from every successful probe.
        	miss = 0;
        	if (listener != null) {
                listener.onAlive(SRTDEAliveService.this, from);
            }
        }
    }
}
