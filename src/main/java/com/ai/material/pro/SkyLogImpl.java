package com.ai.material.pro;

import com.yy.skymedia.SkyLog;

import app.log.Logger;

/**
 * Sends each SkyLog level to the Logger method of the same level, passing both strings through
 * unchanged.
 */
public class SkyLogImpl implements SkyLog.OnLogCallback {

    @Override
    public void onVerboseLog(String s, String s1) {
        Logger.verbose(s, s1);
    }

    @Override
    public void onDebugLog(String s, String s1) {
        Logger.debug(s, s1);
    }

    @Override
    public void onInfoLog(String s, String s1) {
        Logger.info(s, s1);
    }

    @Override
    public void onWarnLog(String s, String s1) {
        Logger.warn(s, s1);
    }

    @Override
    public void onErrorLog(String s, String s1) {
        Logger.error(s, s1);
    }
}
