/*
 * Captures crashes and sends them as a system command, as a singleton that makes itself the thread
 * default uncaught-exception handler when the class is first initialized. On an uncaught exception
 * it turns the throwable into text and wraps it in a TCCrashInfo with the package name taken from
 * SkyContext. submitUncaughtException then sends that record's bytes through SkyApplication. It
 * next shows a toast from a thread with its own Looper, waits half a second and kills the process.
 * The shared pkgName and u_id fields feed the logging-only postCrashInfo path, and a times map
 * records start times from onResume/onEventBegin until the matching onPause/onEventEnd removes
 * them.
 */
package com.obbetia.framework.skysdk.crashhandler;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import com.obbetia.framework.skysdk.ipc.SkyApplication;
import com.obbetia.framework.skysdk.ipc.SkyCmdURI;
import com.obbetia.framework.skysdk.ipc.SkyContext;
import com.obbetia.framework.skysdk.logger.Logger;
import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.framework.skysdk.util.SkyJSONUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录发送错误报告. 使用方法： please find 《reportError(Context context, String errorStack)》
 *
 */
public class TCCrashHandler implements Thread.UncaughtExceptionHandler {

    final String TAG = "tcexception";
    private Context context;

    private int u_id;
    private String dev_id;
    private String pkgName;
    private static final String cmdHeader = "tianci://com.tianci.system/com.tianci.system.SystemService?cmd=";

    /**
     * Keys are either a context's Class.toString() or an event action name; values are
     * System.currentTimeMillis() as a decimal string.
     */
    private Map<String, String> times = new HashMap<String, String>();

    // CrashHandler实例
    private static final TCCrashHandler INSTANCE = new TCCrashHandler();

