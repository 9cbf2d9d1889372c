/*
 * Implements tap-to-focus on the camera preview and cancels the focus when the device moves. A
 * touch starts focus and metering at the touch point, registers an accelerometer listener, and
 * shows an animated focus marker there. While focus is active, the listener samples at most every
 * 500 ms; when any axis changes by more than 1.5 from the previous sample, it cancels the focus,
 * unregisters itself and resets. isFocus, the stored x/y/z sample and the static lastTime are the
 * state shared by the touch path and the listener, and pausing also unregisters the sensor.
 */
package app.component.manager.focus;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bi.baseui.animatorview.CameraFocusAnimatorView;
import com.bi.minivideo.main.R;
import com.yy.mobile.config.BasicConfig;

import androidx.constraintlayout.widget.ConstraintSet;

import app.component.manager.RecordComponent;

import tv.athena.klog.api.KLog;

public class FocusComponent extends RecordComponent {

    public CameraFocusAnimatorView focusView;

    public SensorManager sensorManager;
    public Sensor sensor;
    /**
     * Static, so every instance shares the same 500 ms throttle clock.
     */
    public static long lastTime;
    public boolean isFocus = false;
    /**
     * Per-axis change threshold in accelerometer units (m/s²).
     */
    public static float select = 1.5f;
    private static final int SENSOR_LIMIT_SPLIT = 500;
    /**
     * Previous sample; all three at zero means no sample yet, so the first reading after
     * registration is only stored.
     */
    public float x;
    public float y;
    public float z;

    @Override
    public String getKey() {
        return "FocusComponent";
    }

    @Override
    public void setRootView(View view) {
        super.setRootView(view);
        // The marker is built in code and added hidden; showFocusAt later casts the root view to
        // ConstraintLayout, so the root must be one.
        focusView = new CameraFocusAnimatorView(activity);
        focusView.setId(R.id.record_focus);
        int pxSide = BasicConfig.getInstance().getAppContext().getResources().getDimensionPixelSize(R.dimen.forcus_component_size);
        ConstraintLayout.LayoutParams layoutParams =
                new ConstraintLayout.LayoutParams(pxSide, pxSide);
        focusView.setLayoutParams(layoutParams);
        recordModel.rootView.addView(focusView);
        focusView.setVisibility(View.GONE);
    }

    public boolean onTouchFocus(MotionEvent event) {
        if (controller.getVideoRecord() == null) {
            return false;
        }
        float focusX = event.getX();
        float focusY = event.getY();
        KLog.i("FocusComponent", "focusAndMetering");
        // isFocus is true only if the listener was added; focusAndMetering receives the negation,
        // which is true when no accelerometer tracking is running.
        isFocus = registerSensor();
        controller.getVideoRecord().focusAndMetering(focusX, focusY, !isFocus);
        if (recordModel.focusEnable) {
            showFocusAt(focusX, focusY);
        }
        // Returns false on both paths, leaving the touch event unconsumed.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterSensor();
    }

    @Override
    public void onCapture() {
        super.onCapture();
    }

    public SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Readings that arrive when no focus is active are ignored.
            if (!isFocus) {
                return;
            }
            long nowTime = System.currentTimeMillis();
            // Example: with lastTime at 1000 ms, a reading at 1200 ms is dropped and one at 1600
            // ms is processed.
            if (nowTime - lastTime < SENSOR_LIMIT_SPLIT) {
                return;
            }
            lastTime = System.currentTimeMillis();

            float nowX = event.values[0];
            float nowY = event.values[1];
            float nowZ = event.values[2];

            // Example: stored x of 0.2 and new x of 2.0 give a difference of 1.8, which exceeds
            // 1.5 and cancels the focus.
            if (x != 0 || y != 0 || z != 0) {
                KLog.i("FocusComponent",
                        "x=" + nowX + "/" + x + "=" + Math.abs(nowX - x) + " y=" + nowY + "/" + y
                                + "=" + Math.abs(nowY - y) + " z=" + nowZ + "/" + z + "=" + Math.abs(
                                nowZ - z));
                if (Math.abs(nowX - x) > select
                        || Math.abs(nowY - y) > select
                        || Math.abs(nowZ - z) > select) {
                    KLog.i("FocusComponent", "cancelFocusAndMetering");
                    if (controller != null && controller.getVideoRecord() != null) {
                        controller.getVideoRecord().cancelFocusAndMetering();
                    }
                    unregisterSensor();
                    // Clearing the sample makes the next registration start fresh.
                    x = 0;
                    y = 0;
                    z = 0;
                    isFocus = false;
                    return;
                }
            }

            x = nowX;
            y = nowY;
            z = nowZ;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

    };

    public final void unregisterSensor() {
        if (sensorManager != null) {
            KLog.i("FocusComponent", "sensor remove");
            sensorManager.unregisterListener(sensorListener);
        }
    }

    /**
     * Returns false without registering when the device has no accelerometer. If a focus is
     * already active, it cancels that focus and removes the listener first, so each tap restarts
     * tracking from a cleared sample.
     */
    public final boolean registerSensor() {
        if (sensorManager == null) {
            sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        }
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            KLog.i("FocusComponent", "sensor:TYPE_ACCELEROMETER not support");
            return false;
        }
        if (isFocus) {
            controller.getVideoRecord().cancelFocusAndMetering();
            unregisterSensor();
            isFocus = false;
        }
        x = 0;
        y = 0;
        z = 0;
        boolean boo =
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        if (boo) {
            KLog.i("FocusComponent", "sensor add success");
        } else {
            KLog.i("FocusComponent", "sensor add fail");
        }
        return boo;
    }

    /**
     * Centres the marker on the touch point through top and start margins measured from the parent
     * (0 is ConstraintSet.PARENT_ID). Example: a tap at (300.7, 500.2) with a 120 px side gives a
     * start margin of 240 and a top margin of 440.
     */
    public final void showFocusAt(float x, float y) {

        ConstraintSet constraintSet = new ConstraintSet();
        int pxSide = BasicConfig.getInstance().getAppContext().getResources().getDimensionPixelSize(R.dimen.forcus_component_size);
        constraintSet.connect(focusView.getId(), ConstraintLayout.LayoutParams.TOP, 0, ConstraintLayout.LayoutParams.TOP,
                (int) Math.floor(y) - pxSide / 2);
        constraintSet.connect(focusView.getId(), ConstraintLayout.LayoutParams.START, 0, ConstraintLayout.LayoutParams.START,
                (int) Math.floor(x) - pxSide / 2);
        constraintSet.constrainHeight(focusView.getId(), pxSide);
        constraintSet.constrainWidth(focusView.getId(), pxSide);
        constraintSet.applyTo((ConstraintLayout) recordModel.rootView);
        focusView.startFocusAnimation();
    }
}
