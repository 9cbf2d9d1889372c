/*
 * Fills VideoPreviewActivity.videoId from the "videoId" intent extra when ARouter injection runs,
 * keeping the current value if that extra is absent. It also looks up the serialization service.
 */
package com.ai.fly.video.preview

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `VideoPreviewActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(
            SerializationService::class.java
        )
        val substitute = target as VideoPreviewActivity
        substitute.videoId = substitute.intent.getLongExtra("videoId", substitute.videoId)
    }
}
