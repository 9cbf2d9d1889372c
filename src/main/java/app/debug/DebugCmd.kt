package app.debug

/**
 * 服务端下发的调试指令，对应一次素材/游戏配置的写入请求。
 */
data class OfDebugCmd(
    val cmdName: String,
    val cmdType: String,
) {
    /** 指令落盘后的文件路径 */
    var filePath: String = ""

    /** 文本类指令携带的内容（素材/游戏名） */
    var content: String = ""
}
