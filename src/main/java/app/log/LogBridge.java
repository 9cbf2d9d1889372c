/*
 * Implements the media library's LogDelegate by passing each call to KLog: log and info both go to
 * KLog.i, debug to KLog.d and error to KLog.e.
 */
package app.log;

import lib.media.core.log.LogDelegate;

import tv.athena.klog.api.KLog;

public class LogBridge implements LogDelegate {

    @Override
    public void log(String tag, String msg) {
        KLog.i(tag, msg);
    }

    @Override
    public void debug(String tag, String msg) {
        KLog.d(tag, msg);
    }

    @Override
    public void error(String tag, String msg) {
        KLog.e(tag, msg);
    }

    @Override
    public void info(String tag, String msg) {
        KLog.i(tag, msg);
    }
}
