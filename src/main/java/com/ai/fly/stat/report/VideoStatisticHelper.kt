package com.ai.fly.stat.report

import com.ai.fly.base.wup.VF.MomentWrap

/**
 * The "v3" value of the video statistics events: which kind of release the moment is — its
 * material type (e.g. "gif", "pic") when it was made from a template, else "local" for a video
 * on this device (iType -1) or "type<iType>" — and "" without a moment.
 */
object VideoStatisticHelper {

    @JvmStatic
    fun getStatisticFromStr(moment: MomentWrap?): String {
        moment ?: return ""
        return when {
            !moment.sMaterialType.isNullOrEmpty() -> moment.sMaterialType
            moment.iType == -1 -> "local"
            else -> "type${moment.iType}"
        }
    }
}
