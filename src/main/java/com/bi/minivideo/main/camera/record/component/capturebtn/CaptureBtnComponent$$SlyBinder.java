/*
 * Routes Sly messages to CaptureBtnComponent by argument type: a CallPauseRecordEvent goes to
 * onCallPauseRecordEvent and a CallStartRecordEvent goes to onCallStartRecordEvent. messages()
 * declares the same two types, and because the component is held weakly, messages are dropped once
 * it has been collected.
 */
package com.bi.minivideo.main.camera.record.component.capturebtn;

import android.os.Message;

import com.bi.minivideo.main.camera.record.event.CallPauseRecordEvent;
import com.bi.minivideo.main.camera.record.event.CallStartRecordEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class CaptureBtnComponent$$SlyBinder implements SlyBridge.IMessageHandler {
  /**
   * Held weakly so the dispatcher does not keep a destroyed component alive.
   */
  private WeakReference<CaptureBtnComponent> target;

  private SlyBridge messageDispatcher;

  public CaptureBtnComponent$$SlyBinder(CaptureBtnComponent target, SlyBridge messageDispatcher) {
    this.target = new WeakReference<CaptureBtnComponent>(target);
    this.messageDispatcher = messageDispatcher;
  }

  @Override
  public void handlerMessage(Message msg) {
    CaptureBtnComponent target = this.target.get();
    // Returns before any type check, so no handler runs once the component is gone.
    if(target == null) return ;
    if(msg.obj instanceof CallPauseRecordEvent) {
        target.onCallPauseRecordEvent((CallPauseRecordEvent)msg.obj);
    }
    // This is not an else branch. Each check runs on its own, so an object that was an instance of
    // both types would reach both methods.
    if(msg.obj instanceof CallStartRecordEvent) {
        target.onCallStartRecordEvent((CallStartRecordEvent)msg.obj);
    }
  }

  @Override
  public ArrayList<SlyBridge.IMessage> messages() {
    ArrayList<SlyBridge.IMessage> msgs=new ArrayList<SlyBridge.IMessage>();
    msgs.add(new SlyBridge.IMessage(CallPauseRecordEvent.class, true, false, 0));
    msgs.add(new SlyBridge.IMessage(CallStartRecordEvent.class, true, false, 0));
    return msgs;
  }
}
