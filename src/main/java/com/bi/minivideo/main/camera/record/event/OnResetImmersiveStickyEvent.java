package com.bi.minivideo.main.camera.record.event;

import tv.athena.core.sly.SlyMessage;

/** The record screen's progress UI was redrawn after a clip (VideoPreviewInRecord); full-screen mode may be set again. */
public class OnResetImmersiveStickyEvent implements SlyMessage {
}
