package com.bi.musicstore.music.utils;

import com.zalsaza.mediarecord.MediaBase;

import media.sdk.audio.transcode.AudioTranscoder;
import media.sdk.audio.transcode.MediaListener;

public class MyMusicCropper extends MediaBase {
    private AudioTranscoder audioTranscode = new AudioTranscoder();
    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * Hands the listener to both the base class and the transcoder, so cancel, release and crop
     * progress report to the same listener.
     */
    @Override
    public void setMediaListener(MediaListener mediaListener) {
        super.setMediaListener(mediaListener);
        audioTranscode.setMediaListener(mediaListener);
    }

    /**
     * 裁剪音乐
     */
    public void startCrop(String sourceFilePath, final float startTime, final float endTime,
                          final String destPath) {
        // Range and paths must be set before transcode() starts the crop.
        audioTranscode.setTimeRange(startTime, endTime);
        audioTranscode.setPath(sourceFilePath, destPath);
        audioTranscode.transcode();
    }
}
