package com.bi.minivideo.main.camera.record.presenter.orangefilter;

import androidx.annotation.Keep;

/**
 * The JSON an effect sends back through the effect engine's event callback, e.g. {"id":1,...}:
 * id names the kind of event.
 */
@Keep
public class OFEventCallback {
    /** Event id of an effect reporting game data (score, state) to the app. */
    public static final int OFEventCallBack_OF_GAME_DATA = 1;

    public int id;
}
