/*
 * Bridges SkyLog's log callbacks to the app Logger. Each level is forwarded to the matching Logger
 * method with its tag and message unchanged.
 */
package com.ai.material.pro;

import com.yy.skymedia.SkyLog;

import app.log.Logger;

public class SkyLogImpl implements SkyLog.OnLogCallback {

    @Override
    public void onVerboseLog(String tag, String msg) {
        Logger.verbose(tag, msg);
    }

    @Override
    public void onDebugLog(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    @Override
    public void onInfoLog(String tag, String msg) {
        Logger.info(tag, msg);
    }

    @Override
    public void onWarnLog(String tag, String msg) {
        Logger.warn(tag, msg);
    }

    @Override
    public void onErrorLog(String tag, String msg) {
        Logger.error(tag, msg);
    }
}
