/*
 * Registered as the IForeBackgroundCore service. Construction schedules a process-lifecycle
 * observer that posts a Sly back-to-foreground event on each ON_START. isAppOnBackground instead
 * reads the flag kept by the Application, so the event and the answer come from separate sources.
 */
package app.core.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.ai.fly.base.BaseApplication;
import com.bi.baseapi.config.IForeBackgroundCore;
import com.bi.minivideo.main.camera.localvideo.event.IForeBackgroundClient_onBack2foreground_EventArgs;
import com.yy.mobile.config.BasicConfig;

import tv.athena.annotation.ServiceRegister;
import tv.athena.core.sly.Sly;

/**
 * The app's foreground state as the Application keeps it (BaseApplication.appIsBackGround, from
 * the process lifecycle); each return to the foreground goes out over Sly.
 */
@ServiceRegister(serviceInterface = IForeBackgroundCore.class)
public class ForeBackgroundCoreImpl implements IForeBackgroundCore {

    public ForeBackgroundCoreImpl() {
        LifecycleEventObserver observer = (source, event) -> {
            if (event == Lifecycle.Event.ON_START) {
                Sly.Companion.postMessage(new IForeBackgroundClient_onBack2foreground_EventArgs());
            }
        };
        // Observers are added to the process lifecycle on the main thread, so registration is
        // posted to the main looper; construction on another thread still registers.
        new Handler(Looper.getMainLooper()).post(() -> ProcessLifecycleOwner.get().getLifecycle().addObserver(observer));
    }

    @Override
    public boolean isAppOnBackground() {
        Context context = BasicConfig.getInstance().getAppContext();
        // If the app context is null or not a BaseApplication, the app is reported as being in the
        // foreground.
        return context instanceof BaseApplication && ((BaseApplication) context).getAppIsBackGround();
    }
}
