/*
 * Provides a video view that keeps StandardVodView's behaviour but inflates the pay module's
 * pay_vod_layout. Each shorter constructor passes null or 0 down to the three-argument one.
 */
package com.ai.fly.pay.inapp.banner

import android.content.Context
import android.util.AttributeSet
import com.ai.fly.pay.R
import com.dralavo.vod.ui.StandardVodView

class BannerVideoView : StandardVodView {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0)
    constructor(context: Context, attr: AttributeSet?, defA: Int) : super(context, attr, defA)

    override fun getLayoutId(): Int {
        return R.layout.pay_vod_layout
    }
}
