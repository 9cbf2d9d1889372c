/*
 * Holds app-wide startup state in a single-instance enum. Calling initialize() runs a one-time
 * setup: it starts the service registry, the HTTP and file request managers, the face detection
 * service and a network monitor, and it queues asset archives for unzipping on a background
 * executor. Two flags track progress: initialized turns true when setup begins, and
 * initializeFinished turns true after the synchronous steps. The enum also records when the user
 * chose to leave by pressing back, tears down the monitor and services in onDestroy, and on older
 * Android versions installs a class found by reflection.
 */
package com.bi.minivideo.laucher;

import android.content.Context;

import com.bi.basesdk.service.ServiceManager;
import com.bi.minivideo.AppNetWorkMonitor;
import com.dralavo.venus.VenusService;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.file.FileRequestManager;
import com.yy.mobile.http.RequestManager;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import app.core.base.init.Initializable;

import app.core.naming.BitmapFileWriter;

import io.reactivex.disposables.Disposable;

import tv.athena.klog.api.KLog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.athena.core.axis.Axis;

public enum InitializeManager implements Initializable {
    INSTANCE;
    public static final long NEED_REFRESH_DATA_DURATION = 1000 * 5; // 5 s
    /**
     * 是否按返回键 退出 主页
     */
    private boolean isBackpressedExit = false;

    /**
     * 点击返回键想要退出操作的时间
     */
    private long mBackpressedExitTime;
    /**
     * Null until prepareNetWorkMonitor runs, which is why onDestroy checks it.
     */
    private AppNetWorkMonitor monitor;
    /**
     * Set true at the start of setup, so isInitialized can return true while setup is still
     * running.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Set after the synchronous steps; the queued asset unzip task may still be running at that
     * point.
     */
    private AtomicBoolean initializeFinished = new AtomicBoolean(false);
    public Disposable markReportDoneDisposable;
    public Disposable isNeedReportDisposable;
    public Disposable queryCaptureTimeExtendDisposable;

    public static String TAG = "InitializeManager";

    @Override
    public boolean initialize() {
        // Always returns true, even on repeat calls that do nothing.
        prepareInitialize();
        return true;
    }

    @Override
    public boolean isInitialized() {
        return initialized.get();
    }

    /**
     * InitializeService 初始化
     */
    private void prepareInitialize() {
        MLog.info("Initialize", "InitializeService.prepareInitialize(): " + initialized);
        // compareAndSet lets only the first caller, on any thread, run the setup; later calls only
        // log.
        if (initialized.compareAndSet(false, true)) {

            // 服务提供方注册
            ServiceManager.getInstance().init(BasicConfig.getInstance().getAppContext());

            // 网络请求库
            RequestManager.instance().init(BasicConfig.getInstance().getAppContext(),
                    "bi" + File.separator + "http");
            FileRequestManager.instance().init(BasicConfig.getInstance().getAppContext());



            // venus 人脸检测
           Axis.Companion.getService(VenusService.class).initVenusFaceDetectForVideoV2();

            // 拷贝 assets
            final String path = BasicConfig.getInstance().getAppContext().getFilesDir().getPath();
            // The unzip runs on the executor with a delay of 100. thinface and filter unpack into
            // the files root, while the other two archives unpack into their own subdirectories.
            YYTaskExecutor.execute(() -> {
                KLog.i(TAG, "Initialize copyAssetsAndUnZip begin");
                BitmapFileWriter.copyAssetsAndUnZip(BasicConfig.getInstance().getAppContext(), "image_strengthen.zip", path + "/image_strengthen/");
                BitmapFileWriter.copyAssetsAndUnZip(BasicConfig.getInstance().getAppContext(), "beautyFilter.zip", path + "/beautyFilter/");
                BitmapFileWriter.copyAssetsAndUnZip(BasicConfig.getInstance().getAppContext(), "thinface.zip", path + "/");
                BitmapFileWriter.copyAssetsAndUnZip(BasicConfig.getInstance().getAppContext(), "filter.zip", path + "/");
                KLog.i(TAG, "Initialize copyAssetsAndUnZip end");
            }, 100);

            prepareNetWorkMonitor();

            submitLogIfServerNeed();
            initializeFinished.getAndSet(true);
            MLog.info("Initialize", "InitializeService.prepareInitialize(): " + initialized);
        }
    }

    private void submitLogIfServerNeed() {

    }

    private void prepareNetWorkMonitor() {
        monitor = new AppNetWorkMonitor(BasicConfig.getInstance().getAppContext());
        monitor.registerNetWorkMonitor();
    }

    public boolean isBackPressedExit() {
        return isBackpressedExit;
    }

    public void setBackPressedExit(boolean backPressedExit) {
        // Passing false clears the flag but keeps the last recorded time.
        isBackpressedExit = backPressedExit;
        if (backPressedExit) {
            mBackpressedExitTime = System.currentTimeMillis();
        }
    }

    public long getBackPressedExitDuration() {
        // Returns milliseconds since the last setBackPressedExit(true). If that was never called,
        // the stored time is 0 and the result is the full current epoch time.
        return System.currentTimeMillis() - mBackpressedExitTime;
    }

    public String getProcessName() {
        MLog.debug("Initialize", "InitializeService.getProcessName()");
        // Returns the package name rather than querying the running process.
        return BasicConfig.getInstance().getAppContext().getPackageName();
    }

    /**
     * 初始化模块是否已完成
     */
    public boolean isInitializeFinished() {
        return initializeFinished.get();
    }

    public void onDestroy() {
        if (monitor != null) {
            monitor.unRegisterNetWorkMonitor();
        }
        // ServiceManager is stopped even when no monitor was created.
        ServiceManager.getInstance().stop();
    }

    public void prepareBlockCanary() {
        MLog.info("SoDaApp", "prepareBlockCanary start");
        // Returns immediately on Android 8.0 (O) and newer.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            return;
        }
        try {
            String clazzName = "com.biblockcanary.SodaBlockCanary";
            Class clazz;
            Object instance;

            // getInstance is invoked statically with a null receiver, and install then receives
            // the app context. Any Throwable, including a missing class, is caught and logged
            // rather than rethrown.
            clazz = Class.forName(clazzName);
            Method getInstance = clazz.getMethod("getInstance");
            instance = getInstance.invoke(null);

            Method install = clazz.getMethod("install", Context.class);
            install.invoke(instance, BasicConfig.getInstance().getAppContext());
        } catch (Throwable error) {
            MLog.error("SoDaApp", " blockcanary init error =" + error);
        }
    }
}
