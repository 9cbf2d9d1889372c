/*
 * Turns call broadcasts into calls on a single listener: an outgoing call, ringing, off-hook or
 * idle.
 */
package com.ai.wallpaper.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class PhoneStateReceiver extends BroadcastReceiver {

    public interface CallStateListener {
        void onRinging();
        void onOffhook();
        void onOutgoingCall();
        void onIdle();
    }

    /**
     * Only one listener is held; setListener replaces the previous one, and while it is null,
     * broadcasts are ignored.
     */
    public CallStateListener listener;

    public void setListener(CallStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The state extra is compared with equals on the constants, so a missing extra matches no
        // branch. The outgoing-call action is tested first and wins whatever the state.
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        //去电
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
            if (listener != null) {
                listener.onOutgoingCall();
            }
        } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            // 来电状态
            if (listener != null) {
                listener.onRinging();
            }
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            // 接电&去电状态
            if (listener != null) {
                listener.onOffhook();
            }
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            // 空闲状态
            if (listener != null) {
                listener.onIdle();
            }
        }
    }
}
