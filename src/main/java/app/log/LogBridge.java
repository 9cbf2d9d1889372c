package app.log;

import lib.media.core.log.LogDelegate;

import sdk.core.log.api.LogFacade;

/**
 * Forwards each LogDelegate call unchanged, tag and message, to the LogFacade method of the same
 * level.
 */
public class LogBridge implements LogDelegate {

    @Override
    public void log(String tag, String msg) {
        LogFacade.log(tag, msg);
    }

    @Override
    public void debug(String tag, String msg) {
        LogFacade.d(tag, msg);
    }

    @Override
    public void error(String tag, String msg) {
        LogFacade.e(tag, msg);
    }

    @Override
    public void info(String tag, String msg) {
        LogFacade.i(tag, msg);
    }
}
