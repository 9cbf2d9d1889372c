// Stand-in for com.yy.hiidostatis.defs.StatisAPI (the Hiido statistics SDK, served by no public
// registry). The real channel uploads events to the Hiido host; no run may contact it, so this one
// writes each custom report to the app log (after init; reports before init are dropped).
package com.yy.hiidostatis.defs;

import android.content.Context;

import com.yy.hiidostatis.api.StatisOption;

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
}
