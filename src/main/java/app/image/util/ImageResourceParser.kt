/*
 * Builds thumbnail or original-image URLs for an ImageResource by choosing one of a domain's
 * listed pixel sizes. Both public entry points lead into parseImageResource. The cover path clamps
 * the width and remembers the URL per resource path in ImageResourceUtil. The default path scales
 * the width by ImageResourceUtil.getScale(). pickSize takes the listed size nearest the request,
 * then shifts that index by the network speed offset, so the same request can yield different
 * sizes as the measured speed changes.
 */
package app.image.util

import android.text.TextUtils
import f.s.layout.ScreenUtils
import com.bi.baseapi.image.ImageResource
import com.dralavo.commonutil.system.RuntimeContext
import com.yy.mobile.config.BasicConfig
import app.log.Logger
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * 获取与目标尺寸最大接近的尺寸
 *
 * @param target  目标尺寸，一般为 屏幕长或宽
 * @return  像素 或 Int.MIN_VALUE
 */
private fun ImageResource.Domain.pickSize(target: Int): Int {
    if (!size.isNullOrEmpty()) {
        var afIndex = 0
        // Sorts the domain's size list in place; the index steps below rely on ascending order.
        size.sort()

        // A request wider than the screen takes the middle entry, so four sizes give index 2.
        if (target > ScreenUtils.getScreenWidth(RuntimeContext.getApplicationContext())) {
            afIndex = size.size / 2
        } else {
            for (index in size.indices) {
                // The strict comparison keeps the earlier, smaller size on ties. For sizes 120,
                // 240, 480, 720 and target 300, index 1 (240) wins with distance 60.
                if (abs(size[afIndex] - target) > abs(size[index] - target)) {
                    afIndex = index
                }
            }
        }

        // The speed offset moves along the sorted list and is clamped into range. Index 1 with
        // offset -3 gives index 0; with offset +5 it gives the last index.
        var skip = afIndex + ImageResourceUtil.getSpeedOffset()
        skip = max(skip, 0)
        skip = min(skip, size.size - 1)

        return size[skip]
    }
    // Int.MIN_VALUE means no usable size, which parseImageResource turns into an original-image
    // URL.
    return Int.MIN_VALUE
}

/**
 * 获取合适的封面图
 * @param width     封面缩略图的宽度
 * @return ImageView完成链接
 */
fun ImageResource.parseCoverImageResource(width: Int): String {
    // Widths are clamped to 240..460, so 100 becomes 240 and 600 becomes 460.
    val avail = width.coerceAtLeast(240).coerceAtMost(460)

    // The cache is keyed by path alone, so once a URL is stored for a path, later calls return it
    // whatever width is passed.
    val cache = ImageResourceUtil.getCachedUrl(path)
    if (cache != null) {
        return cache
    }

    var size = avail
    // In debuggable builds a nonzero pictureSizeConf replaces the clamped width.
    if (BasicConfig.getInstance().isDebuggable && BasicConfig.getInstance().pictureSizeConf != 0) {
        size = BasicConfig.getInstance().pictureSizeConf
    }
    return parseImageResource(size)
        .apply {
            ImageResourceUtil.cacheUrl(path, this)
        }
}

/**
 * 获取合适的默认图链接
 */
fun ImageResource.parseDefaultImageResource(width: Int): String {
    // A width of zero or less keeps Int.MAX_VALUE, which skips size picking and yields the
    // original image; a width of 200 becomes 180 at the 0.9 scale.
    var size = Int.MAX_VALUE

    if (width > 0) {
        size = (ImageResourceUtil.getScale() * width).toInt()
    }

    return parseImageResource(size)
}

/**
 * 尺寸转化
 * @param size     使用图片的缩略图的宽度
 * @return 可用的链接
 */
private fun ImageResource.parseImageResource(size: Int): String {
    val resource = this
    // This check also guarantees path is non-empty before path[0] is read below.
    if (TextUtils.isEmpty(resource.path) || resource.domains == null || resource.domains!!.isEmpty()) {
        Logger.error(
            "ImageResourceUtil",
            "parseImageResource()-> path or domains is invalid"
        )
        return ""
    }
    val domain = resource.findValidDomain(resource.domains)
    if (domain == null) {
        Logger.error(
            "ImageResourceUtil",
            "parseImageResource()-> findValidDomain error"
        )
        return ""
    }
    var path = resource.path

    val realSize = if (size == Int.MAX_VALUE) Int.MAX_VALUE else domain.pickSize(size)

    val scheme = domain.findValidScheme()
    if (path[0] != '/') {
        path = "/$path"
    }

    val url = if (realSize > 0 && realSize <= 10000) {
        String.format(Locale.US, "%s://%s%s/%s/%d", scheme, domain.host, path, domain.append, realSize)
    } else {
        Logger.warn(
            "ImageResourceUtil",
            "Invalid ImageResource, use Original Image! Domain:%s ",
            domain
        )
        String.format(Locale.US, "%s://%s%s", scheme, domain.host, path)
    }
    Logger.debug("ImageResourceUtil", "Request URL: %s", url)
    return url
}

/**
 * The parsing rules above, called as ImageResourceParser.parseCoverUrl / parseDefaultUrl.
 */
object ImageResourceParser {
    @JvmStatic
    fun parseCoverUrl(resource: ImageResource, width: Int): String = resource.parseCoverImageResource(width)

    @JvmStatic
    fun parseDefaultUrl(resource: ImageResource, width: Int): String = resource.parseDefaultImageResource(width)
}
