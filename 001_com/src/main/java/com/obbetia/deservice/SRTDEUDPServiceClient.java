/*
 * Finds devices over UDP and opens service connections to them, using two wire formats: an older
 * command-keyed format (SRTDEBCData) and a newer type/cmd/param format (SRTDEData). doSearch opens
 * one socket per format, starts a listener thread on each, and sends probes to multicast and
 * broadcast addresses for a while. It then finishes both listeners, and the static SearchEndFlag
 * makes searchListener.end() fire once both have finished. getDevice and connectService block on a
 * receive with no timeout while a helper thread resends the request. Unless it is cancelled, that
 * helper finally sends a failure packet to the caller's own socket so the receive returns.
 */
package com.obbetia.deservice;

import com.obbetia.config.HostConfig;
import com.obbetia.deservice.newdata.SRTDEData;
import com.obbetia.deservice.util.SKYLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class SRTDEUDPServiceClient extends SRTDEServiceClient {
	/**
	 * Starts the inherited search with the given listener and timeout while the client is being
	 * built.
	 */
	public SRTDEUDPServiceClient(com.obbetia.deservice.SRTDEServiceClient.OnSearchListener onSearchListener, long searchTimeout) {
		super.search(searchTimeout, onSearchListener);
	}
	
	/**
	 * Alive events are only forwarded; with no aliveListener set they are dropped.
	 */
	@Override
	public void onAlive(SRTDEService service, SRTDEConnector.ConnTarget target) {
		if(aliveListener != null) {
			aliveListener.onAlive(service, target);
		}
	}

	@Override
	public void onDeAlive(SRTDEService service, SRTDEConnector.ConnTarget target) {
		if(aliveListener != null) {
			aliveListener.onDeAlive(service, target);
		}
	}

	/**
	 * Receives old-format replies on its own thread, which starts in the constructor. The loop
	 * ends when finish() sets stopped, or when receive throws, as it does once doSearch closes the
	 * socket in its finally block.
	 */
	public class OldFindSpRunnable implements Runnable {

		private DatagramSocket socket;
		private boolean stopped = false;
		private Thread thread;

		public OldFindSpRunnable(DatagramSocket socket) {
			this.socket = socket;
			// The thread starts here, so the socket is already listening when doSearch sends its
			// first probe after a 100 ms pause.
			this.thread = new Thread(this, "老设备搜索线程");
			this.thread.start();
		}


		@Override
		public void run() {
			while (stopped != true) {
				// Each datagram gets a fresh 512-byte buffer; per DatagramPacket semantics, any
				// longer payload is cut to 512 bytes.
				byte[] data = new byte[512];
				DatagramPacket packet = new DatagramPacket(data, data.length);
				try {
					socket.receive(packet);
					// Yields null for commands other than SF and BROADCAST, and for BROADCAST
					// replies that lack a required service, so those packets are skipped quietly.
					Device device = parseOldResponse(packet);
					if (device != null) {
						SKYLog.logInfo("found device:" + device.getId() + " "
								+ device.toString());
						if (searchListener != null) {
							searchListener.DeviceSearched(device);
						}
					}
				} catch (Exception e) {
					System.out.println("old de channel received " + e.toString());
					// Any failure, including the SocketException raised when the socket is closed,
					// ends this listener for good.
					stopped = true;
				}

			}
		}

		/**
		 * Only the finish call that completes the pair reports end(). In doSearch the old listener
		 * finishes first: flag[0] becomes 1 but isAllDone is false; then the new listener sets
		 * flag[1] and end() fires.
		 */
		public void finish() {
			stopped = true;
			SearchEndFlag.setOldDone();
			if (SearchEndFlag.isAllDone() && searchListener != null) {
				System.out.println("search End!");
				searchListener.end();
			}
		}
	}

	/**
	 * Works like OldFindSpRunnable but parses replies with parseNewResponse and marks the second
	 * SearchEndFlag slot when finished.
	 */
	public class NewFindSPRunnable implements Runnable {

		private DatagramSocket socket;
		private boolean stopped = false;
		private Thread thread;

		public NewFindSPRunnable(DatagramSocket socket) {
			this.socket = socket;
			this.thread = new Thread(this, "新设备搜索线程");
			this.thread.start();
		}

		@Override
		public void run() {
			while (stopped != true) {
				byte[] data = new byte[512];
				DatagramPacket packet = new DatagramPacket(data, data.length);
				try {
					socket.receive(packet);
					Device device = parseNewResponse(packet);
					if (searchListener != null && device != null) {
						SKYLog.logInfo("found device:" + device.getId() + " "
								+ device.toString());
						searchListener.DeviceSearched(device);
					}
				} catch (Exception e) {
					System.out.println("new de cxhannel received " + e.toString());
					stopped = true;
				}

			}
		}

		public void finish() {
			stopped = true;
			SearchEndFlag.setNewDone();
			if (SearchEndFlag.isAllDone() && searchListener != null) {
				System.out.println("search End!");
				searchListener.end();
			}
		}
	}

	/**
	 * Static state shared by every client instance: slot 0 marks the old-format listener done,
	 * slot 1 the new one. doSearch resets both slots at the start of each search.
	 */
	public static class SearchEndFlag {
		private static int[] flag = new int[2];

		public static void reset() {
			flag[0] = 0;
			flag[1] = 0;
		}

		public static void setOldDone() {
			flag[0] = 1;
		}

		public static void setNewDone() {
			flag[1] = 1;
		}

		public static boolean isAllDone() {
			if (flag[0] == 1 && flag[1] == 1) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Listeners from the latest doSearch, kept so its finally block can finish them.
	 */
	OldFindSpRunnable oldFindSpRunnable;
	NewFindSPRunnable newFindSpRunnable;

	/**
	 * Two reply kinds become devices. For SF, name and version come from the payload and host from
	 * the sender's address. For BROADCAST, the spname/spversion fields are used, but only when the
	 * services field names every key of the services map. Any other command yields null.
	 */
	private Device parseOldResponse(DatagramPacket packet) {
		Device device = null;
		SRTDEBCData response = new SRTDEBCData(packet.getData(),
				packet.getLength());
		String command = response.getString("command");
		if ("SF".equals(command)) {
			ServicePoint servicePoint = new ServicePoint();
			servicePoint.name = response.getString("name");
			servicePoint.version = response.getString("version");
			servicePoint.host = packet.getAddress().getHostAddress();
			if (servicePoint.name != null) {
				String[] strs = servicePoint.name.split("\\|");
				if (servicePoint.name.contains("Android") || strs.length != 3) {
					servicePoint.name = "default" + "|" + "default" + "|"
							+ servicePoint.host;
				}
			}
			device = new Device(servicePoint);
		} else if ("BROADCAST".equals(command)) {
			String supportServices = response.getString("services");
			// Copies the keys of the inherited services map. If the map is empty the loop checks
			// nothing, and any BROADCAST reply is accepted.
			String[] serviceIds = new String[services.size()];
			services.keySet().toArray(serviceIds);
			for (int i = 0; i < serviceIds.length; i++) {
				// The test is a substring match on the services string. A null services field
				// rejects the reply only when at least one service is required.
				if (supportServices == null || !supportServices.contains(serviceIds[i])) {
					return null;
				}
			}
			ServicePoint servicePoint = new ServicePoint();
			servicePoint.name = response.getString("spname");
			servicePoint.version = response.getString("spversion");
			servicePoint.host = packet.getAddress().getHostAddress();
			device = new Device(servicePoint);

		}
		return device;
	}

	/**
	 * Sends the connect packet, waits 2 s, sends it again and waits timeout ms, then reports
	 * failure. With timeout 5000 the failure packet arrives about 7 s after the start. cancel()
	 * only skips the steps that come after the current one; a sleep already running continues.
	 */
	public class OldSendConnectToSp implements Runnable {

		private DatagramSocket socket;
		private DatagramPacket packet;
		private long timeout;
		private boolean cancelled = false;
		private Thread thread;

		public OldSendConnectToSp(DatagramSocket socket, DatagramPacket packet,
				long timeout) {
			this.socket = socket;
			this.packet = packet;
			this.timeout = timeout;
			// Started in the constructor, so the first send may happen before connectService
			// reaches its receive; the reply is then queued on the socket.
			this.thread = new Thread(this);
			this.thread.start();
		}

		@Override
		public void run() {
			DatagramSocket datagramSocket = null;
			try {
				if (!cancelled) {
					socket.send(packet);
					Thread.sleep(2000);
				}
				if (!cancelled) {
					socket.send(packet);
					Thread.sleep(timeout);
				}
				// Unless cancelled, a "fialed" result goes to this socket's own local address so
				// the receive() blocked in connectService wakes and returns FAILED; it is
				// sent twice in case one datagram is lost.
				if (!cancelled) {
					SRTDEBCData result = new SRTDEBCData();
					result.putString("response", "fialed");
					// send the failure result to the local socket
					datagramSocket = new DatagramSocket();
					byte[] bytes = result.toBytes();
					DatagramPacket packet = new DatagramPacket(bytes,
							bytes.length, socket.getLocalSocketAddress());
					datagramSocket.send(packet);
					datagramSocket.send(packet);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				if (datagramSocket != null) {
					datagramSocket.close();
				}
			}
		}

		public void cancel() {
			cancelled = true;
		}
	}
	
	/**
	 * Follows the same 2 s, then timeout, schedule as OldSendConnectToSp, but reports failure in
	 * the new nested format.
	 */
	public class NewSendConnectToSp implements Runnable {

		private DatagramSocket socket;
		private DatagramPacket packet;
		private long timeout;
		private boolean cancelled = false;
		private Thread thread;

		public NewSendConnectToSp(DatagramSocket socket, DatagramPacket packet,
				long timeout) {
			this.socket = socket;
			this.packet = packet;
			this.timeout = timeout;
			this.thread = new Thread(this);
			this.thread.start();
		}

		@Override
		public void run() {
			//第一次发送连接请求
			if (!cancelled) {
				// An IOException closes the shared connector socket, which makes the waiting
				// receive() in connectService throw, so the caller returns FAILED.
				try {
					socket.send(packet);
					Thread.sleep(2000); //连接超时设置为2s
				} catch (IOException e) {
					e.printStackTrace();
					socket.close();
					return;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
			//第二次发送连接请求
			if (!cancelled) {
				try {
					socket.send(packet);
					Thread.sleep(timeout);
				} catch (IOException e) {
					e.printStackTrace();
					socket.close();
					return;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			//表示两次连接都失败了，走连接失败流程
			if (!cancelled) {
				// The failure packet has the same shape as a real CONNECTSP reply: param holds a
				// serialized SRTDEData whose response is "fialed". connectService parses it down
				// that path and returns FAILED.
				SRTDEData result = new SRTDEData();
				result.putString("type", "connect");
				result.putString("cmd", "CONNECTSP");
				
				SRTDEData parmData = new SRTDEData();
				parmData.putString("response", "fialed");
				
				result.putString("param", parmData.toString());
				
				DatagramSocket datagramSocket = null;
				try {
					// send the failure result to the local socket
					datagramSocket = new DatagramSocket();
					byte[] bytes = result.toBytes();
					DatagramPacket packet = new DatagramPacket(bytes,
							bytes.length, socket.getLocalSocketAddress());
					datagramSocket.send(packet);
					datagramSocket.send(packet);
				} catch (SocketException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (datagramSocket != null) {
						datagramSocket.close();
					}
				}

			}
		}

		public void cancel() {
			cancelled = true;
		}
	}

	/**
	 * Runs one search pass. It resets the flags, starts both listeners, pauses 100 ms, then sends
	 * three rounds of probes with a sleep of searchTimeout/4 after each round. With searchTimeout
	 * 4000 this sleeps 3 × 1000 ms, so the pass lasts about 3.1 s. It returns true even when an
	 * exception ends the pass early.
	 */
	@Override
	protected boolean doSearch(
			com.obbetia.deservice.SRTDEServiceClient.OnSearchListener searchListener) {
		DatagramSocket oldSocket = null;
		DatagramSocket newSocket = null;
		SearchEndFlag.reset();
		try {
			oldSocket = new DatagramSocket();
			oldFindSpRunnable = new OldFindSpRunnable(oldSocket);

			newSocket = new DatagramSocket();
			newFindSpRunnable = new NewFindSPRunnable(newSocket);

			Thread.sleep(100);
			// 每次间隔1/4超时数发送探测命令
			for (int i = 0; i < 3; i++) {
				sendNewFindCmd(newSocket, HostConfig.host("239.253.0.1"), 1980);
				sendNewFindCmd(newSocket, HostConfig.host("255.255.255.255"), 1980);
				sendOldFindCmd(oldSocket, HostConfig.host("239.253.0.1"), 1980);
				sendOldFindCmd(oldSocket, HostConfig.host("255.255.255.255"), 1980);
				sendNewFindCmd(newSocket, HostConfig.host("239.253.0.1"), 1979);
				Thread.sleep(searchTimeout / 4);
			}
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			// Finishing before closing means stopped is already set when the close makes each
			// listener's receive throw. Both finish calls are needed for end() to be reported.
			if (oldFindSpRunnable != null) {
				oldFindSpRunnable.finish();
			}

			if (newFindSpRunnable != null) {
				newFindSpRunnable.finish();
			}
			if (oldSocket != null) {
				oldSocket.close();
			}
			if (newSocket != null) {
				newSocket.close();
			}
		}
		return true;
	}

	/**
	 * Builds an SQ probe listing a fixed set of service names. Send errors are printed and
	 * swallowed, so one failed probe does not stop the remaining rounds.
	 */
	private void sendOldFindCmd(DatagramSocket socket, String address, int port) {
		SRTDEBCData data = new SRTDEBCData();
		data.putString("command", "SQ");
		data.putString("services",
				"AliveService/CommandService/InfoService/SkyInput/SkySensor/");
		String cmd = data.toString();
		SKYLog.logInfo("sendOldFindCmd:" + cmd);
		DatagramPacket packet = null;
		try {
			packet = new DatagramPacket(cmd.getBytes(), cmd.length(),
					InetAddress.getByName(address), port);
			socket.send(packet);
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * New-format probe: type search, cmd FINDSP, with an empty param.
	 */
	private void sendNewFindCmd(DatagramSocket socket, String address, int port) {
		SRTDEData dataTmp = new SRTDEData();
		dataTmp.putString("type", "search");
		dataTmp.putString("cmd", "FINDSP");
		dataTmp.putString("param", "");
		String cmd = dataTmp.toString();
		SKYLog.logInfo("sendNewFindCmd" + cmd);
		DatagramPacket packet = null;
		try {
			packet = new DatagramPacket(cmd.getBytes(), cmd.length(),
					InetAddress.getByName(address), port);
			socket.send(packet);
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the router flag, then sends a single FINDSP and returns the device from the first
	 * reply, or null on failure.
	 */
	@Override
	public Device getDevice() {
		// Clearing the flag lets a router reply seen during this call trigger onRouterFound again.
		routerActive = false;
		Device device = null;
		DatagramSocket channel = null;
		FindDongleThread findThread = null;
		try {

			SRTDEData dataTmp = new SRTDEData();
			dataTmp.putString("type", "search");
			dataTmp.putString("cmd", "FINDSP");
			dataTmp.putString("param", "");
			String cmd = dataTmp.toString();

			channel = new DatagramSocket();
			// Timeout 0 means receive waits indefinitely. It returns on a reply or on the failure
			// packet from FindDongleThread, which arrives about 5 s (2000 + 3000 ms) after the
			// thread starts.
			channel.setSoTimeout(0);
			DatagramPacket packet = new DatagramPacket(cmd.getBytes(),
					cmd.length(), InetAddress.getByName(HostConfig.host("239.253.0.1")), 1980);
			findThread = new FindDongleThread(channel, packet, 3000);
			findThread.start();
			byte[] data = new byte[512];
			packet = new DatagramPacket(data, data.length);
			try {
				// The first datagram of any kind ends the wait. A reply that parseNewResponse
				// turns into null, such as a router reply, also leaves device null.
				channel.receive(packet);
				device = parseNewResponse(packet);
				if (findThread != null) {
					findThread.cancel();
				}
			} catch (Exception e) {
				System.out.println(e.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the channel and cancelling the thread make it skip the failure packet. A
			// send already in progress on the closed channel only prints its exception.
			if (channel != null) {
				channel.close();
			}
			if (findThread != null) {
				findThread.cancel();
			}
		}
		return device;
	}

	/**
	 * Unlike the two connect senders, this Thread subclass is started by the caller. Its first
	 * send is not gated by cancel.
	 */
	private class FindDongleThread extends Thread {
		private long timeoutMillis;
		private DatagramPacket packet;
		private final DatagramSocket socket;
		private boolean running = true;

		public FindDongleThread(DatagramSocket channel, DatagramPacket packet,
				long timeoutMillis) {
			this.socket = channel;
			this.packet = packet;
			this.timeoutMillis = timeoutMillis;
		}

		@Override
		public void run() {
			try {
				socket.send(packet);
				Thread.sleep(2000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (running) {
				try {
					socket.send(packet);
					Thread.sleep(timeoutMillis);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Unless cancelled, a FINDSP packet with param "fialed" is sent three times to the
			// channel itself; parseNewResponse maps it to null, which is how getDevice's
			// unbounded receive() ends with no device.
			if (running) {
				SRTDEData parmData = new SRTDEData();
				parmData.putString("type", "search");
				parmData.putString("cmd", "FINDSP");
				parmData.putString("param", "fialed");
				
				DatagramSocket datagramSocket = null;
				// send the failure result to the local socket
				try {
					datagramSocket = new DatagramSocket();
					byte[] bytes = parmData.toBytes();
					DatagramPacket packet = new DatagramPacket(bytes,
							bytes.length, socket.getLocalSocketAddress());
					datagramSocket.send(packet);
					datagramSocket.send(packet);
					datagramSocket.send(packet);
				} catch (Exception e1) {
					e1.printStackTrace();
				} finally {
					if (datagramSocket != null) {
						datagramSocket.close();
					}
				}

			}
		}

		public void cancel() {
			running = false;
		}
	}

	/**
	 * Accepts only type "search" with cmd "FINDSP". A param of "fialed" yields null; otherwise
	 * param is parsed as a nested SRTDEData, and its key count decides the case. Four keys build a
	 * device; five keys are treated as a possible router and always yield null; any other count
	 * yields null.
	 */
	private Device parseNewResponse(DatagramPacket packet) {
		SRTDEData result = new SRTDEData(packet.getData(), packet.getLength());
		String type = result.getString("type");
		if ("search".equals(type)) {
			String cmd = result.getString("cmd");
			if ("FINDSP".equals(cmd)) {
				String param = result.getString("param");
				if ("fialed".equals(param)) 
					return null;
				
				ServicePoint servicePoint = new ServicePoint();
				servicePoint.host = packet.getAddress().getHostAddress();
				
				SRTDEData parmData = new SRTDEData(param);
				final int paramSize = parmData.getJson().size();
				if(paramSize == 4){
				
					String name = parmData.getString("name");
					String version = parmData.getString("version");
					String servicesName = parmData.getString("servicesName");
					String deviceType = parmData.getString("deviceType");
	
					servicePoint.name = name + "|" + deviceType + "|"
							+ servicePoint.host;
					servicePoint.version = version;
					
					Device device = new Device(servicePoint);
					device.addServices(servicesName);
				
					return device;
				}
				else if(paramSize == 5){
					// routerActive keeps the router callback to at most one call.
					if(!routerActive){ //对于路由器，只会处理一次
						String deviceType = parmData.getString("deviceType");
						// Only a deviceType of exactly "router" with a non-null name is recorded:
						// the name becomes routerUrl and is passed to routerListener.
						if(deviceType != null && deviceType.equals("router")){
							String name = parmData.getString("name");
							if(name != null){
								SKYLog.logInfo("!!! found router " + param);
								routerUrl = name;
								if(routerListener != null){
									routerListener.onRouterFound(routerUrl);
								}
								routerActive = true;
							}
						}
					}
				}
			}
		}
		return null;
	}
	
	@Override
	protected ConnectResponse connectService(
			ServicePoint servicePoint, SRTDEService srtdeService, long timeout,
			String clientName) {
		
		// SRTDEVersion selects the format: "NEW" uses nested CONNECTSP packets, and anything else
		// uses the old CONREQ packet. Both branches attach a fresh SRTDEUDPConnector to the
		// service and use its socket for both sending and receiving.
		String serviceType = SRTDEVersion.getVersion();
		if(serviceType.equals("NEW")){
			SRTDEData dataTmp = new SRTDEData();
			dataTmp.putString("type", "connect");
			dataTmp.putString("cmd", "CONNECTSP");
			
			//parmData 字符串
			SRTDEData parmData = new SRTDEData();
			parmData.putString("clientName", clientName);
			parmData.putString("servicesName", srtdeService.getName());
			parmData.putString("version", servicePoint.version);
			dataTmp.putString("param", parmData.toString());
			
			String cmd = dataTmp.toString();
			
			NewSendConnectToSp sender = null;
			DatagramPacket packet = null;

			SRTDEUDPConnector connector = new SRTDEUDPConnector();
			srtdeService.setConnector(connector);
			DatagramSocket socket = connector.getSocket();
			try {
				socket.setSoTimeout(0);
				byte[] bytes = cmd.getBytes();
				int port = 1980;
				// Service points whose name has the middle part "TVPiTV" are contacted on port
				// 1979; all others use 1980.
				if(servicePoint.name.contains("|TVPiTV|")){
					port = 1979;
				}
				packet = new DatagramPacket(bytes,
						bytes.length, InetAddress.getByName(HostConfig.host(servicePoint.host)), port);
				
				sender = new NewSendConnectToSp(socket, packet, timeout);

				byte[] data = new byte[512];
				DatagramPacket responsePacket = new DatagramPacket(data,
						data.length);
				// Waits without a timeout. It returns on a real reply or on the sender's failure
				// packet, and it throws if the sender closes the socket after a send error.
				socket.receive(responsePacket);

				SRTDEData result = new SRTDEData(responsePacket.getData(), responsePacket.getLength());
				String type = result.getString("type");

				if("connect".equals(type)){
					String cmdTmp = result.getString("cmd");
					if("CONNECTSP".equals(cmdTmp)){
						String param = result.getString("param"); // 新类型
						parmData = new SRTDEData(param);
						String response = parmData.getString("response");
						if ("accepted".equals(response)) {
							sender.cancel();
							// The target is taken from the reply's source address and port, not
							// from servicePoint.host, so later traffic goes to whoever answered.
							connector.addTarget(servicePoint.name, responsePacket
									.getAddress().getHostAddress(),
									responsePacket.getPort());
							return ConnectResponse.CONNECTED;
						} else if ("fialed".equals(response)) {
							sender.cancel();
							return ConnectResponse.FAILED;
						} else if ("refused".equals(response)) {
							sender.cancel();
							return ConnectResponse.REFUSED;
						}
					}
					
				}

			} catch (SocketException e) {
				e.printStackTrace();

			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached on exceptions and on replies whose type, cmd or response is not recognised.
			// In both cases the sender is stopped and the result is FAILED.
			if (sender != null) {
				sender.cancel();
			}
			return ConnectResponse.FAILED;
		}
		else{
			// The old request carries the client and service names at top level and is always sent
			// to port 1980.
			SRTDEBCData cmd = new SRTDEBCData();
			cmd.putString("command", "CONREQ");
			cmd.putString("client", clientName);
			cmd.putString("service", srtdeService.getName());
			String str = cmd.toString();
			OldSendConnectToSp sender = null;
			DatagramPacket packet = null;

			SRTDEUDPConnector connector = new SRTDEUDPConnector();
			srtdeService.setConnector(connector);
			DatagramSocket socket = connector.getSocket();
			try {
				socket.setSoTimeout(0);
				byte[] datas = str.getBytes();
				packet = new DatagramPacket(datas, datas.length,
						InetAddress.getByName(HostConfig.host(servicePoint.host)), 1980);
				sender = new OldSendConnectToSp(socket, packet, timeout);

				byte[] data = new byte[512];
				DatagramPacket responsePacket = new DatagramPacket(data,
						data.length);
				socket.receive(responsePacket);

				SRTDEBCData result = new SRTDEBCData(responsePacket.getData(),
						responsePacket.getLength());
				// Old replies hold the response field at top level, with no nested param to
				// unpack.
				String response = result.getString("response");
				SKYLog.logInfo("connect SRTDEService name : "
						+ srtdeService.getName() + " result : " + response);
				if ("accepted".equals(response)) {
					sender.cancel();
					connector.addTarget(servicePoint.name, responsePacket
							.getAddress().getHostAddress(),
							responsePacket.getPort());
					return ConnectResponse.CONNECTED;
				} else if ("fialed".equals(response)) {
					sender.cancel();
					return ConnectResponse.FAILED;
				} else if ("refused".equals(response)) {
					sender.cancel();
					return ConnectResponse.REFUSED;
				}
			} catch (SocketException e) {
				e.printStackTrace();

			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (sender != null) {
				sender.cancel();
			}
			return ConnectResponse.FAILED;
		}
	}

}
