/*
 * Delivers two sticker messages to ExpressionViewDelegate, which subscribes itself through Sly in
 * its constructor and unsubscribes in release. An unpacked-sticker message goes to
 * onStickerUnpacked, which clears the core's processing flag and puts the sticker's effect on the
 * preview. A cancel message goes to onStickerCancelled, which applies an empty path for its type.
 */
package com.bi.minivideo.main.camera.record.delegate;

import android.os.Message;

import com.bi.minivideo.main.events.IExpressionClient_cancelFaceSticker_EventArgs;
import com.bi.minivideo.main.events.IExpressionClient_decompressFaceStickerFileSuccess_EventArgs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

/**
 * Routes Sly messages to the record screen's expression delegate by their argument type.
 */
public class ExpressionViewDelegate$$SlyBinder implements SlyBridge.IMessageHandler {
    private WeakReference<ExpressionViewDelegate> target;
    private SlyBridge messageDispatcher;

    public ExpressionViewDelegate$$SlyBinder(ExpressionViewDelegate target, SlyBridge messageDispatcher) {
        this.target = new WeakReference<>(target);
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public void handlerMessage(Message msg) {
        ExpressionViewDelegate host = this.target.get();
        // If the delegate has been collected, both checks are skipped and the message is dropped
        // without notice.
        if (host != null) {
            if (msg.obj instanceof IExpressionClient_decompressFaceStickerFileSuccess_EventArgs) {
                host.onStickerUnpacked((IExpressionClient_decompressFaceStickerFileSuccess_EventArgs) msg.obj);
            }
            if (msg.obj instanceof IExpressionClient_cancelFaceSticker_EventArgs) {
                host.onStickerCancelled((IExpressionClient_cancelFaceSticker_EventArgs) msg.obj);
            }
        }
    }

    @Override
    public ArrayList<SlyBridge.IMessage> messages() {
        ArrayList<SlyBridge.IMessage> messages = new ArrayList<>();
        // ExpressionComponent's binder also declares the unpack type, so when both are subscribed,
        // one such message can be handled by the delegate and by a sticker tab.
        messages.add(new SlyBridge.IMessage(IExpressionClient_decompressFaceStickerFileSuccess_EventArgs.class, true, false, 0L));
        messages.add(new SlyBridge.IMessage(IExpressionClient_cancelFaceSticker_EventArgs.class, true, false, 0L));
        return messages;
    }
}
