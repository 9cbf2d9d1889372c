// Stand-in for the maker's push SDK message record (com.yy.pushsvc.model.NotifyInfo), which no registry
// serves: one push message as the SDK's template manager shows it.
package com.yy.pushsvc.model;

public class NotifyInfo {
    public final long pushId;
    public final long msgid;
    public final String channel;
    public final String payload;

    public NotifyInfo(long pushId, long msgid, String channel, String payload) {
        this.pushId = pushId;
        this.msgid = msgid;
        this.channel = channel;
        this.payload = payload;
    }
}
