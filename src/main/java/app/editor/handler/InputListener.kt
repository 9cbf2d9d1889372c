/*
 * Receives the lifecycle of processing one input component: start, progress, success with the
 * handler and collector used, error with an optional InputCallback, and cancellation, which
 * isCanceled lets the caller poll.
 */
package app.editor.handler

import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.ai.material.videoeditor3.ui.component.BaseInputComponent
import com.yy.bi.videoeditor.VideoEditException

interface InputListener {
    fun onStart()
    fun onSuccess(
        component: BaseInputComponent<*>,
        handler: InputComponentHandler<*>,
        modificationCollector: ModificationCollector
    )

    fun onError(
        component: BaseInputComponent<*>,
        exception: VideoEditException,
        callback: InputCallback?
    )

    fun isCanceled(): Boolean
    fun onCancel()
    fun onProgress(progress: Int)
}
