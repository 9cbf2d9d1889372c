package com.bi.minivideo.main.camera.record.event;

import tv.athena.core.sly.SlyMessage;

/** Recording of a segment has started. */
public class OnRecordStartEvent implements SlyMessage {
}
