// Stand-in for the maker's push SDK log hook (com.yy.pushsvc.core.log.ILogHandler), which no registry
// serves: receives the SDK's log lines.
package com.yy.pushsvc.core.log;

public interface ILogHandler {
    void log(String msg);
}
