// Stand-in for com.yy.hiidostatis.defs.StatisAPI (the Hiido statistics SDK, served by no public
// registry). The real channel uploads events to the Hiido host; no run may contact it, so this one
// writes each report to the app log (after init; reports before init are dropped).
package com.yy.hiidostatis.defs;

import android.content.Context;

import com.yy.hiidostatis.api.StatisContent;
import com.yy.hiidostatis.api.StatisOption;
import com.yy.hiidostatis.defs.obj.Property;

import app.log.Logger;

public class StatisAPI {
    private StatisOption option;

    public void init(Context context, StatisOption option) {
        this.option = option;
    }

    public void reportCustomContent(long time, String name, String content) {
        if (option != null) {
            Logger.info("StatisAPI", "report " + name + " " + content + " at " + time + " (" + option + ")");
        }
    }

    private void log(String what) {
        if (option != null) {
            Logger.info("StatisAPI", what + " (" + option + ")");
        }
    }

    public void reportDo(long uid) {
        log("do " + uid);
    }

    public void reportRun(long uid) {
        log("run " + uid);
    }

    public void reportSuccess(long uid, String actionId, String type, long duration, String parameter) {
        log("success " + uid + " " + actionId + " " + type + " " + parameter);
    }

    public void reportFailure(long uid, String actionId, String type, String failCode, String failMsg, String parameter) {
        log("failure " + uid + " " + actionId + " " + failCode + " " + failMsg);
    }

    public void reportTimesEvent(long uid, String eventId, String label, Property property) {
        log("event " + uid + " " + eventId + " " + label + " " + property);
    }

    public void reportStatisticContent(String act, StatisContent content, boolean basic, boolean flush) {
        log("content " + act + " " + content);
    }
}
