package com.bi.minivideo.main.camera.record.event;

/** Asks the capture button to start recording (posted through Sly by the Lua capture panel). */
public class CallStartRecordEvent implements tv.athena.core.sly.SlyMessage {
}
