// Stand-in for com.yy.hiidostatis.pref.HdStatisConfig (the Hiido statistics SDK, served by no public
// registry): the settings of an app key.
package com.yy.hiidostatis.pref;

import com.yy.hiidostatis.inner.AbstractConfig;

public class HdStatisConfig {
    public static AbstractConfig getConfig(String appKey) {
        return new AbstractConfig(appKey);
    }
}
