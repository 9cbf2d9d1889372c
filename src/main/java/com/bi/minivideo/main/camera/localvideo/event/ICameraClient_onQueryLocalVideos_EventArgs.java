package com.bi.minivideo.main.camera.localvideo.event;

import com.bi.minivideo.camera.LocalMediaInfo;

import java.util.List;

import tv.athena.core.sly.SlyMessage;

/**
 * One page of the local-video scan: the videos found (may be null) and whether the scan is over.
 */
public final class ICameraClient_onQueryLocalVideos_EventArgs implements SlyMessage {

    private final List<LocalMediaInfo> localMediaInfos;
    private final boolean isEnd;

    public ICameraClient_onQueryLocalVideos_EventArgs(List<LocalMediaInfo> localMediaInfos, boolean isEnd) {
        this.localMediaInfos = localMediaInfos;
        this.isEnd = isEnd;
    }

    public List<LocalMediaInfo> getLocalMediaInfos() {
        return localMediaInfos;
    }

    public boolean getIsEnd() {
        return isEnd;
    }
}
