/*
 * Registers the app's cache directories with AppCacheFileUtil: setup picks a root folder name,
 * then hands every entry of the fixed cacheDirs table to addCacheDir in array order. The table is
 * the only place these directory names, their Category and their boolean flag are declared, so
 * adding or moving a directory means editing an entry here before setup runs.
 */
package app.base.ui

import android.text.TextUtils
import com.dralavo.commonutil.util.AppCacheFileUtil

object AppCacheSetup {
    /**
     * Each entry pairs a folder name with a Category and a boolean flag whose handling lives in
     * AppCacheFileUtil; names beginning with a dot are passed through unchanged. Nothing here
     * checks for duplicate names.
     */
    val cacheDirs = arrayOf(
            AppCacheFileUtil.CacheDir("temp", AppCacheFileUtil.Category.SDAndrCache, true),
            AppCacheFileUtil.CacheDir("data", AppCacheFileUtil.Category.SDAndrCache, true),
            AppCacheFileUtil.CacheDir("fresco", AppCacheFileUtil.Category.SDAndrCache, true),

            AppCacheFileUtil.CacheDir("result_video", AppCacheFileUtil.Category.SDDCIMExtStorage, false),
            AppCacheFileUtil.CacheDir("result_image", AppCacheFileUtil.Category.SDDCIMExtStorage, false),


            AppCacheFileUtil.CacheDir("upgrade", AppCacheFileUtil.Category.SDAndrCache, false),
            AppCacheFileUtil.CacheDir("images", AppCacheFileUtil.Category.SDAndrCache, true),
            AppCacheFileUtil.CacheDir("clipface", AppCacheFileUtil.Category.SDAndrCache, true),
            AppCacheFileUtil.CacheDir(".lyric", AppCacheFileUtil.Category.SDAndrCache, true),
            AppCacheFileUtil.CacheDir(".localVideo", AppCacheFileUtil.Category.SDAndrCache, true),
            AppCacheFileUtil.CacheDir("localVideoEdit", AppCacheFileUtil.Category.DataFiles, true),
            AppCacheFileUtil.CacheDir(".localVideoLibFont", AppCacheFileUtil.Category.SDAndrCache, true),
            AppCacheFileUtil.CacheDir("localVideoLibFont_Secondary", AppCacheFileUtil.Category.DataCache, true),
            AppCacheFileUtil.CacheDir(".waterEffect", AppCacheFileUtil.Category.SDAndrCache, true),
            AppCacheFileUtil.CacheDir("localAlbumEdit", AppCacheFileUtil.Category.DataFiles, true),
            AppCacheFileUtil.CacheDir("wallpaper_flow_music", AppCacheFileUtil.Category.SDAndrCache, true),

            AppCacheFileUtil.CacheDir("sdkmaterial", AppCacheFileUtil.Category.SDAndrCache, true),
            AppCacheFileUtil.CacheDir(".vflyVideo", AppCacheFileUtil.Category.SDAndrFiles, true),
            AppCacheFileUtil.CacheDir(".waterUpdate", AppCacheFileUtil.Category.SDAndrFiles, true),
            AppCacheFileUtil.CacheDir(".materialComponent", AppCacheFileUtil.Category.SDAndrCache, true),

            AppCacheFileUtil.CacheDir(".segmentCache", AppCacheFileUtil.Category.SDAndrCache, true),
            AppCacheFileUtil.CacheDir(".templateSession", AppCacheFileUtil.Category.SDAndrCache, true),
            AppCacheFileUtil.CacheDir(".materialEditImg", AppCacheFileUtil.Category.SDAndrCache, true),


            AppCacheFileUtil.CacheDir(".wallpaperVideo", AppCacheFileUtil.Category.SDExtStorage, true),

            AppCacheFileUtil.CacheDir("online_image", AppCacheFileUtil.Category.SDAndrFiles, false),
            AppCacheFileUtil.CacheDir(".vflApk", AppCacheFileUtil.Category.SDAndrFiles, true),
            AppCacheFileUtil.CacheDir(".me", AppCacheFileUtil.Category.SDAndrFiles, true),
            AppCacheFileUtil.CacheDir("ch_video", AppCacheFileUtil.Category.DataFiles, true),
            AppCacheFileUtil.CacheDir("vfly_push_log", AppCacheFileUtil.Category.SDAndrCache, true),
            AppCacheFileUtil.CacheDir("sdk_timeline", AppCacheFileUtil.Category.SDAndrCache, true),
            AppCacheFileUtil.CacheDir(".sky_video_result", AppCacheFileUtil.Category.SDAndrCache, true),
            AppCacheFileUtil.CacheDir("effect_download", AppCacheFileUtil.Category.SDAndrCache, true),

            )

    /**
     * Each call sets the root and registers the whole table again, so calling it twice repeats
     * every addCacheDir.
     */
    fun setup(debugFolderPrefix: String?) {
        // TextUtils.isEmpty is true for both null and "", so setup(null) and setup("") use "vfly"
        // while setup("dbg") uses "dbg"; the root is set before any directory is added.
        AppCacheFileUtil.setRootDir(if (TextUtils.isEmpty(debugFolderPrefix)) {
            "vfly"
        } else {
            debugFolderPrefix
        })

        // Registration follows array index order, from "temp" first to "effect_download" last.
        cacheDirs.forEach {
            AppCacheFileUtil.addCacheDir(it)
        }
    }
}
