/*
 * Caches a slim user profile as JSON in preferences under "simple_profile". It holds the nickname,
 * the local avatar file path and the avatar URL. syncProfile picks a full re-cache, a name-only
 * rewrite or no change, and getCachedProfile reads the JSON back. JvmName exposes these top-level
 * functions to Java as static methods of ProfileCacheUtil.
 */
@file:JvmName("ProfileCacheUtil")
package app.ads

import android.text.TextUtils
import app.profile.PushSimpleUserProfile as SimpleUserProfile
import com.ai.fly.base.wup.VF.UserProfile
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.AppCacheFileUtil
import app.media.util.FileUtils
import app.common.util.PrefsUtil
import java.io.File

private fun cacheProfileIcon(profile: UserProfile) {
    // With no icon URL nothing is saved; if the download fails, the profile is still saved with a
    // null local path.
    val userAvatar = profile.tBase?.sIcon ?: return
    var newLocalPath:String? = downloadIcon(userAvatar)
    saveProfile(SimpleUserProfile(profile.tBase?.sNickname,newLocalPath,profile.tBase?.sIcon))
}

// 下载头像后移动到 .me 缓存目录，返回本地路径
private fun downloadIcon(iconUrl: String): String? {
    // get() blocks the calling thread until Glide finishes, and any exception it throws turns into
    // a null file.
    val future = Glide.with(RuntimeContext.getContext()).load(iconUrl).downloadOnly(200, 200)
    val file: File? = try {
        future.get()
    } catch (e: Exception) {
        null
    }
    if (file?.exists() == true) {
        // The downloaded file keeps its Glide file name inside the .me directory and is deleted
        // after copying. A missing cache directory or a copy failure returns null.
        val tempFileName = file.name
        val cacheDirName = ".me"
        val cacheDir = AppCacheFileUtil.getCacheDir(cacheDirName)
        val cacheFile = if(cacheDir != null) File(cacheDir, tempFileName) else null
        if( cacheFile != null ) {
            try {
                FileUtils.copyFile(file, cacheFile)
                FileUtils.deleteFile(file)
                return cacheFile.absolutePath
            } catch (e: Exception) {
                return null
            }
        }
    }
    return null
}

private fun saveProfile(profile: SimpleUserProfile) {
    val profileJson = Gson().toJson(profile)
    PrefsUtil.putString("simple_profile", profileJson)
}

fun getCachedProfile(): SimpleUserProfile? {
    // An empty stored string or JSON that Gson cannot parse both give null.
    val profileJson = PrefsUtil.getString("simple_profile", "")
    if (!TextUtils.isEmpty(profileJson)) {
        return try {
            Gson().fromJson(profileJson, SimpleUserProfile::class.java)
        } catch (e: Exception) {
            null
        }
    }
    return null
}

/**
 * - 检测是否需要缓存或重新缓存
 * 1. 未缓存过
 * 2. 缓存的 URL 和 当前用户头像不一致
 * 3. 本地缓存的 地址无法访问
 */
fun syncProfile(userProfile: UserProfile) {
    // No stored profile yet means a first-time download.
    val profileJson = PrefsUtil.getString("simple_profile", "")
    if (TextUtils.isEmpty(profileJson)) {
        cacheProfileIcon(userProfile)
        return
    }

    // Unparseable JSON is treated like a missing profile and triggers a fresh download.
    val simpleUserProfile = try {
        Gson().fromJson(profileJson, SimpleUserProfile::class.java)
    } catch (e: Exception) {
        null
    }

    // For example, a stored avatarOriginUrl of "a" with a current sIcon of "b" re-downloads the
    // avatar.
    if (simpleUserProfile == null) {
        // 数据脏或者不完整
        cacheProfileIcon(userProfile)
    } else if (simpleUserProfile.avatarOriginUrl != userProfile.tBase?.sIcon) {
        // 头像不一至
        cacheProfileIcon(userProfile)
    } else {
        val localPath = simpleUserProfile.avatarLocalPath
        if (localPath != null) {
            val exists = File(localPath).exists()

            // When the file still exists, only a changed nickname rewrites the preferences,
            // reusing the same local path without downloading.
            if (!exists) {
                // 缓存文件丢失了
                cacheProfileIcon(userProfile)
            } else if (simpleUserProfile.name != userProfile.tBase?.sNickname) {
                // 更新名字
                saveProfile(SimpleUserProfile(userProfile.tBase?.sNickname, localPath, userProfile.tBase?.sIcon))
            }
        }
    }
}
