/*
 * On Android P and later, gives each process other than the main one its own WebView data
 * directory suffix, so those processes do not share one WebView data folder. fixed() finds the
 * current process name by matching this process's pid against the running app processes. It
 * compares that name with the package name and uses the process name as the suffix. Any Throwable
 * is logged with its stack trace and never rethrown.
 */
package com.yy.pushsvc.adaptor;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

public class FixAndroidPWebViewHandler implements IFixHandler {

    private Context context;

    public FixAndroidPWebViewHandler(Context context) {
        this.context = context;
    }

    @SuppressLint("LongLogTag")
    @Override
    public void fixed(Object[] args) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String packageName = context.getPackageName();
                //当前进程名
                String processName = getProcessName(context);
                //如果 processName不为null，判断是否需要指定数据目录
                if (null != processName) {
                    // The main process name normally equals the package name, so only other
                    // processes (for example "pkg:push") get a suffix.
                    boolean needSetDirSuffix = !packageName.equals(processName);
                    //API >= 28, 指定数据目录
                    if (needSetDirSuffix) {
                        // 9.0以上防止非主进程 操作同一个webview文件夹
                        WebView.setDataDirectorySuffix(getSubProcessName(processName, packageName));
                    }
                }
            }
        } catch (Throwable ex) {
            Log.e("FixAndroidPWebViewHandler", "fixed exception:" + Log.getStackTraceString(ex));
        }
    }

    // 得到当前的进程名
    private static String getProcessName(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                System.out.println(">>>>>>" + processInfo.processName);
                return processInfo.processName;
            }
        }
        // No running entry matched this pid; fixed() treats the null as "unknown" and sets no
        // suffix.
        return null;
    }

    private static String getSubProcessName(String processName, String mainProcess) {
        // A blank or null process name falls back to the package name passed as mainProcess.
        return isEmpty(processName) ? mainProcess : processName;
    }

    private static boolean isEmpty(String s) {
        // Whitespace-only strings count as empty because of the trim().
        return (s == null) || (s.trim().length() == 0);
    }
}
