package com.yy.skymedia;

/** Host activity lifecycle events a player view reacts to. */
public interface SkyAppStateListener {
    void onPause();

    void onResume();

    void onDestroy();
}
