// Stand-in for com.yy.hiidostatis.inner.AbstractConfig (the Hiido statistics SDK, served by no public
// registry): the settings of one statistics app key.
package com.yy.hiidostatis.inner;

public class AbstractConfig {
    private final String appKey;

    public AbstractConfig(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
