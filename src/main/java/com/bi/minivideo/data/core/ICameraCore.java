package com.bi.minivideo.data.core;

import com.bi.minivideo.data.bean.VideoInfo;

import app.model.ZalsaZaMediaInfo;

/**
 * The camera/local-media service (found through Axis): reads a media file's info, takes the
 * cover snapshots of a picked video and transcodes a video for publishing.
 */
public interface ICameraCore {

    /** Stream info of the media file at path, or null when it can't be read. */
    ZalsaZaMediaInfo getZalsaZaMediaInfo(String path);

    /** Takes snapshot frames of the video in videoInfo (duration in seconds) at most maxWidth x maxHeight. */
    void captureMultiSnapshotOfImageVideo(VideoInfo videoInfo, int duration, int maxWidth, int maxHeight);

    /** Transcodes inputPath into outputPath; 0 for a size, bit rate, profile or time keeps the source's. */
    void transcodeVideo(String inputPath, String outputPath, int width, int height, int bitRate, int profileLevel,
                        double startNs, double endNs, float effectsSpeed);
}
