/*
 * Decides whether to offer resuming the user's last-watched item on the connected device.
 * checkAndShowDialog requires a non-empty openId, a connected device and the application's
 * show-dialog flag, then fetches the newest remote history entry on a background task. Entries
 * recognised as voole first need a session from QueryManger and a network order check; other
 * entries go straight to showContinuePlayDialog. That method either pushes the media to the device
 * or opens ShowPlayDialogActivity, and the callers clear the show-dialog flag after calling it, so
 * later checks do nothing.
 */
package com.obbetia.skyclientcenter.a55;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYMediaManager;
import com.obbetia.skyclientcenter.base.app.DSPAplication;
import com.obbetia.skyclientcenter.base.http.PayHttp;
import com.obbetia.skyclientcenter.base.http.bean.UserVooleOrderBean;
import com.obbetia.skyclientcenter.history.HistoryData;
import com.obbetia.skyclientcenter.history.HistoryUtil;
import com.obbetia.skyclientcenter.history.VooleHisUtil;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.voole.view.QueryManger;

import java.util.List;

public class OAUtils {
	
	public static void checkAndShowDialog(Context c){
		if (!TextUtils.isEmpty(SkyUserDomain.getInstance(c).openId) && SKYDeviceController.sharedDevicesController().isDeviceConnected() && DSPAplication.getInstance().isNeedShowPlayDialog()) {
			//获取历史记录最近一条
			showDialogTask(c);
		}
	}
	
	private static void showDialogTask(Context c){
		Void[] params = new Void[0];
		new OAshowDialogTask(c).execute(params);
	}


	private static class OAshowDialogTask extends
			AsyncTask<Void, Void, List<HistoryData>> {

		private Context context;

		public OAshowDialogTask(Context context) {
			super();
			this.context = context;
		}

		@Override
		protected List<HistoryData> doInBackground(Void... params) {
			// Remote call for the current openId with arguments 0 and 1, asking for the single
			// newest entry; it runs in doInBackground to keep it off the main thread.
			return HistoryUtil.fetchRemoteHistory(context,
					SkyUserDomain.getInstance(context).openId, 0, 1);
		}

		@Override
		protected void onPostExecute(List<HistoryData> result) {
			onHistoryLoaded(result);
		}

		protected void onHistoryLoaded(List<HistoryData> result) {
			super.onPostExecute(result);

			// A null or empty history leaves the show-dialog flag set, so the next
			// checkAndShowDialog call tries again.
			if (null != result && !result.isEmpty()) {
				// 如果播放类型为voole,判断是否为包月
				if (VooleHisUtil.isVooleUrl(context, result.get(0).getExtra())) {
					checkVooleOrder(context, result.get(0));
				} else {
					OAUtils.showContinuePlayDialog(context, result.get(0));
					DSPAplication.getInstance().setNeedShowPlayDialog(false);
				}
			}
		}

	}
	
	
	private static void checkVooleOrder(Context c,HistoryData data) {
		if (null == data) {
			return;
		}
		if(TextUtils.isEmpty(data.getExtra())){
			return;
		}
		QueryManger query = new QueryManger();
		query.queryInfo(new QueryManger.QueryCallBack() {
			@Override
			public void onInfoResult(final String userId, final String sessionKey) {
				// Missing credentials end the check without clearing the flag. The query is
				// destroyed on both paths once its callback has fired; on the normal path that
				// happens right after the order task is started.
				if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(sessionKey)) {
					query.destroy();
					return;
				}
				new AsyncTask<Void, Void, UserVooleOrderBean>() {
					@Override
					protected UserVooleOrderBean doInBackground(Void... params) {
						return PayHttp.GetUserVooleOrder(userId, sessionKey);
					}

					protected void onPostExecute(UserVooleOrderBean result) {
						handleOrder(result);
					};

					protected void handleOrder(UserVooleOrderBean result) {
						if (null != result) {
							// Only an order whose service is not stopped leads to the dialog; a
							// null result or a stopped service leaves the flag set.
							if (result.isService_stop() == false) {
								showContinuePlayDialog(c, data);
								DSPAplication.getInstance().setNeedShowPlayDialog(false);
							}
						}
					}
				}.execute();
				query.destroy();
			}
		});

	}

	public synchronized static void showContinuePlayDialog(Context c,HistoryData data) {
		if (data == null) {
			return;
		}
		int mDuration = data.getProgress();
		// Progress is in milliseconds, so anything under 60000 (one minute) is not offered; the
		// callers still clear the flag afterwards.
		if (mDuration < 60 * 1000) {
			return;
		}
		String msg = String.format("观看%s至 %s\n是否继续观看?", data.getTitle(),
				formatDuration(mDuration));
		Intent i = new Intent(c, ShowPlayDialogActivity.class);
		i.putExtra("msg", msg);
		i.putExtra("historydata", data);
		System.out
				.println("DSPAplication.getInstance().isNeedPush()="
						+ DSPAplication.getInstance().isNeedPush());
		// isNeedPush is cleared before pushing, so a single set of the flag yields one push. The
		// Intent built above is used only in the else branch.
		if (DSPAplication.getInstance().isNeedPush()) {
			DSPAplication.getInstance().setNeedPush(false);
			SKYMediaManager mediaManager = new SKYMediaManager();
			// When pushVooleHistory returns true it has handled the voole item itself. Otherwise
			// the generic online push sends url, title, extra, openId, the start position (0 when
			// null) and progress.
			if (VooleHisUtil.pushVooleHistory(
					c, data,mediaManager)) {
				// 对于voole在播放历史列表中播放处理
			} else {
				mediaManager
						.pushMedia(
								"",
								data.getUrl(),
								SKYMediaManager.MEDIA_TYPE.MEDIA_TYPE_ONLINE,
								data.getTitle(),
								data.getExtra(),
								SkyUserDomain
										.getInstance(c).openId,
								data.getStartPosition() == null ? 0L : data.getStartPosition(), data.getProgress());
			}
			mediaManager.destory();
			System.out.println("mTVAdaptation.pushMedia="
					+ data.getUrl());
		} else
			c.startActivity(i);
	}
	
	
	/**
	 * Splits milliseconds into zero-padded hours, minutes and seconds, dropping the hour part when
	 * it is zero; leftover milliseconds are truncated. Example: 3725000 ms gives h=1, m=2, s=5 and
	 * "01时02分05秒"; 90000 ms gives h=0 and "01分30秒".
	 */
	public static String formatDuration(long ms) {
		long h = ms / (60 * 60 * 1000);
		long m = (ms - h * 60 * 60 * 1000) / (60 * 1000);
		long s = (ms - h * 60 * 60 * 1000 - m * 60 * 1000) / 1000;
		String hStr = h < 10 ? ("0" + h) : ("" + h);
		String mStr = m < 10 ? ("0" + m) : ("" + m);
		String sStr = s < 10 ? ("0" + s) : ("" + s);
		return h == 0 ? mStr + "分" + sStr + "秒" : hStr + "时" + mStr + "分"
				+ sStr + "秒";
	}
}
