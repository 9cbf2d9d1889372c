// Stand-in for com.yy.hiidostatis.api.StatisOption (the Hiido statistics SDK, served by no public
// registry): the identity an analytics channel reports under. Only the setters the code calls.
package com.yy.hiidostatis.api;

public class StatisOption {
    private String appkey;
    private String appId;
    private String from;
    private String ver;

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    @Override
    public String toString() {
        return "appkey=" + appkey + " appId=" + appId + " from=" + from + " ver=" + ver;
    }
}
