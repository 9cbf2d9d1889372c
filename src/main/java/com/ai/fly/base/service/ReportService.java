package com.ai.fly.base.service;

import androidx.annotation.Keep;

import app.core.base.module.proto.type.PushReportType;

import h.b.z;

import java.util.List;

/**
 * ReportServiceImpl implements this and turns these arguments into request structs.
 * reportVideoBrowse emits -1 without any request when the id list is null or empty.
 */
@Keep
public interface ReportService {

    /**
     * [wup]上报事件
     */
    z<Integer> reportEvent(final String sType, final String sContent);

    /**
     * [mvui wup]上报推送状态
     */
    z<Integer> reportPushStatus(final long lMessageId, final int iPlatform, final PushReportType eType);

    /**
     * [mvui wup]批量浏览上报接口
     */
    z<Integer> reportVideoBrowse(final List<Long> lMomId);

    /**
     * [mvui wup]视频下载上报
     */
    z<Integer> reportVideoDownload(final long lMomId, final String sMaterialId, final String sMaterialType);

    /**
     * [mvui wup]上报片段播放时长
     */
    z<Integer> reportVideoPlay(final int iDuration, final long lMomId, final String sMaterialId, final String sMaterialType);

    /**
     * [mvui wup]分享素材
     */
    z<Integer> reportVideoShare(final long lMomId, final String sMaterialId, final String sMaterialType, final String sChannel);
}
