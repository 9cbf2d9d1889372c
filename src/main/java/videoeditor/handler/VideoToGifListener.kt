/*
 * Finishes a media conversion for a camera input on the converter's mainHandler: onError fails the
 * callback, onEnd forwards the component, and both release and clear cameraHandle. All three
 * lateinit fields must be set before any callback arrives.
 */
package videoeditor.handler

import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.component.InputOpenCameraComponent
import com.zalsaza.mediarecord.MediaListener

internal class VideoToGifListener : MediaListener {
    lateinit var component: InputOpenCameraComponent
    lateinit var converter: InputCameraHandler
    lateinit var callback: EditCallback
    override fun onProgress(progress: Float) {
    }

    override fun onError(code: Int, errMsg: String) {
        converter.mainHandler.post {
            // The error text reads lastCommand before the handle is released and nulled on the
            // lines below.
            callback.onFailure(component, VideoEditException("视频转gif失败($code)," + errMsg, "failed to convert image to video:" + converter.cameraHandle?.lastCommand))
            converter.cameraHandle?.release()
            converter.cameraHandle = null
        }
    }

    override fun onEnd() {
        converter.mainHandler.post {
            converter.cameraHandle?.release()
            converter.cameraHandle = null
            converter.forward(component, callback)
        }
    }

    override fun onExtraInfo(code: Int, errMsg: String) {
    }
}
