/*
 * Receives effect event JSON from the media layer and forwards it to one registered listener along
 * with the current effect ID. The string is logged first. It is then parsed only to read its id,
 * and the listener gets the raw string. Empty strings and parses that yield null are dropped.
 */
package com.bi.minivideo.main.camera.record.presenter.orangefilter;

import androidx.annotation.Keep;

import com.yy.mobile.util.log.MLog;

import app.core.util.GsonProvider;
import app.media.config.EventListener;
import com.yy.mobile.util.StringUtils;

/**
 * OrangeFilter 特效相关回调
 */
@Keep
public class OFEventCallBackManager implements EventListener {

    private static final String TAG = "OFEventCallBackManager";

    public int effectID = -1;

    public void setEffectID(int effectID) {
        this.effectID = effectID;
    }

    @Override
    public void onEvent(String eventInfo) {
        MLog.debug(TAG, "onEvent :" + eventInfo);
        if (StringUtils.isNullOrEmpty(eventInfo)) {
            return;
        }
        OFEventCallback data = GsonProvider.fromJson(eventInfo, OFEventCallback.class);
        if (data == null) {
            return;
        }
        // effectID starts at -1, so events are dropped until setEffectID supplies a positive
        // value.
        if (mListener != null && effectID > 0) {
            mListener.onEffectEvent(this.effectID, data.id, eventInfo);
        }
    }

    public EffectEventListener mListener;

    public void setListener(EffectEventListener listener) {
        mListener = listener;
    }

    public interface EffectEventListener {
        void onEffectEvent(int effectId, int eventId, String eventInfo);
    }


}
