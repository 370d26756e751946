/*
 * Builds and shows the modal dialogs of the TV settings screen: a system-update prompt, two
 * factory-reset flows, a power-off prompt and a reboot prompt. Each dialog wires its buttons to a
 * call on SKYSystemManager, SKYRCManager or SKYDeviceController. The dialogs other than the update
 * prompt share initDialog for bottom placement, dimming and tap-outside dismissal. The update
 * prompt uses isForceUpdateNeeded, which reads the shared HomeActivity.connectedDongle, to decide
 * whether it can be dismissed. The general factory reset takes two steps: the confirm button in
 * showRestoreDialog opens showSaveAppDialog, which sends the actual reset request.
 */
package com.obbetia.skyclientcenter.settings.skyTv.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYRCManager;
import com.obbetia.deservice.api.SKYSystemManager;
import com.obbetia.deservice.api.data.DongleNetInfo;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.data.DongleInfo;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.home.HomeActivity;
import com.obbetia.skyclientcenter.umeng.ClickAgent;

public class DialogUtil {

	/**
	 * Returns the dialog so the caller can keep it. A non-null cancel listener replaces the
	 * default dismiss, so that listener must close the dialog itself if it should close.
	 */
	public static Dialog showUpdateDialog(final Activity activity, final SKYSystemManager mSkySystemManager,
			String tip, OnClickListener cancel) {
		final Dialog dialog = new Dialog(activity, R.style.dialog_Fullscreen);
		// A finishing activity gets back an empty dialog that was never shown rather than null, so
		// callers need no null check.
		if (activity.isFinishing()) {
			return dialog;
		}
		LayoutInflater inflater = LayoutInflater.from(activity);
		View linearLayout = inflater.inflate(R.layout.dongle_update_dialog, null);

		TextView center = (TextView) linearLayout.findViewById(R.id.tips_text);
		TextView title = (TextView) linearLayout.findViewById(R.id.title);
		title.setText("电视系统有新版本");

		String s = ".............................................................\n";
		s = s + tip;
		s += "\n.............................................................";
		// Turns each backslash-n character pair in tip into a real line break, so a tip reading
		// fix A, backslash, n, fix B shows as two lines between the dotted rules.
		s = s.replace("\\n", "\n");
		center.setText(s);
		Button btn_cancel = (Button) linearLayout.findViewById(R.id.cancel);
		btn_cancel.setText("取消");
		// When an update is forced, the cancel button is hidden, and the calls below disable
		// back-press and outside taps, so only the upgrade button can close the dialog.
		if (isForceUpdateNeeded())
			btn_cancel.setVisibility(View.GONE);

		Button btn_enter = (Button) linearLayout.findViewById(R.id.enter);
		btn_enter.setText("升级");
		dialog.show();
		dialog.setCanceledOnTouchOutside(!isForceUpdateNeeded());
		dialog.setCancelable(!isForceUpdateNeeded());
		dialog.setContentView(linearLayout);

		if (cancel != null)
			btn_cancel.setOnClickListener(cancel);
		else
			btn_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

		btn_enter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				DongleNetInfo mDongleNetInfo = new DongleNetInfo("", "", "", "", "", "");
				mSkySystemManager.updateSystem(mDongleNetInfo);
				// Looks in the calling activity's own layout; the null check covers activities
				// that have no update_tip view.
				View updateTip = activity.findViewById(R.id.update_tip);
				if (updateTip != null)
					updateTip.setVisibility(View.GONE);
				dialog.dismiss();
				ClickAgent.clickCheckDongleVersion(activity);
			}
		});
		return dialog;
	}

	/**
	 * Returns true only when a dongle is connected and its type equals one of the two listed
	 * codes. A null dongle, a null type or any other type gives false.
	 */
	public static boolean isForceUpdateNeeded() {
		DongleInfo dongleInfo = HomeActivity.connectedDongle;
		boolean force = false;
		if (dongleInfo != null) {
			String type = dongleInfo.type;
			if (type != null) {
				if (type.equals("014005200") || type.equals("014007041"))
					return true;
			}
		}
		return force;
	}

	public static void showRestoreDialog(final Activity activity, final SKYSystemManager mSkySystemManager) {
		View view = View.inflate(activity, R.layout.restore_factory, null);
		final Dialog rDialog = new Dialog(activity, R.style.dialog_Fullscreen);
		initDialog(rDialog);
		rDialog.setContentView(view);
		// An inflated view with no parent has null layout params until setContentView attaches it,
		// so this cast must come after setContentView. The new width is applied when show lays out
		// the dialog.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
		layoutParams.width = CommonUtil.getScreenWidth(activity);
		rDialog.show();

		view.findViewById(R.id.restore_factory_conform).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				rDialog.dismiss();
				// Confirming here only moves on to the retain-apps choice; the reset itself is
				// sent from showSaveAppDialog.
				showSaveAppDialog(activity, mSkySystemManager);
			}
		});

		view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				rDialog.dismiss();
			}
		});
	}

	public static void showDongleRestoreDialog(final Activity activity, final SKYSystemManager mSkySystemManager) {
		View view = View.inflate(activity, R.layout.restore_factory, null);
		TextView text1 = (TextView) view.findViewById(R.id.text1);
		text1.setText("将设备恢复为出厂设置");
		final Dialog rDialog = new Dialog(activity, R.style.dialog_Fullscreen);
		initDialog(rDialog);
		rDialog.setContentView(view);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
		layoutParams.width = CommonUtil.getScreenWidth(activity);
		rDialog.show();

		view.findViewById(R.id.restore_factory_conform).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				rDialog.dismiss();
				// Unlike showRestoreDialog, confirming here resets at once with no retain-apps
				// step.
				mSkySystemManager.resetFactorySetting("");
			}
		});

		view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				rDialog.dismiss();
			}
		});
	}

	public static void showPowerOffDialog(final Activity activity, final SKYRCManager skyrcManager,
			final SKYDeviceController controller) {
		final Dialog dialog = new Dialog(activity, R.style.dialog_Fullscreen);
		initDialog(dialog);
		dialog.setContentView(R.layout.power_off_dialog);
		// This dialog sets its width on the window attributes, because its content comes from a
		// layout id and no inflated view reference is held.
		Window w = dialog.getWindow();
		WindowManager.LayoutParams params = w.getAttributes();
		params.width = CommonUtil.getScreenWidth(activity);
		w.setAttributes(params);

		dialog.findViewById(R.id.power_off_ok).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The power-off call is made while the controller is still connected. The
				// controller is then disconnected and the activity finished.
				skyrcManager.powerOff();
				controller.disconnect();
				dialog.dismiss();
				activity.finish();
			}
		});

		dialog.findViewById(R.id.power_off_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	public static void showReStartTVDialog(final Activity activity, final SKYSystemManager mSkySystemManager) {
		// Reuses the factory-reset layout with new texts, and its confirm button now reboots the
		// device.
		View view = View.inflate(activity, R.layout.restore_factory, null);
		TextView text1 = (TextView) view.findViewById(R.id.text1);
		TextView text2 = (TextView) view.findViewById(R.id.text2);
		text1.setText("重启设备");
		text2.setText("确定");
		final Dialog rDialog = new Dialog(activity, R.style.dialog_Fullscreen);
		initDialog(rDialog);
		rDialog.setContentView(view);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
		layoutParams.width = CommonUtil.getScreenWidth(activity);
		rDialog.show();

		view.findViewById(R.id.restore_factory_conform).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				rDialog.dismiss();
				mSkySystemManager.rebootDevice();
			}
		});

		view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				rDialog.dismiss();
			}
		});
	}

	public static void showSaveAppDialog(final Activity activity, final SKYSystemManager mSkySystemManager) {
		View view1 = View.inflate(activity, R.layout.restore_factory_save_app, null);
		final Dialog rDialog = new Dialog(activity, R.style.dialog_Fullscreen);
		initDialog(rDialog);
		rDialog.setContentView(view1);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view1.getLayoutParams();
		layoutParams.width = CommonUtil.getScreenWidth(activity);
		rDialog.show();

		view1.findViewById(R.id.save).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				rDialog.dismiss();
				// The save and no_save buttons differ only in the retainAppFlag value sent: save
				// sends "0" and no_save sends "1".
				mSkySystemManager.resetFactorySetting("{\"retainAppFlag\",\"0\"}");
			}
		});

		view1.findViewById(R.id.no_save).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				rDialog.dismiss();
				mSkySystemManager.resetFactorySetting("{\"retainAppFlag\",\"1\"}");
			}
		});

		view1.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				rDialog.dismiss();
			}
		});
	}

	/**
	 * Callers run this before show, so the bottom gravity, the 0.9 dim and tap-outside cancel
	 * apply from the first display.
	 */
	private static void initDialog(Dialog dialog) {
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.dimAmount = 0.9f;
		dialog.getWindow().setAttributes(params);
		dialog.setCanceledOnTouchOutside(true);
	}

}
