/*
 * Routing contract made of two groups of string constants, key names and page paths, plus methods
 * that set up the router with a Context, test whether a URL is a router scheme, and navigate by
 * string or URI. All of the types are marked @Keep so that code shrinking leaves them in place.
 */
package mt.service.router

import android.content.Context
import androidx.annotation.Keep
import java.net.URI

@Keep
interface IRouterService {

    /**
     * Constant names carry a type prefix, but the key strings don't always match the names; for
     * example, STRING_BIID is "bi_id" and STRING_TAB_TYPE is "tabtype".
     */
    @Keep
    interface Keys {
        companion object {
            const val STRING_TYPE = "type"
            const val STRING_TITLE = "title"
            const val STRING_TIPS = "tips"
            const val STRING_URL = "url"
            const val STRING_BID = "bid"
            const val STRING_VIDEOURL = "videourl"
            const val INT_FROM = "from"
            const val STRING_BIID = "bi_id"
            const val INT_POSITION = "position"
            const val STRING_TAB_TYPE = "tabtype"
            const val PARCELABLE_EXTEND = "parcelableExtend"
            const val LONG_PUSHID = "pushId"
        }
    }

    /**
     * Every path is two segments starting with a slash, in the form "/group/name"; the names and
     * spellings differ from their constants.
     */
    @Keep
    interface PagePath {
        companion object {

            const val MainActivity = "/main/mainActivity"


            const val WebviewPath = "/web/interweb"

            const val ExWebviewPath = "/web/exweb"

            const val SettingPath = "/app/settingpath"

            const val SharePath = "/share/sharepath"

            const val PuzzlePreviewActivity = "/puzzle/puzzlePreviewActivity"

            const val MaterialTab = "/templatelist/tab"

            const val MaterialListPath = "/app/clist"

            const val MaterialEditPath = "/templatelist/domake"

            const val SubscriotionGuide = "/billing/subcriptionGuide"

            const val Subscription = "/billing/subcription"

            const val ThemeTemplate = "/themetemplate/template"
        }
    }

    fun init(context: Context)

    fun isRouterScheme(context: Context, url: String): Boolean

    /**
     * jump takes either a nullable String or a java.net.URI; navigation takes a Context and a
     * non-null string.
     */
    fun jump(url: String?)

    fun jump(uri: URI)

    fun navigation(context: Context, uriStr: String)


}
