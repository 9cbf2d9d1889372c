/*
 * Keeps one TCP session to a debug peer and turns the semicolon-separated text it receives into
 * files on disk. connect() checks and sets the shared state, creates a DebugCommandHandler for the
 * debug folder under the app storage base directory, and posts ConnectTask to a new background
 * HandlerThread. When the connection succeeds, ConnectTask starts ReadLoop on its own thread,
 * which passes each complete command to that handler and reports the results to the listener. The
 * state, socket, streams and handler are fields of this object shared by these threads, and every
 * state change goes through updateState.
 */
package app.debug

import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import app.gson.AppStorage
import com.yy.mobile.util.log.MLog
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.nio.charset.Charset

/**
 * 调试客户端单例。
 *
 * <p>通过 TCP 连接与调试端通信；客户端读到完整命令后调用
 * [DebugCommandHandler.handleCommand] 把下发的素材/游戏文件落盘到
 * `<baseDir>/debug/` 下。
 *
 * <p>连接状态：0 未连接 → 1 连接中 → 2 已连接。
 * 读线程以"按分号切割命令流"的形式消费 socket，不完整的末段与下一次读取的内容拼接。
 */
object DebugClient {

    private const val TAG = "OfDebugClient"

    /** 0 未连接，1 连接中，2 已连接 */
    private var state: Int = 0

    /**
     * Set by ConnectTask on the looper thread and closed either there after a failed connect or by
     * ReadLoop at end of stream.
     */
    private var socket: Socket? = null
    private var outputStream: OutputStream? = null
    private var inputStream: InputStream? = null

    private var readThread: Thread? = null
    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null
    private var commandHandler: DebugCommandHandler? = null
    private var listener: ((OfDebugEvent) -> Unit)? = null

    /**
     * 当前连接状态：0 未连接，1 连接中，2 已连接。
     */
    fun getState(): Int {
        return state
    }

    fun setOnStateListener(listener: ((OfDebugEvent) -> Unit)?) {
        this.listener = listener
    }

    /**
     * 建立到 [ip] 的连接，阻塞的 socket 操作都放在独立 HandlerThread 里执行。
     * @param ip 调试端 IP
     */
    @Synchronized
    fun connect(ip: String) {
        // Only state 0 accepts a new connect; calls made while connecting or connected just log
        // and return.
        if (state != 0) {
            MLog.warn(TAG, "already connecting")
            return
        }
        // Set before any other work, so a second connect(), serialized by @Synchronized, is
        // rejected by the check above.
        updateState(1)
        val targetEffectDir = AppStorage.baseDir() + "/debug"
        // A new handler per connect, so its tracked effect/game name starts empty for each
        // session.
        commandHandler = DebugCommandHandler(targetEffectDir)
        MLog.info(TAG, "start connect")

        // A previous HandlerThread is asked to finish its queued work and quit before it is
        // replaced.
        handlerThread?.quitSafely()
        handlerThread = HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND)
        handlerThread!!.start()

