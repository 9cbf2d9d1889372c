package com.bi.minivideo.main.camera.record.recordhome;

import tv.athena.core.sly.SlyMessage;

/** The record home panel was hidden; the record screen goes back to immersive mode. */
public class HideRecordHomeEvent implements SlyMessage {
}
