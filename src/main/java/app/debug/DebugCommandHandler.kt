package app.debug

import app.core.naming.BitmapFileWriter
import com.yy.mobile.util.Base64Utils
import com.yy.mobile.util.log.MLog
import java.io.File
import java.nio.charset.Charset

/**
 * 命令处理器：把指令字符串解构成"类型@载荷"，并按类型把文件写到 [effectDir]。
 * 同一组素材目录下的多段指令共享同一个 [currentValue] 变量（素材/游戏名），
 * 切换时会清空整个目录。
 */
class DebugCommandHandler(private var effectDir: String) {

    private val TAG = "OfDebugClient"

    /** 当前正在写入的素材/游戏名；每次切换都会整目录清空。 */
    private var currentValue: String = ""

    /**
     * 解析单条指令，成功时返回 [OfDebugCmd]，无法识别的指令返回 null。
     */
    fun handleCommand(cmd: String): OfDebugCmd? {
        MLog.info(TAG, "receive [cmd:%s]", cmd)
        val dir = File(effectDir)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val segments = cmd.split("@", limit = 2)
        val cmdType = segments[0]
        val dataContent = segments.getOrNull(1) ?: return null
        when {
            cmdType == "effect_name" || cmdType == "game_name" -> {
                if (currentValue != dataContent) {
                    currentValue = dataContent
                    val localDir = File(effectDir)
                    if (localDir.exists()) {
                        localDir.deleteRecursively()
                    }
                }
                return OfDebugCmd(cmdType, "text").apply {
                    content = dataContent
                }
            }

            cmdType == "effect_data" -> {
                val result = resolveInDir(dir, currentValue + ".ofeffect") ?: return null
                if (result.exists()) {
                    result.delete()
                }
                BitmapFileWriter.writeBytes(result, dataContent.toByteArray(Charset.forName("UTF-8")), false, true)
                return OfDebugCmd(cmdType, "json").apply {
                    filePath = result.absolutePath
                }
            }

            cmdType == "effect_data_base64" -> {
                val result = resolveInDir(dir, currentValue + ".ofeffect") ?: return null
                if (result.exists()) {
                    result.delete()
                }
                BitmapFileWriter.writeBytes(result, Base64Utils.decode(dataContent, 0), false, true)
                return OfDebugCmd(cmdType, "base64").apply {
                    filePath = result.absolutePath
                }
            }

            cmdType == "game_data_base64" -> {
                val result = resolveInDir(dir, currentValue + ".ofgame") ?: return null
                if (result.exists()) {
                    result.delete()
                }
                BitmapFileWriter.writeBytes(result, Base64Utils.decode(dataContent, 0), false, true)
                return OfDebugCmd(cmdType, "base64").apply {
                    filePath = result.absolutePath
                }
            }

            // 类型中带 `$` 的为带实际文件名的素材数据，`$` 之后为文件名
            cmdType.contains("$") -> {
                val fileName = cmdType.split("$")[1]
                val result = resolveInDir(dir, fileName) ?: return null
                if (result.exists()) {
                    result.delete()
                }
                MLog.debug(TAG, "parse [file:${result.name}]")
                BitmapFileWriter.writeBytes(result, Base64Utils.decode(dataContent, 0), false, true)
                return OfDebugCmd(cmdType, "base64").apply {
                    filePath = result.absolutePath
                }
            }

            else -> return null
        }
    }

    /** 返回 [dir] 下名为 [name] 的文件；解析后的路径不在 [dir] 内时返回 null。 */
    private fun resolveInDir(dir: File, name: String): File? {
        val file = File(dir, name)
        val basePath = dir.canonicalFile.path
        val targetPath = file.canonicalFile.path
        if (!targetPath.startsWith(basePath + File.separator)) {
            MLog.warn(TAG, "reject [file:%s]", name)
            return null
        }
        return file
    }
}
