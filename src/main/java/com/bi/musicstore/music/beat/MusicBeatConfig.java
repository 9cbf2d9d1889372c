package com.bi.musicstore.music.beat;

import androidx.annotation.Keep;

import com.bi.minivideo.main.camera.record.game.http.PcmInfo;

import java.util.List;

@Keep
public class MusicBeatConfig {
    public final List<BeatInfo> mBeatInfos;
    public final List<PcmInfo> mPcmInfos;

    public MusicBeatConfig(List<BeatInfo> beatInfos, List<PcmInfo> pcmInfos) {
        mBeatInfos = beatInfos;
        mPcmInfos = pcmInfos;
    }

    /**
     * The beat whose time is nearest to pts, if it is less than 40 ms away; null otherwise. The
     * beat list must be sorted by time ascending.
     */
    public BeatInfo findRhythmInfoBeat(long pts) {
        if (mBeatInfos == null || mBeatInfos.isEmpty()) {
            return null;
        }
        int left = 0, right = mBeatInfos.size() - 1;
        while (left + 1 < right) {
            int mid = left + (right - left) / 2;
            if (mBeatInfos.get(mid).getTime() < pts) {
                left = mid;
            } else {
                right = mid;
            }
        }
        BeatInfo best = null;
        for (BeatInfo candidate : new BeatInfo[]{mBeatInfos.get(right), mBeatInfos.get(left)}) {
            if (Math.abs(candidate.getTime() - pts) < 40 && (best == null || Math.abs(candidate.getTime() - pts) < Math.abs(best.getTime() - pts))) {
                best = candidate;
            }
        }
        return best;
    }

    // 二分查找时间与pts最接近的PcmInfo，差值需小于40
    public PcmInfo findRhythmInfoPcm(long pts) {
        PcmInfo ret = null;

        if (mPcmInfos == null || mPcmInfos.isEmpty())
            return ret;
        int left = 0, right = mPcmInfos.size() - 1;
        // The list must be sorted by time ascending. This narrows to neighbours left and right
        // around pts; with one element both stay 0. Example: times 0, 40, 80 and pts 50 give left
        // 1 and right 2.
        while (left + 1 < right) {
            int mid = left + (right - left) / 2;
            long midValue = mPcmInfos.get(mid).time;
            if (midValue < pts) {
                left = mid;
            } else {
                right = mid;
            }
        }
        ret = mPcmInfos.get(left);
        if (ret.time == pts) {
            return ret;
        } else {
            ret = mPcmInfos.get(right);
            // The right neighbour is checked first and wins when it is at least as close as the
            // left one. In the example, 40 is 10 away and is returned.
            if (Math.abs(ret.time - pts) < 40 && Math.abs(ret.time - pts) <= Math.abs(pts - mPcmInfos.get(left).time)) {
                return ret;
            } else if (Math.abs(pts - mPcmInfos.get(left).time) < 40) {
                ret = mPcmInfos.get(left);
                return ret;
            } else {
                return null;
            }
        }

    }


}
