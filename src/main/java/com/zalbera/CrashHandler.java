/*
 * Takes over uncaught exceptions for every thread that has no handler of its own, logs a crash
 * report, and then ends the process. init must run first: it records the previous default handler
 * and, for an Activity class, builds the intent used to restart the app. On a crash,
 * handleException shows a toast, collectDeviceInfo fills the shared deviceInfo map, and
 * buildCrashReport writes that map and the stack traces to FileLogger. uncaughtException then
 * waits, schedules a restart if one was built, and kills the process.
 */
package com.zalbera;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import app.util.FileLogger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

//Crash处理 本地抓取日志
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created lazily by getInstance, which checks and assigns without locking.
     */
    static CrashHandler instance = null;
    Context context;
    //系统默认的UncaughtException处理类
    Thread.UncaughtExceptionHandler defaultHandler;
    //存放设备硬件信息和异常信息
    Map<String, String> deviceInfo = new HashMap<String, String>();
    /**
     * This stays null unless init is given an Activity subclass, and while it is null no restart
     * is scheduled.
     */
    Intent restartIntent = null;

    protected CrashHandler() {
    }

    /** 获取CrashHandler实例 */
    public static CrashHandler getInstance() {
        if (instance != null) {
            return instance;
        } else {
            return instance = new CrashHandler();
        }
    }

    /**
     * 初始化
     */
    public void init(Context ctx, Class activityClass) {
        context = ctx;
        // The previous handler is saved before this one replaces it, so uncaughtException can
        // still pass crashes on to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);

        // If the class is not an Activity, restartIntent stays null, so a crash ends the process
        // without scheduling a restart.
        if (Activity.class.isAssignableFrom(activityClass)) {
            restartIntent = new Intent(context.getApplicationContext(), activityClass);
        }
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable. The crash is passed on only in
        // that case, and only when a previous handler exists; in every other case this handler
        // kills the process.
        if (!handleException(ex) && defaultHandler != null) {
            // 如果用户没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // Waits two seconds so the toast started by handleException can appear before the
                // process is killed.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                FileLogger.logInfo("error : " + e);
            }
            // 退出程序
            if(restartIntent != null) {
                PendingIntent restartIntentPending = PendingIntent.getActivity(context.getApplicationContext(), 0, restartIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
                // The alarm is set on the wall clock (RTC) to fire one second from now; it is
                // registered with the system, so it still fires after this process is killed
                // below.
                AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                //开目标activity
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntentPending); //1s钟后重启应用
            }

            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * 自定义错误处理,手机显示提示信息 ex为空,则系统会自己处理异常 ex不为空，我们可以自己处理
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        // Showing a Toast needs a thread with a Looper, so a new thread prepares its own Looper
        // and then blocks in loop() until the process is killed.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(context, "很抱歉,程序出现异常,即将退出.",
                        Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();
        // 收集设备参数信息
        collectDeviceInfo(context);
        // 生成错误报告并写入日志
        buildCrashReport(ex);
        return true;
    }

    /**
     * 收集设备参数信息
     */
    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null"
                        : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            FileLogger.logInfo("an error occured when collect package info" + e);
        }
        // Reads each field declared on android.os.Build through reflection. Any field that throws,
        // for example a null value calling toString, is logged and skipped without stopping the
        // loop.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
                FileLogger.logDebug(field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                FileLogger.logInfo("an error occured when collect crash info" + e);
            }
        }
    }

    /**
     * 生成错误报告并写入日志
     */
    private String buildCrashReport(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        // Each map entry becomes one key=value line; HashMap order is unspecified, so the line
        // order can vary between reports.
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // After the top-level trace, each cause is printed in turn by walking getCause until it
        // returns null.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        // The report goes to FileLogger.log and is also returned as a String.
        FileLogger.log(sb.toString());
        return sb.toString();
    }

}
