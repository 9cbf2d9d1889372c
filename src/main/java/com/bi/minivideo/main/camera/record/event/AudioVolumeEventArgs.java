package com.bi.minivideo.main.camera.record.event;

import tv.athena.core.sly.SlyMessage;

/** The microphone level during recording, reposted from the recorder. */
public class AudioVolumeEventArgs implements SlyMessage {
    public int avgAmplitude;
    public int maxAmplitude;
}
