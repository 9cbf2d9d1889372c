/*
 * Records the size and duration of each finished download and turns their sums into an average
 * speed in KB/s. That speed selects a concurrency limit of 1, 6 or the configurable default.
 * Samples are written and read under mLock. Once at least six samples exist and the selected limit
 * differs from the current one, the new limit is pushed to DownloadMgr. clearSpeedData resets the
 * limit to the default.
 */
package com.yy.mobile.http.download

import com.yy.mobile.util.log.MLog


import tv.athena.klog.api.KLog

/**
 * @description 下载速度管理
根据最近下载记录的平均速度调整最大并发数：
当平均速度>1024KB/s时，并发数为6
当平均速度<64KB/s时，并发数为1
其余情况使用默认并发数
 **/
object HttpDownloadSpeedMonitor {


    private const val TAG = "Download-Speed"
    private var sDefaultTaskCount = 3
    private const val KEEP_COUNT = 10

    private val downloadTimeList = FixedSizeList<Long>(KEEP_COUNT)
    private val downloadBytesSizeList = FixedSizeList<Long>(KEEP_COUNT)

    private val mLock = Any()

    /**
     * -1 means no speed-based limit has been chosen yet, so getMaxDownloadCount falls back to
     * sDefaultTaskCount.
     */
    private var mCurMaxDownloadTaskCount: Int = -1


    /**
     * Sums every kept size and time, then divides kilobytes by seconds, reading the times as
     * nanoseconds. Example: 2,097,152 bytes over 1,000,000,000 ns gives 2048 KB / 1 s = 2048 KB/s.
     * It is only called while mLock is held.
     */
    private fun calcDownloadSpeedKbs(): Float {
        var summaryBytes = 0L
        downloadBytesSizeList.iterator().run {
            while (hasNext()) {
                summaryBytes += next()
            }
        }
        var summaryTime = 0L
        downloadTimeList.iterator().run {
            while (hasNext()) {
                summaryTime += next()
            }
        }

        // 总耗时为0时速度记为0
        return if (summaryTime == 0L) {
            0F
        } else {
            val summarySpeed = (summaryBytes shr 10) / (summaryTime / 1000000000F)
            KLog.i(TAG, "CalcDownloadSppeed = $summarySpeed mbitrateEstimate")
            return summarySpeed
        }
    }

    /**
     * Both bounds are exclusive, so exactly 1024 or 64 KB/s gives the default. For example, 500
     * KB/s gives sDefaultTaskCount, which is 3 unless changed.
     */
    private fun calcMaxDownloadCount(downSpeed: Float): Int {
        return if (downSpeed > MAX_DOWNLOAD_SPEED) {
            MAX_DOWNLOAD_COUNT
        } else if (downSpeed < MIN_DOWNLOAD_SPEED) {
            MIN_DOWNLOAD_COUNT
        } else {
            sDefaultTaskCount
        }
    }

    fun addDownloadInfo(downTotalSize: Long, downTotalTime: Long) {
        var spped: Float
        synchronized(mLock) {
            downloadBytesSizeList.run {
                add(downTotalSize)
            }
            downloadTimeList.run {
                add(downTotalTime)
            }
            spped = calcDownloadSpeedKbs()
        }
        val maxDownloadCount: Int = calcMaxDownloadCount(spped)

        MLog.debug(TAG, "Download Finish! Cur Http Download Speed %s KB", calcSpeed(downTotalSize, downTotalTime))
        MLog.info(TAG, "Download Finish! Total Download Speed %s KB", spped)

        // The limit is only adjusted once at least MAX_DOWNLOAD_COUNT (6) samples are kept, and
        // DownloadMgr is only called when the count actually changes.
        if (downloadBytesSizeList.size >= MAX_DOWNLOAD_COUNT && maxDownloadCount != mCurMaxDownloadTaskCount){
            MLog.info(TAG, "Max Download Count Changed! Speed %s KB Count: %s ", spped, calcMaxDownloadCount(spped))
            mCurMaxDownloadTaskCount = maxDownloadCount
            DownloadMgr.setMaxDownloadingCount(getMaxDownloadCount())
        }
    }


    fun clearSpeedData() {
        synchronized(mLock){
            downloadTimeList.clear()
            downloadBytesSizeList.clear()
        }
        mCurMaxDownloadTaskCount = -1
        MLog.info(TAG, "Clean Download Info")
    }

    fun getMaxDownloadCount() : Int = if (mCurMaxDownloadTaskCount < MIN_DOWNLOAD_COUNT) sDefaultTaskCount else mCurMaxDownloadTaskCount

    // 单位 KB/s
    private fun calcSpeed(downTotalSize: Long, downTotalTime: Long): Float = (downTotalSize shr 10) / (downTotalTime / 1000000000F)


    fun setMaxDefaultDownloadCount(count : Int) {
        // Values outside 1..KEEP_COUNT (10) are ignored without notice. A new default takes effect
        // on the next speed calculation or getMaxDownloadCount call.
        if (count in MIN_DOWNLOAD_COUNT..KEEP_COUNT){
            sDefaultTaskCount = count
        }
    }

    private const val MAX_DOWNLOAD_COUNT = 6
    private const val MIN_DOWNLOAD_COUNT = 1

    private const val MAX_DOWNLOAD_SPEED = 1024 // KB

    private const val MIN_DOWNLOAD_SPEED = 64 // KB
}
