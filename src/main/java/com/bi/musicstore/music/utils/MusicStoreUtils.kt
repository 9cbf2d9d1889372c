/*
 * Gathers music-store helpers: duration text, a storage root that prefers the launch option's
 * cache dir, download paths built and created under that root, regex highlighting of text, and a
 * fast-click check kept in one shared timestamp.
 */
package com.bi.musicstore.music.utils

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices

import java.io.File
import java.io.IOException
import java.util.regex.Pattern
import kotlin.jvm.JvmStatic
import tv.athena.util.RuntimeInfo

object MusicStoreUtils {
    /**
     * Fetched once, when the object is first initialised.
     */
    private val appContext = RuntimeInfo.getAppContext()
    @JvmStatic
    fun formatTimeText(timeSecond: Long): String {
        val min = 60L
        val minutes = timeSecond / min
        // For minutes > 0 this equals timeSecond % 60: 125 s gives minutes 2 and 125 % 120 = 5
        // seconds.
        val seconds = if (minutes > 0) timeSecond % (minutes * min) else timeSecond
        return appContext.getString(R.string.music_store_duration, minutes, seconds)
    }

    /**
     * 获取下载文件路径
     *
     * @param fileName 文件名
     * @return 文件的绝对路径
     */
    @JvmStatic
    @Throws(IOException::class)
    fun getDownloadDir(dirName: String, fileName: String): String {
        // Falls back to "download" when TextUtils.isEmpty(dirName) holds.
        val dir = if (TextUtils.isEmpty(dirName)) "download" else dirName
        // Also creates the folder via getRootDir, and an empty file if absent.
        val dirFile = File(getRootDir(dir) + File.separator + fileName)
        if (!dirFile.exists()) {
            dirFile.createNewFile()
        }
        return dirFile.absolutePath
    }

    @JvmStatic
    val musicStoreDir: String
        get() {
            // Re-read on every access; any exception from launchOption is swallowed and treated
            // like a null cacheDir.
            var musicstoreDir: File? = null
            try {
                val priPath = MSServices.launchOption.cacheDir  // optional
                musicstoreDir = priPath
            } catch (e: Exception) {

            }
            if (musicstoreDir == null) {
                musicstoreDir = appContext.getDir("musicstore", Context.MODE_PRIVATE)
            }
            return musicstoreDir!!.absolutePath
        }

    /**
     * 获取下载缓存路劲
     *
     * @param dir 下载文件夹名字
     * @return 路径
     */
    private fun getRootDir(dir: String): String {
        var rootDir = musicStoreDir
        if (!TextUtils.isEmpty(dir)) {
            rootDir = rootDir + File.separator + dir
        }
        val downloadDir = File(rootDir)
        // Missing parents are created along with the folder.
        if (!downloadDir.exists()) {
            downloadDir.mkdirs()
        }
        return rootDir
    }

    fun getCropOutputPath(): String {
        var fileName = "template_clip.wav"
        return try {
            getDownloadDir("musicstore", fileName)
        } catch (e: IOException) {
            e.printStackTrace()
            // The fallback path in the app cache dir is returned without creating the file.
            File(RuntimeInfo.getAppContext().cacheDir, fileName).absolutePath
        }
    }

    fun getHighlightText(text: String?, regex: String?, color: Int): SpannableString {
        var text = text
        // Null or empty text becomes ""; a null or invalid regex throws inside the try, so the
        // text comes back without spans.
        if (TextUtils.isEmpty(text)) {
            text = ""
        }
        val spannableString = SpannableString(text)
        try {
            val p = Pattern.compile(regex!!, Pattern.CASE_INSENSITIVE)
            val m = p.matcher(spannableString)
            while (m.find()) {
                val start = m.start()
                val end = m.end()
                spannableString.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return spannableString
    }

    fun getHighlightText(text: String?, regex: String?): SpannableString {
        return getHighlightText(text, regex, Color.parseColor("#FFFFBC00"))
    }

    private var lastFastClickTime: Long = 0

    fun isFastClick(): Boolean {
        return isFastClick(500)
    }

    fun isFastClick(last: Long): Boolean {
        val time = System.currentTimeMillis()
        val timeD = time - lastFastClickTime
        // The timestamp moves on every call, even one reported as fast, and is shared by all
        // callers.
        lastFastClickTime = time
        // Calls at 1000 and 1300 ms give timeD 300, fast under 500; the first call ever, or two in
        // the same millisecond, is not.
        return 1 <= timeD && last > timeD
    }
}
