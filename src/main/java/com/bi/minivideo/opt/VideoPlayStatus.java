/*
 * Stores play statistics for one resource, keyed by resid, as an ObjectBox entity that is also
 * Serializable; resetData starts the running totals over.
 */
package com.bi.minivideo.opt;

import com.yy.mobile.util.TimeUtils;

import app.objectbox.store.IdentifiedEntity;

import io.objectbox.annotation.Entity;

import java.io.Serializable;

@Entity
public class VideoPlayStatus extends IdentifiedEntity implements Serializable {
    public long resid;
    public String modifyTime;//更新时间
    public long oncePlayTime;//一次播放时长
    public long totalPlayTime;//播放总时长
    public long recommendPlayTime;
    public long totalPlayCount;//播放总次数
    public long recommendPlayCount;

    /**
     * Starts a new counting period. It stamps modifyTime from TimeUtils.getBeijingTime, zeroes
     * both accumulated durations and sets both counts to 1, so the current play counts as the
     * first. resid and oncePlayTime are left as they were.
     */
    public void resetData(){
        this.modifyTime = TimeUtils.getBeijingTime();
        this.totalPlayTime = 0;
        this.recommendPlayTime = 0;
        this.totalPlayCount = 1;
        this.recommendPlayCount = 1;
    }

    @Override
    public String toString() {
        return "VideoPlayStatus{" +
                "resid=" + resid +
                ", modifyTime='" + modifyTime + '\'' +
                ", totalPlayTime=" + totalPlayTime +
                ", recommendPlayTime=" + recommendPlayTime +
                ", totalPlayCount=" + totalPlayCount +
                ", recommendPlayCount=" + recommendPlayCount +
                '}';
    }
}
