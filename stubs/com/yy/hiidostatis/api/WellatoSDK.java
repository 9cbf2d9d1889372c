// Stand-in for com.yy.hiidostatis.api.WellatoSDK (the Hiido statistics SDK, served by no public
// registry): the SDK entry that hands out separate statistics channels. Only the members the
// code calls.
package com.yy.hiidostatis.api;

import com.yy.hiidostatis.defs.StatisAPI;

public final class WellatoSDK {
    private static final WellatoSDK INSTANCE = new WellatoSDK();

    public static WellatoSDK instance() {
        return INSTANCE;
    }

    public StatisAPI createNewStatisApi() {
        return new StatisAPI();
    }
}
