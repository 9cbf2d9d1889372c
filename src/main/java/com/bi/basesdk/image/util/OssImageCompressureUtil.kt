/*
 * Builds image URLs for display. resizeResource picks a target width from the screen width and
 * hands it to ImageResourceParser. compressUrl appends an x-oss-process query to http URLs so the
 * server returns a resized or recompressed image. Quality and scale for each position come from
 * ImageLevel's companion constants; only avatarSize is read from the mutable imageLevel instance.
 * URLs that do not start with http, or whose query already holds x-oss-process=image, are returned
 * unchanged.
 */
package com.bi.basesdk.image.util

import androidx.annotation.Keep
import f.s.layout.ScreenUtils
import app.image.util.ImageResourceParser
import com.bi.baseapi.image.ImageResource
import com.dralavo.commonutil.system.RuntimeContext
import app.log.Logger
import java.util.Locale

object OssImageCompressureUtil {

    @JvmField
    var imageLevel: ImageLevel? = ImageLevel() // nothing in the app sets it; defaults give a 70 px avatar square, not "h_null"

    /**
     * Size 1 asks for a third of the screen width, and 4 or any other value asks for half; on a
     * 1080 px screen that is 360 or 540. Size 5 passes -1 to parseDefaultUrl.
     */
    fun resizeResource(size: Int, imageResource: ImageResource): String {
        val context = RuntimeContext.getApplicationContext()
        val screenWidth = ScreenUtils.screenWidth(context)
        return when(size) {
            1 -> ImageResourceParser.parseCoverUrl(imageResource, screenWidth / 3)
            5 -> ImageResourceParser.parseDefaultUrl(imageResource, -1)
            4 -> ImageResourceParser.parseCoverUrl(imageResource, screenWidth / 2)
            else -> ImageResourceParser.parseCoverUrl(imageResource, screenWidth / 2)
        }
    }

    /**
     * A null URL yields "" and an empty URL is returned as is. Position 5 never gets a parameter,
     * and position 2 gets a resize-only parameter.
     */
    fun compressUrl(originUrl: String?, position: Int): String {
        if (originUrl == null) {
            Logger.info("OssService", "Can not compress is null.")
            return ""
        }
        if (originUrl.isEmpty()) {
            Logger.info("OssService", "Can not compress URL $originUrl, this url is empty.")
            return originUrl
        }
        var newURLStr: String = originUrl
        var quality = 100 // 压缩参数
        var scale = 60 // 压缩比例
        // Position 3 keeps full quality (Q_100, p_100). Unknown positions fall back to the person
        // values.
        when (position) {
            1 -> {
                quality = ImageLevel.DEFAULT_PERSON_IMAGE
                scale = ImageLevel.DEFAULT_PERSON_SCALE
            }
            2 -> {
                quality = ImageLevel.DEFAULT_AVATAR_IMAGE
                scale = ImageLevel.DEFAULT_AVATAR_SCALE
            }
            3 -> {
                quality = ImageLevel.DEFAULT_MATERIAL_IMAGE
                scale = ImageLevel.DEFAULT_MATERIAL_SCALE
            }
            else -> {
                quality = ImageLevel.DEFAULT_PERSON_IMAGE
                scale = ImageLevel.DEFAULT_PERSON_SCALE
            }
        }
        if (newURLStr.startsWith("http")) {// 非 http 协议的采用原裸图
            // With an existing query the parameter is joined with &; otherwise it opens the query
            // with ?.
            if (newURLStr.contains("?")) {
                if (!newURLStr.contains("x-oss-process=image")) {
                    // Avatars are fitted with m_lfit into an avatarSize square, h_70,w_70 with the
                    // defaults. The quality and scale chosen above are not applied to them.
                    if (position == 2) {
                        newURLStr += String.format(
                            Locale.US,
                            "&x-oss-process=image/resize,m_lfit,h_%d,w_%d",
                            imageLevel?.avatarSize,
                            imageLevel?.avatarSize
                        )
                    } else if (position != 5) {
                        newURLStr += String.format(
                            Locale.US,
                            "&x-oss-process=image/quality,Q_%d/resize,p_%d",
                            quality,
                            scale
                        )
                    }
                }
            } else {
                if (position == 2) {
                    newURLStr += String.format(
                        Locale.US,
                        "?x-oss-process=image/resize,m_lfit,h_%d,w_%d",
                        imageLevel?.avatarSize,
                        imageLevel?.avatarSize
                    )
                } else if (position != 5) {
                    newURLStr += String.format(
                        Locale.US,
                        "?x-oss-process=image/quality,Q_%d/resize,p_%d",
                        quality,
                        scale
                    )
                }
            }
        }
        return newURLStr
    }

    /**
     * The instance fields start from the companion defaults and can be changed at runtime.
     * compressUrl itself reads only avatarSize from them.
     */
    @Keep
    class ImageLevel {
        companion object {
            const val DEFAULT_IMAGE = 60
            const val DEFAULT_SCALE = 60
            const val DEFAULT_PERSON_IMAGE = 60
            const val DEFAULT_PERSON_SCALE = 60
            const val DEFAULT_AVATAR_IMAGE = 60
            const val DEFAULT_AVATAR_SCALE = 30
            const val DEFAULT_MATERIAL_IMAGE = 100
            const val DEFAULT_MATERIAL_SCALE = 100
            const val DEFAULT_AVATAR_SIZE = 70 // 默认的 URL 头像大小
        }

        var image = DEFAULT_IMAGE
        var imageScale = DEFAULT_SCALE
        var personImage = DEFAULT_PERSON_IMAGE
        var personImageScale = DEFAULT_PERSON_SCALE
        var avatarImage = DEFAULT_AVATAR_IMAGE
        var avatarImageScale = DEFAULT_AVATAR_SCALE
        var materialImage = DEFAULT_MATERIAL_IMAGE
        var materialImageScale = DEFAULT_MATERIAL_SCALE
        var avatarSize = DEFAULT_AVATAR_SIZE
    }
}
