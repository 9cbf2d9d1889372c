/*
 * Locates a shareable copy of the app's installed APK and keeps its path in apkPath.
 * asyncFetchApkPath does the lookup on a ThreadUtils worker. It reuses a copy in the ".vflApk"
 * cache folder if that file is at least as new as the package's last update. Otherwise it copies
 * the installed sourceDir there under a per-package file name. fetchApkPath returns the path set
 * so far, so it gives null or empty until a fetch finishes. Both are gated by the
 * "shareVflyApkAvailable" remote config flag, default true.
 */
package app.core.service

import android.text.TextUtils
import com.ai.fly.base.service.VFlyApkService
import com.bi.basesdk.AppService
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.AppCacheFileUtil
import app.remoteconfig.RemoteConfigCenter
import app.common.util.thread.ThreadUtils
import app.media.util.FileUtils
import java.io.File
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

@ServiceRegister(serviceInterface = VFlyApkService::class)
class VFlyApkProvider : VFlyApkService {

    @Volatile
    private var apkPath: String? = null

    @Volatile
    private var fetching = false

    override fun asyncFetchApkPath() {
        if (!isShareEnabled()) {
            return
        }

        // The check and the setting of fetching share one lock, so concurrent callers start at
        // most one background fetch, and a non-empty path stops any refetch.
        synchronized(this) {
            if (fetching || !TextUtils.isEmpty(apkPath)) {
                return
            }
            fetching = true
        }

        ThreadUtils.execute {
            val path = lookupCachedApk()
            if (TextUtils.isEmpty(path)) {
                val pm = RuntimeContext.getApplicationContext().packageManager
                val pkgs = pm.getInstalledPackages(0)
                var apkPath = ""
                for (pkg in pkgs) {
                    if (pkg.packageName == Axis.getService(AppService::class.java)?.pkgName()) {
                        apkPath = pkg.applicationInfo.sourceDir
                        break
                    }
                }
                if (!TextUtils.isEmpty(apkPath)) {
                    // Copy the installed apk into the cache folder under a shareable name
                    AppCacheFileUtil.getCacheDir(".vflApk")?.apply {
                        val target = File(this, apkFileName())
                        // A failed copy stores an empty string, which lets a later call fetch
                        // again.
                        this@VFlyApkProvider.apkPath = try {
                            FileUtils.copyFile(File(apkPath), target)
                            target.absolutePath
                        } catch (ignore: Exception) {
                            ""
                        }
                    }
                }
            } else {
                this.apkPath = path
            }

            // Cleared last, after apkPath has been written.
            fetching = false
        }
    }

    private fun lookupCachedApk(): String {
        return AppCacheFileUtil.getCacheDir(".vflApk")?.run {
            val target = File(this, apkFileName())
            // installedUpdateTime returns Long.MAX_VALUE when the package info cannot be read, so
            // the cached file is never reused in that case.
            if (target.exists() && target.lastModified() >= installedUpdateTime()) {
                target.absolutePath
            } else {
                ""
            }
        } ?: ""
    }

    private fun installedUpdateTime(): Long {
        return try {
            val pkgName = Axis.getService(AppService::class.java)?.pkgName() ?: return Long.MAX_VALUE
            RuntimeContext.getApplicationContext().packageManager.getPackageInfo(pkgName, 0).lastUpdateTime
        } catch (ignore: Exception) {
            Long.MAX_VALUE
        }
    }


    private fun apkFileName(): String {
        return when {
            Axis.getService(AppService::class.java)?.isNoizzPkg() == true -> "Noizz—Best Status Maker.apk"
            Axis.getService(AppService::class.java)?.isIFlyPkg() == true -> "VFly Lite - Official VFly.apk"
            Axis.getService(AppService::class.java)?.isMvBitPkg() == true -> "MvBit—Best Status Maker.apk"
            Axis.getService(AppService::class.java)?.isVFlyPkg() == true -> "VFly—Best Status Maker.apk"
            else -> ""
        }
    }


    override fun fetchApkPath(): String? {
        if (!isShareEnabled()) {
            // With sharing turned off the stored path is cleared, so this and later reads return
            // an empty string.
            apkPath = ""
        }

        return apkPath
    }

    private fun isShareEnabled(): Boolean {
        return RemoteConfigCenter.getBoolean("shareVflyApkAvailable", true)
    }
}
