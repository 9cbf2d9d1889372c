/*
 * Connects the recording screen's speed selector bar to the recording controller and the shared
 * recordModel. setRootView binds the bar, installs the listener and restores the bar's visibility
 * from preferences along with the current speed mode. When the user picks a speed, the listener
 * stores the mode and speed in recordModel, applies the speed to the controller and passes the
 * index to the game component when one is registered. Other components show, hide, enable or limit
 * the bar through the thin wrappers.
 */
package app.component.manager.speedbar;

import android.view.View;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.component.game.RecordGameComponent;
import com.bi.minivideo.main.camera.record.speedbar.SpeedSelectorBar;
import com.bi.minivideo.main.expression.IExpressionCore;
import com.yy.mobile.util.pref.CommonPref;

import app.util.permission.ToastUtil;
import app.component.manager.RecordComponent;

import java.util.ArrayList;

import app.log.Logger;

import tv.athena.core.axis.Axis;

public class SpeedBarComponent extends RecordComponent {

    public SpeedSelectorBar speedBar;

    public final RecordGameComponent findGameComponent() {
        return (RecordGameComponent) manager.findComponent("RecordGameComponent");
    }

    public void enableAllSpeeds() {
        speedBar.enableAllIndexs();
    }

    public void enableSpeedBar() {
        speedBar.enable();
    }

    public void disableSpeedBar() {
        speedBar.disable();
    }

    public void hideSpeedBar() {
        speedBar.setVisibility(View.INVISIBLE);
    }

    public void showSpeedBar() {
        speedBar.setVisibility(View.VISIBLE);
    }

    public void setSpeedMode(int mode) {
        speedBar.setSpeedMode(mode);
    }

    public void disableIndexes(ArrayList<Integer> disableIndexes) {
        speedBar.disaleIndexs(disableIndexes);
    }

    public SpeedSelectorBar.OnSpeedChangeListener speedChangeListener = new SpeedSelectorBar.OnSpeedChangeListener() {

        @Override
        public void onSpeedChanged(int mode, boolean notify, String speedDesc, float gearSpeed,
                float duration, int speedIndex) {
            if (controller == null) {
                Logger.warn("SpeedBar", "may invoke after destroy");
                return;
            }
            // The toast fires only for a real mode change that asks for notice. The comparison
            // must run before mSpeedMode is overwritten below, or it would always be equal.
            if (notify && recordModel.mSpeedMode != mode && speedDesc != null) {
                ToastUtil.show(String.format(activity.getString(R.string.speed_change_tip), speedDesc));
            }
            recordModel.mSpeedMode = mode;
            // The presenter keeps no per-speed duration; only the speed itself is applied below.
            controller.setSpeed(gearSpeed);
            recordModel.mSpeed = gearSpeed;
            // The game component is looked up through the manager on each call, so this makes two
            // lookups, and nothing is forwarded when it is not registered.
            if (getGameComponent() != null) {
                getGameComponent().onSpeedChanged(speedIndex);
            }
        }

    };

    private RecordGameComponent getGameComponent() {
        return findGameComponent();
    }

    @Override
    public void setRootView(View rootView) {
        super.setRootView(rootView);
        speedBar = rootView.findViewById(R.id.speedBar);
        speedBar.setOnSpeedChange(speedChangeListener);
        initSpeedBar();
    }

    public final void initSpeedBar() {
        // Unlike the shadow preference, this one defaults to off, so the bar starts hidden until
        // speed has been enabled and saved.
        recordModel.isSpeedOn = CommonPref.instance().getBoolean("pref_camera_speed_state", false);
        if (recordModel.isSpeedOn) {
            showSpeedBar();
        } else {
            hideSpeedBar();
        }
        setSpeedMode(recordModel.mSpeedMode);
    }

    @Override
    public void onStop() {
        super.onStop();
        IExpressionCore iExpressionCore = Axis.Companion.getService(IExpressionCore.class);
        // The service is used without a null check; when a game expression is active, the bar is
        // hidden on stop.
        if (iExpressionCore.isUsingGameExpression()) {
            hideSpeedBar();
        }
    }

    @Override
    public void onClipEnd() {
        // Re-applies the stored mode to the bar after each clip so the bar matches recordModel.
        setSpeedMode(recordModel.mSpeedMode);
    }

    @Override
    public String getKey() {
        // Lookups through manager.findComponent in these files use such key strings, for example
        // "RecordGameComponent".
        return "SpeedBarComponent";
    }
}
