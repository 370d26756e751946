/*
 * Sends and receives datagrams over one socket for a set of targets kept by host address. The
 * first addTarget starts a receive thread that keeps only packets from known hosts. A goodbye
 * marker or a connect/DISCONNECTSP message removes the sending target and reports an error to the
 * listener; every other packet is passed on as data. send copies each outgoing buffer to every
 * target. disconnect notifies the listener, sends a version-dependent goodbye, waits 200 ms and
 * then closes the socket, which stops the receive loop.
 */
package com.obbetia.deservice;

import com.obbetia.deservice.newdata.SRTDEData;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.HashMap;

public class SRTDEUDPConnector extends SRTDEConnector  implements Runnable {
    private DatagramSocket socket = null;
    private Thread receiveThread = null;
    /**
     * Sets the size of the receive buffer and the socket send buffer; longer datagrams are cut off
     * at 32768 bytes.
     */
    private int bufferSize = 32768;
    private boolean stopped = false;
    /**
     * Keyed by host address, so a second target on the same address replaces the first.
     */
    private HashMap<String, ConnTarget> targets = null;

    public SRTDEUDPConnector() {
        try {
            // If the socket cannot be created it stays null, and isOpen then reports false.
            this.socket = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        this.targets = new HashMap<String, ConnTarget>(5);
    }

    public DatagramSocket getSocket() {
        return this.socket;
    }

    @Override
    public void run() {
        // One buffer is reused for every packet, so a listener must use the bytes before the next
        // receive overwrites them.
        byte[] data = new byte[this.bufferSize];
        while (!isStopped()) {
            DatagramPacket packet = new DatagramPacket(data, data.length);
            try {
                this.socket.receive(packet);
                String host = packet.getAddress().getHostAddress();
                // Packets from hosts that are not registered targets are ignored.
                if (this.targets.containsKey(host)) {
                    if (packet.getLength() == 4) {
                        // "@bye"
                        byte[] byeMarker = new byte[4];
                        byeMarker[0] = 64;
                        byeMarker[1] = 98;
                        byeMarker[2] = 121;
                        byeMarker[3] = 101;
                        if (data[0] == byeMarker[0] && data[1] == byeMarker[1] && data[2] == byeMarker[2] && data[3] == byeMarker[3]) {
                            ConnTarget target;
                            synchronized (this.targets) {
                                target = this.targets.remove(host);
                            }
                            // The target is removed before onError, so the teardown that follows
                            // no longer reports it as disconnected.
                            this.listener.onError(target);
                        }
                    } else if (packet.getLength() > 0) {
                        String log = new String(packet.getData(), 0, packet.getLength(), Charset.forName("utf-8"));
                        // Text starting with "@str:" skips the control-message check and goes
                        // straight to the listener.
                        if (!log.startsWith("@str:")) {
                            SRTDEData in = new SRTDEData(log);
                            if ("connect".equals(in.getString("type"))) {
                                String cmd = in.getString("cmd");
                                // A DISCONNECTSP message is handled like the goodbye marker and is
                                // not passed on as data.
                                if (cmd != null && "DISCONNECTSP".equals(cmd)) {
                                    ConnTarget target;
                                    synchronized (this.targets) {
                                        target = this.targets.remove(host);
                                    }
                                    this.listener.onError(target);
                                    continue;
                                }
                            }
                        }

                        this.listener.onDataReceived(this.targets.get(host), data, packet.getLength());
                    }
                }
            } catch (IOException e) {
                // Once close() has set stopped and closed the socket, receive fails here and the
                // loop ends on its next check.
                e.printStackTrace();
            }
        }
    }

    public void addTarget(String name, String address, int port) {
        synchronized (this.targets) {
            // A target already stored under this address is replaced, not duplicated.
            if (this.targets.containsKey(address)) {
                this.targets.remove(address);
            }
            this.targets.put(address, new ConnTarget(name, address, port));
        }

        // The receive thread is created only once; a timeout of 0 makes receive block until a
        // packet arrives.
        if (this.receiveThread == null) {
            this.receiveThread = new Thread(this, getClass().getName() + "receiveThread");
            try {
                this.socket.setSoTimeout(0);
                this.socket.setSendBufferSize(this.bufferSize);
            } catch (SocketException e) {
                e.printStackTrace();
            }
            this.receiveThread.start();
        }
        // The listener must already be set, as SRTDEService.setConnector does, or this call fails.
        this.listener.onConnected(this.targets.get(address));
    }

    @Override
    public void disconnect() {
        // Targets are reported as disconnected but stay in the map, so the goodbye below still
        // reaches them.
        if (this.listener != null) {
            for (String key : this.targets.keySet()) {
                ConnTarget target = this.targets.get(key);
                this.listener.onDisconnected(target);
            }
        }
        if (isOpen()) {
            String log = "@bye";
            SRTDEData out;
            // NEW devices get an SRTDEData connect/DISCONNECTSP message; others get the plain
            // "@bye" text.
            if (SRTDEVersion.getVersion().equals("NEW")) {
                out = new SRTDEData();
                out.putString("type", "connect");
                out.putString("cmd", "DISCONNECTSP");
                out.putString("param", "");
                log = out.toString();
            }
            try {
                // If the socket is already closed, this returns before close(), so the socket
                // field stays set.
                if (this.socket.isClosed()) {
                    return;
                }
                byte[] data = log.getBytes();
                send(data, 0, data.length);
                // Waits 200 ms after sending before the socket is closed.
                Thread.sleep(200L);
            } catch (Exception e) {
                e.printStackTrace();
            }
            close();
        }
    }

    public boolean isOpen() {
        // Only checks whether the socket field is set; a socket closed by another path still
        // counts as open.
        if (this.socket != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void send(byte[] buff, int offset, int len) {
        // One packet object is reused and re-addressed for each target; a failure for one target
        // is printed and the rest still get the data.
        DatagramPacket packet = new DatagramPacket(buff, offset, len);
        synchronized (this.targets) {
            for (String key : this.targets.keySet()) {
                ConnTarget target = this.targets.get(key);
                try {
                    packet.setAddress(InetAddress.getByName(target.host));
                    packet.setPort(target.port);
                    this.socket.send(packet);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean isStopped() {
        return this.stopped;
    }

    public void close() {
        if (this.socket != null) {
            // stopped is set before the socket closes, so the receive loop exits instead of
            // retrying.
            this.stopped = true;
            this.socket.close();
        }
        // The socket is always cleared, so a later disconnect() sends no goodbye.
        this.socket = null;
    }
}
