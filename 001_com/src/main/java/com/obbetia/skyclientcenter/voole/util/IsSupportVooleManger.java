/*
 * Decides whether the current device can use the service and reports one of three outcomes to a
 * listener. checkSupport answers some device types at once. For other types it starts a background
 * thread that asks the server. Both paths post a code of 0, 1 or 2 to the handler, which maps it
 * to SUPPORT, NO_SUPPORT or NO_SUPPORT_AND_UPDATE.
 */
package com.obbetia.skyclientcenter.voole.util;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obbetia.deservice.Device;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.def.SKYDeviceType;
import com.obbetia.skyclientcenter.base.http.VooleHttp;

public class IsSupportVooleManger {
	public enum SupportVooleEnum {
		SUPPORT, NO_SUPPORT, NO_SUPPORT_AND_UPDATE
	}

	public interface SupportVooleListener {
		public void onSupportResult(SupportVooleEnum supportEnum);
	}

	private SupportVooleListener listener;
	/**
	 * Results pass through this handler, so the listener runs on the handler's thread rather than
	 * on the worker thread. When the listener is null, the result is dropped.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (listener != null) {
				switch (msg.what) {
				case 0:
					listener.onSupportResult(SupportVooleEnum.SUPPORT);
					break;
				case 1:
					listener.onSupportResult(SupportVooleEnum.NO_SUPPORT);
					break;
				case 2:
					listener.onSupportResult(SupportVooleEnum.NO_SUPPORT_AND_UPDATE);
					break;
				default:
					break;
				}
			}
		}
	};

	public void checkSupport(SKYDeviceController skyDeviceController,
			String accessToken, String no, final SupportVooleListener listener) {
		// Only the latest listener is kept, so a check still in flight reports to this one
		// instead.
		this.listener = listener;
		Device device = skyDeviceController
				.getCurrentDevice();
		// With no current device, or a type not listed below, nothing is sent and the listener is
		// never called.
		if (device != null) {
			switch (SKYDeviceType.getDeviceType(device)) {
			case 1:
			case 2:
			case 4:
				// these device types need a server lookup
				new CheckIsSupportThread(no, accessToken).start();
				break;
			case 3:
				handler.sendEmptyMessage(0);
				break;
			case 0:
				handler.sendEmptyMessage(1);
				break;
			default:
				break;
			}
		}
	}

	private class CheckIsSupportThread extends Thread {
		private String no;
		private String secret;

		public CheckIsSupportThread(String no, String secret) {
			super();
			this.no = no;
			this.secret = secret;
		}

		@Override
		public void run() {
			VooleHttp.VooleInfo info = VooleHttp.getNoDefaultVooleGetInfo(no, secret);
			// A null reply reports NO_SUPPORT_AND_UPDATE. A reply with an empty uid or oemid
			// reports NO_SUPPORT.
			if (info != null) {
				String uid = info.getUid();
				String oemid = info.getOemid();
				if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(oemid)) {
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(1);
				}
			} else {
				handler.sendEmptyMessage(2);
			}
		}
	}
}
