/*
 * Asks the app store whether a newer build of this package exists and, depending on mode, prompts
 * the user to download it. checkUpdate runs on the background thread and returns a code.
 * onCheckResult then runs on the main thread: it tells the listener, keeps the KEY_SOFTWARE_UPDATE
 * flag in PreferencesUtil in step, and may open showUpdateDialog. The dialog's buttons record the
 * user's choice in preferences. On confirm, they also hand the release notes and download URL to
 * the DownloadApk service.
 */
package com.obbetia.skyclientcenter.base.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.base.service.DownloadApk;
import com.obbetia.webSDK.factory.WebComplexFactory;
import com.obbetia.webSDK.utils.EntryPointEnum;
import com.obbetia.webSDK.webservice.appstore.AppStoreDomain;
import com.obbetia.webSDK.webservice.appstore.AppStoreService;

public class UpdateCheck extends AsyncTask<Void, Integer, Integer>
{
    /**
     * Written by checkUpdate on the worker thread and read by the dialog on the main thread.
     * AsyncTask makes writes in doInBackground visible to onPostExecute.
     */
    private AppStoreDomain appInfo;
    private Context context;
    private updateListerner listener;

    public interface updateListerner
    {
        /**
         * 对话框取消或按钮点击后的回调
         */
        public void onCancelButtonClick();

        /**
         * 更新回调
         * 
         * @param result 0: 有更新； 1：已是最新版本；3：异常；
         */
        public void onUpdate(int result);
    }

    public void setUpdateListener(updateListerner listener)
    {
        this.listener = listener;
    }

    /**
     * In mode 0 the user is prompted at most once every 24 hours, in mode 1 every time a newer
     * version is found, and in mode 2 the result is only reported to the listener. The
     * one-argument constructor uses mode 1.
     */
    private int mode;

    public UpdateCheck(Context context)
    {
        super();
        this.context = context;
        mode = 1;
    }

    public UpdateCheck(Context context, int mode)
    {
        super();
        this.context = context;
        this.mode = mode;
    }

    @Override
    protected Integer doInBackground(Void... params)
    {
        return checkUpdate(params);
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        onCheckResult(result);
    }

    protected Integer checkUpdate(Void... params)
    {
        // 3 is the default and covers a null reply, a version code that is not a number, and any
        // exception from the service.
        Integer result = 3;
        String appName = context.getPackageName();
        WebComplexFactory webFactory = WebComplexFactory.getInstance(EntryPointEnum.tvos);

        AppStoreService service = webFactory.getClassInstance(AppStoreService.class);
        try
        {
            appInfo = service.showAppDetailByPackageName(appName);
            if (appInfo != null)
            {
                int code = Integer.parseInt(appInfo.product_version_code);
                int current = UtilClass.getVersionCode(context);
                // Example: a store code of "120" against an installed 118 gives 0 and saves 120 as
                // KEY_VERSION_ONLINE; an equal or lower code gives 1.
                if (code > current)
                {
                    result = 0;
                    PreferencesUtil.getInstance(context).putInt("KEY_VERSION_ONLINE", Integer.parseInt(appInfo.product_version_code));
                }
                else
                {
                    result = 1;
                }
            }
            else
            {
                result = 3;
            }
        }
        catch (Exception e)
        {
            result = 3;
        }
        return result;
    }

    protected void onCheckResult(Integer result)
    {
        // The listener hears every result in every mode, before any dialog opens.
        if (listener != null)
        {
            listener.onUpdate(result);
        }
        // mode 2 only reports the result, without prompting
        if (mode == 2)
        {
            return;
        }
        if (result == 0)
        {
            PreferencesUtil.getInstance(context).putBoolean("KEY_SOFTWARE_UPDATE", true);
            switch (mode)
            {
                // prompt at most once a day
                case 0:
                    Long time = System.currentTimeMillis();
                    // With no saved time, getLong returns Long.MIN_VALUE, and time minus that
                    // overflows to a negative number, so the first test fails. The second test, a
                    // value below zero, is what lets the first prompt through.
                    if (time - PreferencesUtil.getInstance(context).getLong("KEY_SOFT_UPDATE_TIME") > 24 * 60 * 60 * 1000 || PreferencesUtil.getInstance(context).getLong("KEY_SOFT_UPDATE_TIME") < 0l)
                    {
                        showUpdateDialog();
                        // The time is saved only when the dialog is shown, so the 24-hour window
                        // counts from the last prompt, not from the last check.
                        PreferencesUtil.getInstance(context).putLong("KEY_SOFT_UPDATE_TIME", time);
                    }
                    break;
                case 1:
                    showUpdateDialog();
                    break;
            }
        }
        else if (result == 1)
        {
            // Clears the flag only if the version seen online earlier is not above the installed
            // one. When none was stored, getInt returns Integer.MIN_VALUE, so the flag is cleared.
            if (PreferencesUtil.getInstance(context).getInt("KEY_VERSION_ONLINE") <= UtilClass.getVersionCode(context))
            {
                PreferencesUtil.getInstance(context).putBoolean("KEY_SOFTWARE_UPDATE", false);
            }
        }

    }

    private void showUpdateDialog()
    {
        final LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.dongle_update_dialog, null);
        TextView text = (TextView) view.findViewById(R.id.tips_text);
        // replace turns each two-character backslash-n sequence in the store notes into a real
        // line break.
        String vsCode = ".............................................................\n" + appInfo.vs_note + "\n.............................................................";
        text.setText(vsCode.replace("\\n", "\n"));
        Button cancel = (Button) view.findViewById(R.id.cancel);
        cancel.setText("取消");
        final Button enter = (Button) view.findViewById(R.id.enter);
        enter.setText("升级");
        final TextView title = (TextView) view.findViewById(R.id.title);
        title.setText("检测到升级");

        final Dialog dialog = new Dialog(context, R.style.dialog_Fullscreen);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        // Runs when the dialog is cancelled with back or a touch outside. showUpdateDialog is
        // called only in modes 0 and 1, so the switch always matches. dismiss() from the buttons
        // does not fire this listener, so each path notifies the listener once.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                switch (mode)
                {
                    case 0:
                    case 1:
                        PreferencesUtil.getInstance(context).putBoolean("KEY_LEFT_SET", true);
                        PreferencesUtil.getInstance(context).putBoolean("KEY_SET", true);
                        if (listener != null)
                        {
                            listener.onCancelButtonClick();
                        }
                        break;
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                PreferencesUtil.getInstance(context).putBoolean("KEY_LEFT_SET", true);
                PreferencesUtil.getInstance(context).putBoolean("KEY_SET", true);
                if (listener != null)
                {
                    listener.onCancelButtonClick();
                }
            }
        });
        enter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both keys become false on this path and true on cancel; the listener's
                // onCancelButtonClick is called here as well.
                PreferencesUtil.getInstance(context).putBoolean("KEY_LEFT_SET", false);
                PreferencesUtil.getInstance(context).putBoolean("KEY_SET", false);
                if (listener != null)
                {
                    listener.onCancelButtonClick();
                }

                Intent service = new Intent(context, DownloadApk.class);
                service.putExtra("vsCode", appInfo.vs_note);
                service.putExtra("url", appInfo.download_url);
                context.startService(service);
                dialog.dismiss();
                Toast.makeText(context, "正在后台更新中...", Toast.LENGTH_SHORT).show();
                LogSubmitUtil.submitAppUpdate();
            }
        });
    }
}
