package com.bi.minivideo.main.camera.record.event;

/** Asks the capture button to pause recording (posted through Sly by the Lua capture panel). */
public class CallPauseRecordEvent implements tv.athena.core.sly.SlyMessage {
}
