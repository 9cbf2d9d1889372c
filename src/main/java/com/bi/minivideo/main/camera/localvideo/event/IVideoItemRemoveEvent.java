package com.bi.minivideo.main.camera.localvideo.event;

import com.bi.minivideo.main.camera.localvideo.multiclip.LocalInfo;

import java.util.List;

import tv.athena.core.sly.SlyMessage;

/**
 * Posted when the user removes a picked item from the selected strip: info is the removed item,
 * list the items still selected (may be null). The album lists use it to unselect the item.
 */
public final class IVideoItemRemoveEvent implements SlyMessage {

    private final LocalInfo info;
    private final List<LocalInfo> list;

    public IVideoItemRemoveEvent(LocalInfo info, List<LocalInfo> list) {
        this.info = info;
        this.list = list;
    }

    public LocalInfo getInfo() {
        return info;
    }

    public List<LocalInfo> getList() {
        return list;
    }
}
