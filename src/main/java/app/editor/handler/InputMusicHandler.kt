/*
 * Places the user's music at the template's music path, prepares the lyric file and, when the
 * template asks for it, writes rhythm-based segment times. process2 runs processLyric first, whose
 * failures are only logged, then copies the audio and registers it; a copy failure goes to
 * listener.onError and stops there. With autoSegmenting set, complete() is deferred to the
 * AudioAnalyzer callback, so processing finishes asynchronously; otherwise it is called right
 * away. A null sourcePath skips everything and completes.
 */
package app.editor.handler

import android.content.Context
import app.editor.modification.Modification
import app.log.Logger
import app.lyric.util.OrangeFilterUtil2
import app.jalvevan.JalveVan
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.ai.material.videoeditor3.ui.component.InputMusicComponent
import com.dralavo.audioanalyzer.AudioAnalyzer
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.pojo.InputBean
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class InputMusicHandler(context: Context, inputResourcePath: String) :
    InputComponentHandler<InputMusicComponent>() {

    private val appContext = context
    private val resourcePath = inputResourcePath

    /**
     * 将素材内的相对路径转换为资源目录下的绝对路径
     */
    fun resolvePath(path: String?): String? {
        return VideoEditOptions.getResAbsolutePath(resourcePath, path)
    }

    override fun process2(
        inputComponent: InputMusicComponent,
        listener: InputListener,
        modificationCollector: ModificationCollector
    ) {
        val inputBean = inputComponent.inputBean2

        val videoPath = inputComponent.sourcePath
        val lyricPath = inputComponent.currentLyricPath

        if (videoPath == null) {
            complete()
            return
        }

        Logger.info(TAG, "inputPath=$videoPath")

        // 处理歌词文件问题
        processLyric(modificationCollector, inputComponent, lyricPath, inputBean)

        try {
            // A null resolved path throws VideoEditException here, so the catch below reports it
            // like a copy failure.
            val resultFile = File(resolvePath(inputBean.path) ?: throw VideoEditException(
                appContext.getString(R.string.video_editor_file_error),
                "destination path can not be resolved."
            ))
            copyMusic(resultFile, videoPath)

            // Destination and source are the same file because the music has already been copied
            // into place.
            val modification = Modification(
                resultFile.absolutePath, resultFile.absolutePath,
            ).apply {
                trimStartTimeMs = 0
                trimEndTimeMs = inputBean.maxLength.toLong()
            }

            modificationCollector.addModification(modification)
        } catch (e: VideoEditException) {
            JalveVan.getInstance().report.reportError(e)
            listener.onError(inputComponent, e, null)
            return
        }

        if (inputBean.autoSegmenting) {
            autoSegment(modificationCollector, inputBean, inputComponent, listener)
        } else {
            complete()
        }
    }

    /**
     * Overwrites any existing destination and wraps each failure in a VideoEditException whose
     * message ends in (1), (2) or (3) by exception type; FileNotFoundException must stay ahead of
     * IOException, its supertype, or the (1) branch could never be reached.
     */
    private fun copyMusic(dstFile: File, srcPath: String) {
        try {
            File(srcPath).copyTo(dstFile, true)
        } catch (e: FileNotFoundException) {
            throw VideoEditException(
                appContext.getString(R.string.video_editor_copy_music_error) + "(1)",
                e
            )
        } catch (e: IOException) {
            throw VideoEditException(
                appContext.getString(R.string.video_editor_copy_music_error) + "(2)",
                e
            )
        } catch (e: Exception) {
            throw VideoEditException(
                appContext.getString(R.string.video_editor_copy_music_error) + "(3)",
                e
            )
        }
    }

    /**
     * @param modificationCollector 修改集合器
     * @param inputComponent        输入组件
     * @param lyricPath             lrc歌词路径
     * @param inputBean             资源配置数据bean
     */
    private fun processLyric(
        modificationCollector: ModificationCollector,
        inputComponent: InputMusicComponent,
        lyricPath: String,
        inputBean: InputBean
    ) {

        // 歌词路径为空时，有音乐则清空歌词文件
        if (lyricPath.isEmpty()) {
            // With no user lyric, an existing template lyric file is emptied to a JSON array only
            // when the component has music, and is registered as a modification either way; a
            // missing file is left alone.
            val files = File(inputBean.getMusicLyric(resourcePath))
            if (files.exists()) {
                try {
                    if (inputComponent.hasMusic()) {
                        files.writeText("[]")
                    }
                    modificationCollector.addFileModification(
                        files,
                        files,
                    )
                } catch (e: Exception) {
                    Logger.error(TAG, "copy lyric fail(1)", e)
                }
            }
        } else {
            try {
                val musicBean = inputComponent.musicBean
                val orginFile = File(lyricPath)
                val destFile = File(inputBean.getMusicLyric(resourcePath))
                // Only when both the user's lrc file and the template lyric file exist is the lrc
                // converted to JSON, offset by the music clip start (0 when there is no music
                // bean) and wrapped at autoWrapLength; otherwise the destination is written as an
                // empty array.
                if (orginFile.exists() && destFile.exists()) {
                    // 根据音乐分割信息更新歌词文件
                    val lyricContent =
                        OrangeFilterUtil2.toLrcJson(
                            orginFile.path,
                            musicBean?.clipStartTime ?: 0,
                            inputBean.autoWrapLength
                        )
                    destFile.writeText(lyricContent)
                } else {
                    destFile.writeText("[]")
                }

                // Registered in both cases above.
                modificationCollector.addFileModification(
                    destFile,
                    destFile,
                )
            } catch (e: Exception) {
                // Lyric failures are logged but not passed to the listener, so music processing
                // continues.
                Logger.error(TAG, "copy lyric fail(2)", e)
            }
        }
    }

    private fun autoSegment(
        modificationCollector: ModificationCollector,
        inputBean: InputBean,
        inputComponent: InputMusicComponent,
        listener: InputListener
    ) {
        val musicSegmentFilePath = inputBean.getMusicSegmentFilePath(resourcePath)
        // No segment file path in the template means no segmentation, so processing completes
        // here.
        if (musicSegmentFilePath.isNullOrEmpty()) {
            // 未提供数据时直接跳过
            complete()
            return
        }

        // musicPath must be non-null when autoSegmenting is on; the !! throws otherwise.
        val inputPath = inputComponent.musicPath!!

        AudioAnalyzer.divideAudioByRhythm(
            inputPath,
            object : AudioAnalyzer.DivideListener {
                override fun onDivided(timeSegments: ArrayList<Float>) {
                    try {
                        // 先保存音乐分割信息
                        val obj = JSONObject()
                        obj.put("segments", JSONArray(timeSegments))
                        File(musicSegmentFilePath).writeText(obj.toString())
                        modificationCollector.addPathModification(
                            musicSegmentFilePath,
                            musicSegmentFilePath,
                        )
                        complete()
                    } catch (e: JSONException) {
                        JalveVan.getInstance().report.reportError(e)
                        listener.onError(
                            inputComponent,
                            VideoEditException("auto segment fail(1)", e),
                            null
                        )
                    } catch (e: IOException) {
                        JalveVan.getInstance().report.reportError(e)
                        listener.onError(
                            inputComponent,
                            VideoEditException("auto segment fail(2)", e),
                            null
                        )
                    }
                }

                // Analyzer failures become a VideoEditException carrying the message, which is
                // reported and sent to the listener without calling complete().
                override fun onError(msg: String) {
                    val e = VideoEditException("auto segment fail, $msg", msg)
                    JalveVan.getInstance().report.reportError(e)
                    listener.onError(inputComponent, e, null)
                }
            })
    }

    companion object {
        private const val TAG = "InputMusicHandler"
    }

}
