package com.bi.basesdk.util.downloadspeed;

import android.os.Message;

import com.bi.basesdk.netmonitor.NetWorkEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

/** Message binder of DownloadSpeedMonitor's @MessageBinding method (network changes). */
public class DownloadSpeedMonitor$$SlyBinder implements SlyBridge.IMessageHandler {

    private final WeakReference<DownloadSpeedMonitor> target;

    public DownloadSpeedMonitor$$SlyBinder(DownloadSpeedMonitor target, SlyBridge messageDispatcher) {
        this.target = new WeakReference<>(target);
    }

    @Override
    public void handlerMessage(Message msg) {
        DownloadSpeedMonitor t = target.get();
        if (t != null && msg.obj instanceof NetWorkEvent) {
            t.onNetworkChanged((NetWorkEvent) msg.obj);
        }
    }

    @Override
    public ArrayList<SlyBridge.IMessage> messages() {
        ArrayList<SlyBridge.IMessage> list = new ArrayList<>();
        list.add(new SlyBridge.IMessage(NetWorkEvent.class, true, false, 0L));
        return list;
    }
}
