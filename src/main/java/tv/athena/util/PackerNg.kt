package tv.athena.util

import android.content.Context
import java.io.File
import java.util.zip.ZipFile

/**
 * Reads the market channel written into the installed APK's zip comment at packaging time, as
 * "key=value" pairs separated by newlines or ';' (for example "channel=googleplay"). Returns null
 * when the APK carries no channel.
 */
object PackerNg {

    private const val KEY_CHANNEL = "channel"

    @JvmStatic
    fun getChannel(context: Context): String? {
        val apk = context.applicationInfo?.sourceDir ?: return null
        return readChannel(File(apk))
    }

    @JvmStatic
    fun readChannel(apk: File): String? {
        if (!apk.isFile) return null
        val comment = try {
            ZipFile(apk).use { it.comment }
        } catch (e: Exception) {
            null
        } ?: return null
        return parse(comment)[KEY_CHANNEL]?.takeIf { it.isNotBlank() }
    }

    @JvmStatic
    fun parse(comment: String): Map<String, String> =
        comment.split('\n', ';')
            .mapNotNull { part ->
                val i = part.indexOf('=')
                if (i <= 0) null else part.substring(0, i).trim() to part.substring(i + 1).trim()
            }.toMap()
}