    /**
     * Runs once, while the static INSTANCE is initialized, so the first use of this class replaces
     * whatever default handler was installed; the previous handler is not saved or chained.
     */
    private TCCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(this);
        setDevId();
    }

    /**
     * @return the INSTANCE
     */
    public static TCCrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 获取debug标志
     *
     * @return
     */
    private int getDebug() {
        return 0;
    }

    public void setDebug(int i) {

    }

    public void setUid(int i) {
        // Zero and negative ids are ignored and the previous value is kept, so setUid(-1) on a
        // fresh instance leaves u_id at its default 0.
        if (i > 0)
            u_id = i;
    }

    /*
     * onResume()
     */
    public void onResume(Context context) {
        // The key is Class.toString(), for example "class com.x.MainActivity", so all instances of
        // one activity share an entry and a second onResume overwrites the first time.
        String info = context.getClass().toString();
        times.put(info, getCurTimeInMS());
    }

    /*
     * onPause()
     */
    public void onPause(Context context) {
        String info = context.getClass().toString();
        times.remove(info);
    }

    /*
     * onEventBegin()
     */
    public void onEventBegin(Context context, String action) {
        Logger.i(">dev<, action = " + action);
        // Null or empty actions are skipped, so they never create a map entry.
        if (action != null && !action.equals("")) {
            times.put(action, getCurTimeInMS());
        }
    }

    public void onEventEnd(Context context, String action) {
        if (action != null && !action.equals("")) {
            times.remove(action);
        }
    }

    /*
     * onEvent()
     */
    public void onEvent(Context context, String action) {
        Logger.i(">dev<, action = " + action);
        if (action != null && !action.equals("")) {
            getCurTimeInMS();
        }
    }

    /*
     * Get current time in millisecond
     */
    private String getCurTimeInMS() {
        long time = System.currentTimeMillis();
        return String.valueOf(time);
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void register(final Context context) {
        // The context and package name are stored before the worker thread starts, and
        // commitEvents runs off the caller's thread so register returns at once.
        this.context = context;
        pkgName = context.getPackageName();

        new Thread(new Runnable() {
            @Override
            public void run() {
                commitEvents(context);
            }
        }).start();
    }

    /**
     * 添加错误报告
     *
     * @param errorStack
     */
    public void reportError(final Context context, final String errorStack) {
        // Overwrites the shared pkgName that postCrashInfo(String) later reads from its own
        // thread.
        this.pkgName = context.getPackageName();
        postCrashInfo(errorStack);
    }

    /*
     * 直接提供pkgName，没有可知的context
     */
    public void reportError(final String pkgname, final String errorStack) {
        this.pkgName = pkgname;
        sendErrorCmd(errorStack);
    }

    /*
     * 复合上传错误信息命令
     */
    private void sendErrorCmd(String stack) {
        // Builds the crash record with the package name from SkyContext, so SkyContext must
        // already hold a context when a crash is handled.
        TCCrashInfo cInfo = new TCCrashInfo();
        Context ctx = SkyContext.getContext();
        String pkgname = ctx.getPackageName();
        cInfo.setPacakgeName(pkgname);
        cInfo.setExceptionContent(stack);
        submitUncaughtException(cInfo);
    }

    /**
     * 处理未捕获异常
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Save exception info
        SkyLogger.i("tcexception", "uncaughtException********************************************");
        // The report is sent first, so it is dispatched before the toast thread starts and before
        // the process is killed.
        sendErrorCmd(collectThrowableInfo(ex));
        // Show this exception in a toast
        showException();

        try {
            // The 500 ms pause gives the toast thread and the outgoing command time to run before
            // the process is killed; an interrupt just ends the wait early.
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
        // Exit program
        SkyLogger.i("tcexception", "dev, killProcess, exit...");
        // killProcess is followed by System.exit(1), so the process still ends if the kill call
        // returns.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    private void showException() {
        // Toast needs a Looper on the calling thread, so a fresh thread prepares its own;
        // Looper.loop() does not return, and the thread lasts until the process is killed.
        new Thread() {
            @Override
            public void run() {
                Logger.i("dev, toast show Error Msg");
                String errorInfo = SkyContext.getContext().getApplicationContext().getPackageName()+"异外停止！";
                Looper.prepare();
                Toast.makeText(SkyContext.getContext(), errorInfo, Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();
    }

    /**
     * Writes the full printed trace into a string, then prints each nested cause by walking
     * getCause() until null, and logs the result before returning it.
     */
    public String collectThrowableInfoOld(Throwable ex) {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        String result = writer.toString();
        printWriter.close();
        Logger.i("dev, " + result);
        return result;
    }

    /**
     * Produces the throwable's toString line, a "^-^" separator line and then one line per stack
     * frame, with no cause frames; an exception with two frames yields four lines.
     */
    public String collectThrowableInfo(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        sb.append(ex.toString() + "\n");
        sb.append("^-^\n");
        StackTraceElement[] stackTraceElements = ex.getStackTrace();
        for (StackTraceElement temp : stackTraceElements) {
            sb.append(temp.toString() + "\n");
        }
        return sb.toString();
    }

    /*
     * 打印错误信息
     */
    public void postCrashInfo(String pkgName, String stack) {
        // The log line is written on a new thread, so this call returns at once; u_id is read when
        // the thread runs, not when it is started.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.i("dev, u_id = " + u_id + ", pkgName = " + pkgName + ", stack = " + stack);
            }
        }).start();
    }

    // For some places they may lack of pkgName which get by the report sdk
    public void postCrashInfo(String stack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads the pkgName field when the thread runs, so a reportError call made in
                // between can change the name that is logged.
                Logger.i("dev, u_id = " + u_id + ", pkgName = " + pkgName + ", stack = " + stack);
            }
        }).start();
    }

    /**
     * 收集设备参数信息 收集崩溃设备信息时使用
     */
    private static String collectCrashDeviceInfo(Context ctx) {
        // Collects the app's version name and code plus every declared Build field, then compiles
        // the map to a string with SkyJSONUtil.
        Map<String, String> infos = new HashMap<String, String>();
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing versionName is stored as "not set" so the key is always present when
                // package info is found.
                String versionName = pi.versionName == null ? "not set" : pi.versionName;
                String versionCode = String.valueOf(pi.versionCode);
                String[] keyAPP = {VERSION_NAME, VERSION_CODE};
                String[] valueAPP = {versionName, versionCode};

                for (int i = 0; i < keyAPP.length; i++)
                    infos.put(keyAPP[i], valueAPP[i]);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(">dev<, " + e.getMessage());
        }
        // Read all Build fields via reflection
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                // field.get(null) reads static fields; any field that cannot be read this way
                // throws, is logged and is skipped, so one bad field does not stop the rest.
                infos.put(field.getName(), String.valueOf(field.get(null)));
            } catch (Exception e) {
                Logger.e(">dev<, " + e);
            }
        }
        return SkyJSONUtil.getInstance().compile(infos);
    }

    /**
     * Map keys used by collectCrashDeviceInfo for the version entries.
     */
    private static final String VERSION_NAME = "VERSION_NAME";
    private static final String VERSION_CODE = "VERSION_CODE";

    private void setDevId() {
        try {
            dev_id = "0123456789abcdef";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交事件
     *
     * @param ctx
     */
    private void commitEvents(Context ctx) {}

    /**
     * Returns true when sendCommand returns normally and false if building the URI or sending
     * throws; the command name is appended to cmdHeader.
     */
    public boolean submitUncaughtException(TCCrashInfo crashInfo) {
        boolean ret = true;
        try {
            SkyCmdURI uri = new SkyCmdURI(
                    cmdHeader + "TC_SYSTEM_CMD_PROCESS_UNCAUGHTEXCEPTION");
            SkyApplication.getApplication().sendCommand(SkyContext.getListener(), uri, crashInfo.getBytes());
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        }

        return ret;
    }


    public static void main(String args[]) {
        String exception2 = "com.obbetia.tvos.pushservice.test.MainActivity.causeException(MainActivity.java:60)"
                + "com.obbetia.tvos.pushservice.test.MainActivity.onClick(MainActivity.java:50)"
                + "android.view.View.performClick(View.java:3511)" + "android.view.View.onKeyUp(View.java:6073)"
                + "android.widget.TextView.onKeyUp(TextView.java:5541)" + "android.view.KeyEvent.dispatch(KeyEvent.java:2915)"
                + "android.view.View.dispatchKeyEvent(View.java:5500)" + "android.view.ViewGroup.dispatchKeyEvent(ViewGroup.java:1246)"
                + "android.view.ViewGroup.dispatchKeyEvent(ViewGroup.java:1246)" + "android.view.ViewGroup.dispatchKeyEvent(ViewGroup.java:1246)"
                + "android.view.ViewGroup.dispatchKeyEvent(ViewGroup.java:1246)" + "com.android.internal.policy.impl.PhoneWindow$DecorView.superDispatchKeyEvent(PhoneWindow.java:1883)"
                + "com.android.internal.policy.impl.PhoneWindow.superDispatchKeyEvent(PhoneWindow.java:1361)" + "android.app.Activity.dispatchKeyEvent(Activity.java:2324)"
                + "com.android.internal.policy.impl.PhoneWindow$DecorView.dispatchKeyEvent(PhoneWindow.java:1810)" + "android.view.ViewRootImpl.deliverKeyEventPostIme(ViewRootImpl.java:3327)"
                + "android.view.ViewRootImpl.handleFinishedEvent(ViewRootImpl.java:3300)" + "android.view.ViewRootImpl.handleMessage(ViewRootImpl.java:2460)"
                + "android.os.Handler.dispatchMessage(Handler.java:99)" + "android.os.Looper.loop(Looper.java:137)"
                + "android.app.ActivityThread.main(ActivityThread.java:4424)" + "java.lang.reflect.Method.invokeNative(Native Method)"
                + "java.lang.reflect.Method.invoke(Method.java:511)" + "com.android.internal.os.ZygoteInit$MethodAndArgsCaller.run(ZygoteInit.java:848)"
                + "com.android.internal.os.ZygoteInit.main(ZygoteInit.java:575)" + "dalvik.system.NativeStart.main(Native Method)";

        // Sets the uid, device id and package name directly, then logs the sample trace string
        // through the background-thread postCrashInfo path.
        TCCrashHandler.getInstance().setUid(9527);
        String dev = "01234567788aeb";
        getInstance().dev_id = dev;
        getInstance().pkgName = "com.example.crashdemo";
        TCCrashHandler.getInstance().postCrashInfo(exception2);
    }
}
