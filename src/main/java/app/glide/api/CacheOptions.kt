package app.glide.api

import com.bumptech.glide.load.engine.DiskCacheStrategy

/**
 * Glide缓存选项 (默认)
 */
class CacheOptions(

    /** 是否启用离线缓存 */
    val enabled: Boolean = false,

    /**
     * 缓存配置
     *
     * [DiskCacheStrategy.NONE]: 不进行本地缓存
     * [DiskCacheStrategy.RESOURCE]: 只缓存最终的图片，即缓存的为降低分辨率或变换后的图
     * [DiskCacheStrategy.AUTOMATIC]: 智能决策，如果是网络图源，仅缓存远程资源原始数据，如果是本地图片，仅仅缓存最终的图片。
     * [DiskCacheStrategy.ALL]: 既能缓存原始图，也能缓存多种规格的图
     */
    val diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.DATA

)