        handler = Handler(handlerThread!!.looper)
        // The blocking connect runs on the looper thread, so connect() returns at once and the
        // outcome reaches callers only through the listener.
        handler!!.post(ConnectTask(ip))
    }

    private fun updateState(newState: Int) {
        // Repeated values are ignored, so the listener receives each transition once.
        if (this.state != newState) {
            this.state = newState
            listener?.invoke(OfDebugEvent(mapState(newState)))
        }
    }

    /** 把连接状态映射为对外的事件码 */
    private fun mapState(state: Int): Int {
        // Example: internal 1 (connecting) becomes event 2, internal 2 (connected) becomes event
        // 1, and anything else becomes 0, matching the OfDebugEvent codes.
        return when (state) {
            1 -> 2
            2 -> 1
            else -> 0
        }
    }

    /**
     * 客户端连接任务，执行完毕后若成功则启动 [ReadLoop]，否则清理资源。
     */
    private class ConnectTask(private val host: String) : Runnable {
        override fun run() {
            // connect() has already set 1, so this call changes nothing and fires no second event.
            updateState(1)
            socket = Socket()
            try {
                // Connects to port 61888 with a 5000 ms timeout. Host lookup also happens here,
                // and its failure is an IOException too. Errors are only logged, and the
                // isConnected check below decides the result.
                socket!!.connect(InetSocketAddress(InetAddress.getByName(host), 61888), 5000)
            } catch (e: SocketTimeoutException) {
                MLog.error(TAG, "connect timeout", e)
            } catch (e: IOException) {
                MLog.error(TAG, "connect failed", e)
            }
            if (socket!!.isConnected) {
                try {
                    outputStream = socket!!.getOutputStream()
                    inputStream = socket!!.getInputStream()
                    MLog.info(TAG, "connected")
                    updateState(2)
                    // Reading runs on a plain thread, so the blocking read loop never occupies the
                    // looper.
                    readThread = Thread(ReadLoop())
                    readThread!!.start()
                } catch (e: IOException) {
                    MLog.error(TAG, "error when get streams", e)
                    updateState(0)
                    try {
                        socket!!.close()
                    } catch (e2: IOException) {
                        MLog.error(TAG, "error when close socket", e2)
                    }
                }
            } else {
                MLog.warn(TAG, "connect failed")
                // Going back to 0 lets a later connect() start over.
                updateState(0)
                try {
                    socket!!.close()
                } catch (e: IOException) {
                    MLog.error(TAG, "error when close socket", e)
                }
            }
        }
    }

    /**
     * 读取指令帧的循环执行体：逐块缓冲字节，按 `;` 切分后对非末尾段调用 handler。
     */
    private class ReadLoop : Runnable {
        override fun run() {
            if (state != 2 && socket!!.isConnected) {
                MLog.warn(TAG, "not connected")
                return
            }
            // Each read takes at most 65536 characters. A command longer than that is joined
            // across reads through cacheBuffer.
            val buffer = CharArray(65536)
            // The reader decodes UTF-8, so a character whose bytes arrive in two reads is still
            // decoded correctly.
            val reader = InputStreamReader(inputStream!!, Charset.forName("UTF-8"))
            try {
                var cacheBuffer = StringBuilder()
                while (true) {
                    val size = reader.read(buffer)
                    // -1 means the peer closed the stream. The socket is closed, state returns to
                    // 0 and the loop ends.
                    if (size == -1) {
                        MLog.info(TAG, "read end")
                        try {
                            socket!!.close()
                        } catch (e2: IOException) {
                            MLog.error(TAG, "error when close socket", e2)
                        }
                        updateState(0)
                        break
                    }
                    val ret = String(buffer, 0, size)
                    var command = ret
                    // Example: with "ab" already cached, the chunk "c;d;e" splits into [c, d, e].
                    // "abc" and "d" are handled, and "e" waits in the cache. A chunk ending in ";"
                    // leaves an empty tail.
                    val split = ret.split(";")
                    // Size 1 means this chunk has no ';', so all of it joins the pending command.
                    if (split.size > 1) {
                        for (i in split.indices) {
                            command = split[i]
                            // 分割后的段落中最后一部分一定需要等下一段拼接之后再处理
                            if (i == split.size - 1) {
                                // The last segment is incomplete until a later ';' arrives.
                                cacheBuffer.append(command)
                                continue
                            }
                            // 分号有返回，则之前的需要拼接在一起
                            cacheBuffer.append(command)
                            val cmd = cacheBuffer.toString()
                            MLog.info(TAG, "receive [cmd:%s]", cmd)
                            // Null means the command was not recognised or its path was rejected,
                            // so no event is sent.
                            val handled = commandHandler!!.handleCommand(cmd)
                            if (handled != null) {
                                // 事件码 3：收到一条已处理的指令
                                val event = OfDebugEvent(3)
                                event.command = handled
                                listener?.invoke(event)
                            }
                            // Cleared after each dispatched command, so the next segment starts a
                            // new command.
                            cacheBuffer = StringBuilder()
                        }
                    } else {
                        cacheBuffer.append(command)
                    }
                }
            } catch (e: IOException) {
                MLog.error(TAG, "error when read stream", e)
            }
        }
    }

    /**
     * 把 [command] 写入 socket 输出流的 Runnable。
     */
    private class WriteTask : Runnable {
        var command: String? = null

        override fun run() {
            try {
                outputStream!!.write(command!!.toByteArray())
                outputStream!!.flush()
            } catch (e: IOException) {
                MLog.error(TAG, "error when write stream", e)
            }
        }
    }
}
