/*
 * Process-wide holder for one AutoTestController. The first start creates the controller with its
 * activity, and later starts reuse it even with another activity; started follows the last start
 * or stop call.
 */
package app.feedback.autotest;

import android.app.Activity;

public class AutoTestManager {
    public static AutoTestManager instance;
    public AutoTestController controller;
    public boolean started = false;

    public static AutoTestManager getInstance() {
        if (instance == null) {
            synchronized (AutoTestManager.class) {
                if (instance == null) {
                    instance = new AutoTestManager();
                }
            }
        }
        return instance;
    }

    public boolean isStarted() {
        return started;
    }

    public void start(Activity activity) {
        // The activity is used only here, so its version name decides whether any later start can
        // run.
        if (controller == null) {
            controller = new AutoTestController(activity);
        }
        started = true;
        controller.startAutoTest();
    }

    public void stop() {
        started = false;
        if (controller != null) {
            controller.stopAutoTest();
        }
    }

}
