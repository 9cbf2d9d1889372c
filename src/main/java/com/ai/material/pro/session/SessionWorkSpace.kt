/*
 * Manages the on-disk layout of one editing session. It holds a root directory taken from the
 * input path, a "pro" subdirectory with one unpacked folder per effect, a segment cache in the
 * app's temp cache, and fixed config file locations. Effects are added by copying the bundled
 * default template or unzipping a downloaded package into a freshly named folder. Elsewhere they
 * are referred to by paths relative to the effect root, which the path helpers convert in both
 * directions.
 */
package com.ai.material.pro.session

import app.common.util.DownloadTagUtil
import app.media.util.FileUtils
import app.jalvevan.JalveVan
import com.ai.material.pro.bean.EffectItem
import com.yy.bi.videoeditor.pojo.InputBean
import tv.athena.util.RuntimeInfo
import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger

class SessionWorkSpace constructor(inputResourcePath: String) {

    companion object {

        const val DEFAULT_EFFECT = "default_effect.zip"
    }

    /**
     * Suffix counter for effect folder names; it only grows within this instance, so a name is not
     * handed out twice even after its folder is deleted.
     */
    private val effectDirGenerator = AtomicInteger(0)

    val rootDir = File(inputResourcePath).apply {
        if (!exists()) {
            mkdirs()
        }
    }

    val effectRootDir: File = File(rootDir, "pro").apply {
        if (!exists()) {
            mkdirs()
        }
    }

    /**
     * Lives outside rootDir, so removeAllEffect leaves cached segments in place.
     */
    val segmentCacheDir: File = File(JalveVan.getInstance().getCache().tempDir, "segment_cache")
            .apply {
                if (!exists()) {
                    mkdirs()
                }
            }


    fun removeEffectPacket(effectAbsolutePath: String?) {
        effectAbsolutePath?.let {
            FileUtils.deleteFile(File(it))
        }
    }

    @Throws(IOException::class)
    fun addEffectPacket(effectItem: EffectItem): File {
        val packetDir = generateEffectDir(effectItem)
        packetDir.mkdirs()
        if (effectItem.id == 0) {
            // 导出默认的模版包
            FileUtils.copyAssets(RuntimeInfo.getAppContext(), DEFAULT_EFFECT, packetDir.absolutePath)
        } else {
            val effectZip = File(effectItem.effectZipPath!!)
            // 解压失败时返回 0
            if (FileUtils.unzipFile(effectZip.path, packetDir.absolutePath) == 0) {
                if (effectZip.exists()) {
                    effectZip.delete()
                }
                throw IOException()
            }
        }
        return packetDir
    }

    /**
     * 生成特效包目录
     */
    private fun generateEffectDir(item: EffectItem): File {
        val names = effectRootDir.list()
        var newName: String
        do {
            // For id 5 with the counter at 2 this yields 5_3. The loop retries only against names
            // that were present when the listing ran, and skips the check if the listing is null.
            newName = "${item.id}_${effectDirGenerator.incrementAndGet()}"
        } while (names != null && names.contains(newName))
        return File(effectRootDir, newName)
    }


    /**
     * 获取自定义特效配置文件地址
     */
    fun getCustomEffectsConfigFile(): File {
        return File(rootDir, "customeffects.conf")
    }

    fun getEffectAbsolutePath(effectRelativePath: String?): File? {
        return effectRelativePath?.run {
            // Undoes getEffectRelativePath: /a/pro/5_3 becomes /5_3 there, and here the slash is
            // dropped before the path is resolved under effectRootDir again.
            if (effectRelativePath.startsWith("/")) {
                File(effectRootDir, effectRelativePath.substring(1))
            } else {
                File(effectRootDir, effectRelativePath)
            }
        }
    }

    fun getEffectRelativePath(effectAbsolutePath: String?): String? {
        return effectAbsolutePath?.replace(effectRootDir.absolutePath, "")
    }

    fun getSkyInputConfigFile(): File {
        return File(rootDir, "skyinput0.conf")
    }

    fun getSkyTimelineJsonFile(): File {
        return File(rootDir, "timeline0.sky")
    }

    fun getImageAbsolutePath(effectRelativePath: String?, inputBeans: List<InputBean>?): String? {
        val relativeFile = effectRelativePath?.let { File(it) }
        if (relativeFile == null) {
            return null
        } else {
            if (inputBeans.isNullOrEmpty()) {
                return File(relativeFile, "default.png").absolutePath
            }
        }

        // Only the first input bean is read; image-like types resolve its path inside the effect
        // folder, and any other type yields null.
        val inputBean = inputBeans[0]
        return when (inputBean.type) {

            "image",
            "segmentimage",
            "headsegmentimage",
            "catdogsegment" -> File(relativeFile, inputBean.path).absolutePath
            else -> null
        }
    }

    fun getSegmentCacheFile(type: String, inputFile: File): File {
        // The hash covers both path and modification time, so an edited source file gets a new
        // cache name.
        val name = "${type}_${DownloadTagUtil.md5(inputFile.absolutePath + "_" + inputFile.lastModified())}.png"
        return File(segmentCacheDir, name)
    }

    fun removeAllEffect() {
        effectRootDir.deleteRecursively()
        effectRootDir.mkdirs()
    }

    fun removeAllSegmentCache() {
        segmentCacheDir.deleteRecursively()
    }
}
