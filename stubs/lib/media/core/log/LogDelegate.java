// Stand-in for lib.media.core.log.LogDelegate, the media SDK's hook through which the SDK hands its
// log lines to the host app (the SDK is not served). Called members only.
package lib.media.core.log;

public interface LogDelegate {
    void log(String tag, String msg);

    void debug(String tag, String msg);

    void error(String tag, String msg);

    void info(String tag, String msg);
}
