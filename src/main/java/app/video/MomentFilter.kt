/*
 * Deduplicates a feed of MomentWrap items by wrap type: 0 is a video keyed by lMomId, 1 an
 * official ad keyed by adKey, and 2 a platform ad keyed by the hash code string of tPlatAd.
 * dedupeMoments places local items ahead of the previously loaded list, dropping local items whose
 * keys appear in the cached sets. indexOfMoment finds a moment by id. The object holds no state,
 * and the remain sets passed in are only read.
 */
package app.video

import app.log.Logger2
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.base.wup.VF.OperAdInfo

object MomentFilter {

    /**
     * 去重的规则如下：
     * 视频：如果和上次刷新缓存的id重复，那么就去掉该条视频
     * 官方广告：如果和上次刷新缓存的广告重复，那么就去们掉该广告
     * 平台广告：如果和上次刷新缓存的广告重复，那么就去们掉该广告
     * @param isRefresh 是否是刷新新的数据
     * @param lastLoadData 上次加载已存在本地的数据
     * @param localData 待过滤的数据
     * @param lastRemainId 上次缓存的剩余可用视频ID
     * @param lastRemainAds 上次缓存的剩余可用广告数据
     * @return 返回去重的数据
     */
    fun dedupeMoments(
        isRefresh: Boolean,
        lastLoadData: List<MomentWrap>?,
        localData: List<MomentWrap>?,
        lastRemainId: MutableSet<Long>,
        lastRemainAds: MutableSet<String>,
    ): List<MomentWrap> {

        //重复的视频ID
        val mixVideo = mutableSetOf<Long>()
        //重复的广告数据
        val mixAds = mutableSetOf<String>()
        val spareVideo = mutableSetOf<Long>()
        val filterData = mutableListOf<MomentWrap>()

        // On a refresh localData is ignored and the result holds only the deduplicated
        // lastLoadData. Otherwise, take lastRemainId {5}, lastLoadData videos [5, 7, 7] and
        // localData videos [5, 9]: mixVideo becomes {5}, localData filters to [9], and the final
        // list is [9, 5, 7].
        if (!isRefresh) { //非重置并加载数据
            //1. 找出重复数据：lastLoadData 中与上次缓存重复的视频ID 或 广告
            lastLoadData?.forEach {
                if (it.iWrapType == 0) {//视频
                    if (lastRemainId.contains(it.lMomId))
                        mixVideo.add(it.lMomId)
                } else if (it.iWrapType == 1) {//官方广告
                    if (it.tOperAd != null && lastRemainAds.contains(it.tOperAd.adKey())) {
                        mixAds.add(it.tOperAd.adKey())
                    }
                } else if (it.iWrapType == 2) {//平台广告
                    if (it.tPlatAd != null && lastRemainAds.contains(it.tPlatAd.hashCode().toString())) {
                        mixAds.add(it.tPlatAd.hashCode().toString())
                    }
                }
            }

            if (mixVideo.size > 0 || mixAds.size > 0)
                Logger2.log(
                    "BaseFragmentStateAdapter",
                    "重复数据去重,mixVideo:" + mixVideo.size + ",mixAds:" + mixAds.size
                )

            //2. 从 localData 中过滤掉重复数据
            localData?.forEach {
                if (it.iWrapType == 0) {//视频
                    if (!mixVideo.contains(it.lMomId))
                        filterData.add(it)
                } else if (it.iWrapType == 1) {//官方广告
                    // Official or platform ad wrappers with a null payload are dropped, while
                    // unknown wrap types pass through unchanged.
                    if (it.tOperAd != null && !mixAds.contains(it.tOperAd.adKey()))
                        filterData.add(it)
                } else if (it.iWrapType == 2) {//平台广告
                    if (it.tPlatAd != null && !mixAds.contains((it.tPlatAd.hashCode().toString()))) {
                        filterData.add(it)
                    }
                } else {
                    //其他不做处理
                    filterData.add(it)
                }
            }
        }

        /**
         * 3. 清空标记集合
         */
        mixVideo.clear()
        mixAds.clear()
        spareVideo.clear()

        //追加 lastLoadData 中不重复的视频和广告
        lastLoadData?.forEach {
            if (it.iWrapType == 0) {//视频
                if (!mixVideo.contains(it.lMomId)) {
                    filterData.add(it)
                    mixVideo.add(it.lMomId)
                }
            } else if (it.iWrapType == 1) {//官方广告
                if (it.tOperAd != null && !mixAds.contains(it.tOperAd.adKey())) {
                    filterData.add(it)
                    mixAds.add(it.tOperAd.adKey())
                }
            } else if (it.iWrapType == 2) {//平台广告
                if (it.tPlatAd != null && !mixAds.contains((it.tPlatAd.hashCode().toString()))) {
                    filterData.add(it)
                    mixAds.add((it.tPlatAd.hashCode().toString()))
                }
            }
        }

        return filterData

    }

    /**
     * Identity of an official ad, e.g. iType 3 and lTimestamp 1700 give "3-1700".
     */
    fun OperAdInfo.adKey(): String = "${iType}-${lTimestamp}"

    /**
     * 查找moment的index
     */
    fun indexOfMoment(
        data: List<MomentWrap>?,
        momId: Long
    ): Int {
        // Linear scan that returns the first position whose lMomId matches, whatever its wrap
        // type; returns -1 for null, empty or no match.
        if (data.isNullOrEmpty()) return -1
        data.forEachIndexed { index, momentWrap ->
            if (momId == momentWrap.lMomId) {
                return index
            }
        }
        return -1
    }
}
