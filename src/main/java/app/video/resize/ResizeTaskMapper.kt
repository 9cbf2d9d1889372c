/*
 * Turns each source path into a resize Observable. It takes the next output index, records the
 * resulting path in the shared list, and hands the path and a matching clip info to the task.
 * Indices advance on every call, so outputs are numbered in call order.
 */
package app.video.resize

import com.bi.minivideo.main.camera.localvideo.multiclip.MultiClipVideoInfo
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref

/**
 * Maps each source video to its resize task and records the task's output path.
 */
class ResizeTaskMapper<T, R> : Function<String, ObservableSource<out String>> {
    lateinit var videoTask: ResizeVideoTask
    lateinit var index: Ref.IntRef
    lateinit var outputPaths: ArrayList<String>
    var clipInfos: MutableList<MultiClipVideoInfo>? = null
    lateinit var clipCounter: AtomicInteger

    @Throws(Exception::class)
    override fun apply(it: String): ObservableSource<out String> {

        val outputPath = ResizeVideoTask
                .getOutputPath(videoTask, index.element++)
        outputPaths.add(outputPath)

        return ResizeVideoTask.createResizeTask(
                videoTask,
                it,
                outputPath,
                clipInfos?.getOrNull(clipCounter.get()),
                videoTask.resizeQuality)
    }
}
