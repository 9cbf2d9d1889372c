/*
 * Declares the reporting calls the app makes: a generic typed event, plus push status and video
 * browse, download, play and share reports, each returning the server's integer reply as an
 * Observable. ReportServiceImpl implements them over WUP; there a null or empty browse list yields
 * -1 with no request sent.
 */
package com.ai.fly.base.service;

import androidx.annotation.Keep;

import app.core.base.module.proto.type.PushReportType;

import io.reactivex.Observable;

import java.util.List;

@Keep
public interface ReportService {

    /**
     * [wup]上报事件
     */
    Observable<Integer> reportEvent(final String sType, final String sContent);

    /**
     * [mvui wup]上报推送状态
     */
    Observable<Integer> reportPushStatus(final long lMessageId, final int iPlatform, final PushReportType eType);

    /**
     * [mvui wup]批量浏览上报接口
     */
    Observable<Integer> reportVideoBrowse(final List<Long> lMomId);

    /**
     * [mvui wup]视频下载上报
     */
    Observable<Integer> reportVideoDownload(final long lMomId, final String sMaterialId, final String sMaterialType);

    /**
     * [mvui wup]上报片段播放时长
     */
    Observable<Integer> reportVideoPlay(final int iDuration, final long lMomId, final String sMaterialId, final String sMaterialType);

    /**
     * [mvui wup]分享素材
     */
    Observable<Integer> reportVideoShare(final long lMomId, final String sMaterialId, final String sMaterialType, final String sChannel);
}
