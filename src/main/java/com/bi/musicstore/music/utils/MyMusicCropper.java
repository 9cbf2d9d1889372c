/*
 * Crops an audio file to a time range by driving an AudioTranscoder that this class owns. Cancel
 * and listener calls go both to the MediaBase parent and to that transcoder, so both report to,
 * and stop for, the same caller.
 */
package com.bi.musicstore.music.utils;

import com.zalsaza.mediarecord.MediaBase;

import com.zalsaza.mediarecord.AudioTranscoder;
import com.zalsaza.mediarecord.MediaListener;

public class MyMusicCropper extends MediaBase {
    private AudioTranscoder audioTranscode = new AudioTranscoder();
    @Override
    public void cancel() {
        super.cancel();
        // Stops the transcoder as well, since the crop itself runs there rather than in the base
        // class.
        audioTranscode.cancel();
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void setMediaListener(MediaListener mediaListener) {
        super.setMediaListener(mediaListener);
        // Forwards the listener so that events from the transcoder reach the same listener the
        // base class holds.
        audioTranscode.setMediaListener(mediaListener);
    }

    /**
     * 裁剪音乐
     */
    public void startCrop(String sourceFilePath, final int startTime, final int endTime,
                          final String destPath) {
        // The range and both paths are applied before transcode() starts the crop.
        audioTranscode.setTimeRange(startTime, endTime);
        audioTranscode.setPath(sourceFilePath, destPath);
        audioTranscode.transcode();
    }
}
