/*
 * Passes each VideoRecordEventResult posted through Sly to RecordProcessComponent.onMergeVideo,
 * and holds the component weakly.
 */
package com.bi.minivideo.main.camera.record.component.recordprocess;

import android.os.Message;

import com.bi.minivideo.main.camera.record.event.VideoRecordEventResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

/** Message binder of RecordProcessComponent's @MessageBinding methods (the merge result of the segments). */
public class RecordProcessComponent$$SlyBinder implements SlyBridge.IMessageHandler {

    private WeakReference<RecordProcessComponent> target;
    private SlyBridge messageDispatcher;

    public RecordProcessComponent$$SlyBinder(RecordProcessComponent target, SlyBridge messageDispatcher) {
        this.target = new WeakReference<>(target);
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public void handlerMessage(Message msg) {
        RecordProcessComponent t = target.get();
        if (t == null) {
            return;
        }
        Object obj = msg.obj;
        // Progress, success and error results all take this path. The binder does not look at the
        // state or at isPreview, so telling them apart through isSuccess, isError or isPreview is
        // left to onMergeVideo.
        if (obj instanceof VideoRecordEventResult) {
            t.onMergeVideo((VideoRecordEventResult) obj);
        }
    }

    @Override
    public ArrayList<SlyBridge.IMessage> messages() {
        ArrayList<SlyBridge.IMessage> list = new ArrayList<SlyBridge.IMessage>();
        // The single declared type has to stay in step with the instanceof check above.
        list.add(new SlyBridge.IMessage(VideoRecordEventResult.class, true, false, 0L));
        return list;
    }
}
