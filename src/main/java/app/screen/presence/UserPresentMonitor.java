/*
 * Forwards screen-on, screen-off and unlock broadcasts to a ScreenStateListener, and on supported
 * devices adds a background UserPresentDetector as a second source of unlock reports. start stores
 * the listener, registers the receiver and reports the current screen state once; stop undoes
 * both. Unlock reports can come on the looper thread or on the detector's background thread.
 */
package app.screen.presence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;

import app.wallpaper.device.DeviceCapability;
import app.wallpaper.device.PlatformCheck;

/**
 *
 * 1. monitor the lock screen
 *
 */
public class UserPresentMonitor {

    public static boolean isDeviceSupported() {
        return DeviceCapability.isDeviceSupported();
    }

    public boolean isUserPresentSupported() {
        // Only this check gates the delayed second unlock report: it needs the capability flag and
        // an SDK level no higher than N_MR1.
        return DeviceCapability.isUserPresentSupported() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1;
    }

    public interface ScreenStateListener {
        void onScreenOff();

        void onUserPresent();

        void onScreenOn();
    }

    public Context context;
    public ScreenStateListener screenListener;
    public ScreenReceiver receiver;
    public UserPresentDetector detector;
    /**
     * Bound to the looper of the thread that creates the monitor; it runs the delayed unlock
     * repeat, and stop clears it.
     */
    public Handler handler = new Handler();
    public boolean enabled = false;

    public UserPresentMonitor(Context context) {
        this.context = context;
        receiver = new ScreenReceiver();
        initDetector();
    }

    public final void initDetector() {
        enabled = isDeviceSupported();
        if (enabled) {
            detector = new UserPresentDetector();
            // Field initializers run before the constructor body, so presentCallback is already
            // set when it is passed here.
            detector.setCallback(presentCallback);
        }
    }

    public void release() {
        if (enabled && detector != null) {
            detector.stop();
        }
    }

    public void start(ScreenStateListener screenListener) {
        this.screenListener = screenListener;
        registerReceiver();
        updateScreenState();
    }

    public class ScreenReceiver extends BroadcastReceiver {

        public String lastAction = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            lastAction = intent.getAction();
            if (screenListener == null) {
                return;
            }

            if (Intent.ACTION_SCREEN_ON.equals(lastAction)) {
                screenListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(lastAction)) {
                screenListener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(lastAction)) {
                // Removes the detector's pending check before reporting, which ends any running
                // poll cycle.
                cancelPending();
                screenListener.onUserPresent();
                if (isUserPresentSupported()) {
                    // notify once more after one second
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            screenListener.onUserPresent();
                        }
                    }, 1000);
                }
            }
        }
    }

    /*
     * regitster the user present/screen broadcast
     */
    public final void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(receiver, filter);
    }

    public final void updateScreenState() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Reports the screen state as of start, since no broadcast has arrived yet.
        if (pm.isScreenOn()) {
            if (screenListener != null) {
                screenListener.onScreenOn();
            }
        } else {
            if (screenListener != null) {
                screenListener.onScreenOff();
            }
        }
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        // unregisterReceiver needs the receiver registered by start, so stop must come after
        // start.
        context.unregisterReceiver(receiver);
        release();
    }

    public UserPresentDetector.Callback presentCallback = new UserPresentDetector.Callback() {
        @Override
        public void onUserPresent(int type) {
            // Detector polls reach the listener only on legacy platforms, and each such report
            // cancels the next poll, so there is one report per postNow.
            if (PlatformCheck.isLegacy()) {
                if (screenListener != null) {
                    detector.cancel();
                    screenListener.onUserPresent();
                }
            }
        }
    };

    public void cancelPending() {
        if (enabled && detector != null) {
            detector.cancel();
        }
    }


    /**
     * With the screen on, restricted platforms start polling at once and others stop it; screen
     * off always stops it. Does nothing if the device was unsupported at construction.
     */
    public void updateDetector(boolean screenOn) {
        if (enabled) {
            if (screenOn) {
                if (PlatformCheck.isRestricted()) {
                    detector.postNow();
                } else {
                    detector.cancel();
                }
            } else {
                detector.cancel();
            }
        }
    }

}
