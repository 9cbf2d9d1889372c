package analytics

import com.ai.fly.base.wup.VF.MomentWrap

/**
 * Report values that describe a moment feed and a moment in statistics events.
 */
object MomentReportHelper {

    /** The name of a feed list: 1 popular, 2 category, 3 status, 4 a user's videos. */
    @JvmStatic
    fun listTypeName(type: Int): String = when (type) {
        1 -> "popular"
        2 -> "category"
        3 -> "status"
        4 -> "user"
        else -> "other"
    }

    @JvmStatic
    fun typeName(type: Int): String = listTypeName(type)

    @JvmStatic
    fun typeOf(type: Int): String = listTypeName(type)

    @JvmStatic
    fun sourceOf(type: Int): String = listTypeName(type)

    /**
     * What a moment shows: "ad" for an ad entry, "<material type>_<material id>" for a video made
     * from a template, "ugc" for any other video, "" for none.
     */
    @JvmStatic
    fun extraOf(moment: MomentWrap?): String {
        if (moment == null) return ""
        if (moment.iWrapType != 0) return "ad"
        val id = moment.sMaterialId
        if (id.isNullOrEmpty()) return "ugc"
        return (moment.sMaterialType ?: "") + "_" + id
    }

    @JvmStatic
    fun buildExtra(moment: MomentWrap?): String = extraOf(moment)

    @JvmStatic
    fun tagOf(moment: MomentWrap?): String = extraOf(moment)

    @JvmStatic
    fun toReportValue(moment: MomentWrap?): String = extraOf(moment)

    @JvmStatic
    fun getStatisticFromStr(moment: MomentWrap?): String = extraOf(moment)
}
