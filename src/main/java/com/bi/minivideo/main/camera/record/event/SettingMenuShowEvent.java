package com.bi.minivideo.main.camera.record.event;

import tv.athena.core.sly.SlyMessage;

/** The record settings menu was opened from the top bar. */
public class SettingMenuShowEvent implements SlyMessage {
}
