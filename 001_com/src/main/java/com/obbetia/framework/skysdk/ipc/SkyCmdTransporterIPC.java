/*
 * Carries command byte arrays between this process and a remote IPC service, and between apps by
 * broadcast. Outgoing `send` and `sendWithAck` go through the service from
 * `SkyContext.getIPCService()`, while `broadcast` sends an intent. Incoming binder calls reach the
 * `SkyCmdIPCReceiver` stub, which `getIPCReceiver` hands out. Incoming broadcasts reach
 * `SkyBoardcastCmdReceiver`. Both paths forward to the one inherited `cmdReceiver` field set
 * through `setReceiver`. `SkyContext.context` must be set before construction, and `onDestroy`
 * undoes the broadcast registration.
 */
package com.obbetia.framework.skysdk.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;

import com.obbetia.framework.skysdk.schema.ParcelableUtil;
import com.obbetia.framework.skysdk.schema.SkyCmdByte;

public class SkyCmdTransporterIPC extends SkyCmdTransporter {
	public static final int SKY_INVALID_TRANSPORTER_ID = -1;
	/** Only apps signed with the same key hold it, so only they can send commands by broadcast. */
	public static final String BROADCAST_PERMISSION = "com.obbetia.tianci.permission.SERVICE_BROADCAST";
	/**
	 * Lazily created by `getInstance`, but the constructor is public too, so each direct `new`
	 * registers one more broadcast receiver.
	 */
	private static SkyCmdTransporterIPC theInstance = null;
	private SkyBoardcastCmdReceiver BCReceiver = null;
	/**
	 * The stub writes the outer `cmdReceiver`, so binder and broadcast commands end up at the same
	 * receiver.
	 */
	private SkyCmdIPCReceiver ipcReceiver = new SkyCmdIPCReceiver();
	
    public static SkyCmdTransporterIPC getInstance() {
    	if (theInstance == null) {
    		theInstance = new SkyCmdTransporterIPC();
    	}
    	return theInstance;
    }
    
    public class SkyCmdIPCReceiver extends ICmdReceiver.Stub {

    	public void setReceiver(SkyCmdReceiver cmdReceiver) {
    		SkyCmdTransporterIPC.this.cmdReceiver = cmdReceiver;
    	}
    	
		@Override
		public void onReceive(int source, byte[] header, byte[] body)
				throws RemoteException {
			// Commands that arrive before `setReceiver` has been called are dropped without
			// notice.
			if (SkyCmdTransporterIPC.this.cmdReceiver != null) {
				SkyCmdTransporterIPC.this.cmdReceiver.onReceive(source, header, body);
			}
		}

		/**
		 * 同步方式下，只要有命令过来，并且SkyCmdReceiver实现了onReceiveSync
         * 就可以接受到
		 */
		@Override
		public byte[] onReceiveSync(int source, byte[] header, byte[] body)
				throws RemoteException {
			if (SkyCmdTransporterIPC.this.cmdReceiver != null) {
				SkyCmdByte selfCmd = SkyCmdTransporterIPC.this.cmdReceiver.onReceiveSync(source, header, body);
				if (selfCmd != null) {
					return ParcelableUtil.marshall(selfCmd);
				}
			}
			// An empty array, not null, stands for "no reply", matching the zero-length check in
			// `sendWithAck` on the sending side.
			return new byte[0];
		}
    	
    }

	public SkyCmdTransporterIPC() {
		BCReceiver = new SkyBoardcastCmdReceiver();
		// Registering with `BROADCAST_PERMISSION` means only senders that hold it reach
		// `BCReceiver`.
		SkyContext.context.registerReceiver(BCReceiver, new IntentFilter("com.obbetia.tianci.servicebroadcast"),
				BROADCAST_PERMISSION, null);
	}

	@Override
	public void onDestroy() {
		try {
			// Unregistering a receiver that is not registered throws `IllegalArgumentException`,
			// which is caught here, so a second `onDestroy` is harmless.
			SkyContext.context.unregisterReceiver(BCReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void send(int destTransporterId, byte[] cmdHeader, byte[] cmdBody) {
		// If the service is not bound, the command is silently lost.
		if (SkyContext.getIPCService() != null) {
			byte[] cmdBodyTmp = cmdBody;
			if (cmdBody == null) {
				// A null body is sent as a zero-length array so the remote side always receives an
				// array.
				cmdBodyTmp = new  byte[0];
			}
			try {
				SkyContext.getIPCService().send(destTransporterId, cmdHeader, cmdBodyTmp);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

    @Override
    public SkyCmdByte sendWithAck(int destTransporterId, byte[] cmdHeader, byte[] cmdBody) {
        if(SkyContext.getIPCService() != null) {
            try {
            	byte[] cmdBodyTmp = cmdBody;
    			if (cmdBody == null) {
    				cmdBodyTmp = new  byte[0];
    			}
    			byte[] recbyte = SkyContext.getIPCService().sendWithAck(destTransporterId, cmdHeader, cmdBodyTmp);
    			// A zero-length reply means the receiver returned nothing, and it falls through to
    			// null.
    			if (recbyte.length > 0) {
    				return ParcelableUtil.unmarshall(recbyte, SkyCmdByte.CREATOR);
    			}
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Null covers three cases: no service, a failed remote call, or an empty reply.
        return null;
    }

	/*
	 * 通过广播发送命令
	 */
    @Override
	public void broadcast(byte[] cmdHeader, byte[] cmdBody) {
		Intent broadcast = new Intent("com.obbetia.tianci.servicebroadcast");
		// The sender's id goes with the broadcast so receivers can pass it on as the command
		// source. A null body is not replaced here; the receiving side does that.
		broadcast.putExtra("source", transporterID);
		broadcast.putExtra("cmdheader", cmdHeader);
		broadcast.putExtra("cmdbody", cmdBody);
		SkyContext.context.sendBroadcast(broadcast);
	}
    
    @Override 
    public int getTransportId() {
        return transporterID;
    }
    
	@Override
	public void setReceiver(SkyCmdReceiver receiver) {
		ipcReceiver.setReceiver(receiver);
	}
    
    class SkyBoardcastCmdReceiver extends BroadcastReceiver {

    	@Override
    	public void onReceive(Context context, Intent intent) {
    		// A missing "source" extra becomes -1, the same value as `SKY_INVALID_TRANSPORTER_ID`.
    		int src = intent.getIntExtra("source", -1);
    		byte[] header = intent.getByteArrayExtra("cmdheader");
    		byte[] body = intent.getByteArrayExtra("cmdbody");
    		// Broadcasts with no header or an empty header are ignored; a missing body becomes an
    		// empty array.
    		if (header != null && header.length > 0) {
        		if (body == null) {
        			body = new byte[0];
        		}
    			if (cmdReceiver != null) {
    	    		cmdReceiver.onReceive(src, header, body);
    	    	}
    		}
    	}

    }

	public ICmdReceiver.Stub getIPCReceiver() {
		return ipcReceiver;
	}
}
