/*
 * Routes messages from the SlyBridge dispatcher to RecordActivity's message handlers. messages()
 * declares the eight event classes the activity subscribes to. handlerMessage tests message.obj
 * against each class and calls the matching handler method. The activity is held through a
 * WeakReference, so the binder does not keep a destroyed activity in memory, and messages are
 * dropped once it has been collected.
 */
package com.bi.minivideo.main.camera.record;

import android.os.Message;

import com.bi.minivideo.main.camera.record.event.CameraOpenFailEvent;
import com.bi.minivideo.main.camera.record.event.SettingMenuShowEvent;
import com.bi.minivideo.main.camera.record.game.event.OnMusicReadyEvent;
import com.bi.minivideo.main.camera.record.game.event.OnShowGameListEvent;
import com.bi.minivideo.main.camera.record.recordhome.HideRecordHomeEvent;
import com.bi.minivideo.main.events.RecordDialogsShow_EventArgs;
import com.bi.minivideo.opt.DraftChangeEvent;

import app.video.main.camera.event.FinishRecordActivityEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class RecordActivity$$SlyBinder implements SlyBridge.IMessageHandler {
    private WeakReference<RecordActivity> target;
    private SlyBridge messageDispatcher;

    public RecordActivity$$SlyBinder(RecordActivity target, SlyBridge messageDispatcher){
        this.target = new WeakReference<>(target);
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public void handlerMessage(Message message) {
        // get() returns null after the activity has been garbage collected, and the message is
        // then ignored rather than delivered.
        RecordActivity targetTmp = target.get();
        if(targetTmp == null){
            return;
        }
        Object param_0 = message.obj;
        // The checks are independent ifs, not else-ifs, so an object that is an instance of
        // several listed types would reach each matching handler in this order.
        if(param_0 instanceof RecordDialogsShow_EventArgs){
            targetTmp.onRecordDialogsShow((RecordDialogsShow_EventArgs)param_0);
        }
        Object param_1 = message.obj;
        if(param_1 instanceof SettingMenuShowEvent){
            targetTmp.onSetingNewShowEvent((SettingMenuShowEvent)param_1);
        }
        Object param_2 = message.obj;
        if(param_2 instanceof DraftChangeEvent){
            targetTmp.onDBChange((DraftChangeEvent)param_2);
        }
        Object param_3 = message.obj;
        if(param_3 instanceof OnMusicReadyEvent){
            targetTmp.onAutoDownloadMusicReady((OnMusicReadyEvent)param_3);
        }
        Object param_4 = message.obj;
        if(param_4 instanceof OnShowGameListEvent){
            targetTmp.preloadFailShowGameList((OnShowGameListEvent)param_4);
        }
        Object param_5 = message.obj;
        if(param_5 instanceof HideRecordHomeEvent){
            targetTmp.onResetImmersiveStickyEvent((HideRecordHomeEvent)param_5);
        }
        Object param_6 = message.obj;
        if(param_6 instanceof FinishRecordActivityEvent){
            targetTmp.onFinishAcitivty((FinishRecordActivityEvent)param_6);
        }
        Object param_7 = message.obj;
        if(param_7 instanceof CameraOpenFailEvent){
            targetTmp.openCameraFail((CameraOpenFailEvent)param_7);
        }
    }

    @Override
    public ArrayList<SlyBridge.IMessage> messages() {
        ArrayList<SlyBridge.IMessage> list = new ArrayList<>();
        // The flag pairs line up with the annotations in RecordActivity. The two entries with
        // false, true belong to onRecordDialogsShow and onAutoDownloadMusicReady, the handlers
        // marked @MessageBinding(scheduler = 2). The true, false entries belong to handlers using
        // the plain @MessageBinding. This list and the instanceof chain above must be kept in step
        // when a handler is added.
        list.add(new SlyBridge.IMessage(RecordDialogsShow_EventArgs.class,false,true, 0L));
        list.add(new SlyBridge.IMessage(SettingMenuShowEvent.class,true,false, 0L));
        list.add(new SlyBridge.IMessage(DraftChangeEvent.class,true,false, 0L));
        list.add(new SlyBridge.IMessage(OnMusicReadyEvent.class,false,true, 0L));
        list.add(new SlyBridge.IMessage(OnShowGameListEvent.class,true,false, 0L));
        list.add(new SlyBridge.IMessage(HideRecordHomeEvent.class,true,false, 0L));
        list.add(new SlyBridge.IMessage(FinishRecordActivityEvent.class,true,false, 0L));
        list.add(new SlyBridge.IMessage(CameraOpenFailEvent.class,true,false, 0L));
        return list;
    }
}
