/*
 * Places the file a user picked for each camera slot into the template's resource folder, then
 * passes control to the rest of the chain. process walks the bean's camera list in order and pairs
 * the nth camera with the nth picked path. For each pair it either turns a JPEG into a PNG with
 * near-white pixels made transparent, or copies the file byte for byte. A failure that reaches
 * process is reported once through the listener and ends the walk without forwarding, so forward
 * runs only after every camera is handled.
 */
package videoeditor.handler

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import app.media.util.FileUtils
import app.video.editor.FfmpegHelper
import com.yy.bi.videoeditor.R
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.component.InputOpenCameraComponent
import com.yy.bi.videoeditor.pojo.InputBean
import app.media.util.FileUtils as LegacyFileUtils
import app.log.Logger
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

internal class InputCameraHandler(private val context: Context, private val inputResourcePath: String) :
        ComponentHandler<InputOpenCameraComponent>() {

    var cameraHandle: FfmpegHelper? = null

    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Returns the text after the last dot, or null when there is no dot or the dot is the first
     * character; "a.b.JPG" gives "JPG".
     */
    fun getFileExtension(fileName: String): String? {
        val i = fileName.lastIndexOf(".")
        if (i > 0) {
            return fileName.substring(i + 1)
        }
        return null
    }

    override fun process(inputComponent: InputOpenCameraComponent,
                              listener: EditCallback) {
        val inputBean = inputComponent.getInputBean()
        val addWaterList = inputComponent.getPathList()
        // With no picked paths there is nothing to place, so the chain goes on at once.
        if (addWaterList.isEmpty()) {
            forward(inputComponent, listener)
            return
        }
        // index advances for every camera, including skipped ones, so the nth camera always pairs
        // with the nth path.
        var index = 0

        inputComponent.getInputBean().multiCameraInfo?.forEach {
            val camera = (it as InputBean.CameraInfo)
            // The target is resolved under inputResourcePath from the camera's outputPath and
            // prepared before anything is written to it.
            val inputFile = File(VideoEditOptions.getResAbsolutePath(inputResourcePath, camera.outputPath))
            LegacyFileUtils.prepareFile(inputFile)
            // getOrNull treats cameras past the end of the list like an empty pick, so a short
            // list just leaves later cameras untouched.
            val currentPath = addWaterList.getOrNull(index)
            if (currentPath == null || currentPath == "") {
                // nothing picked for this camera
            } else {
                val currentFile = File(currentPath)
                // change jpg to png
                if (isJpgToPng(currentFile, inputFile) && camera.needAlpha) {
                    try {
                        convertJpgToPng(currentFile, inputFile)
                    } catch (e: Exception) {
                        // the failure is reported; the chain stops here
                        listener.onFailure(inputComponent, VideoEditException(
                                context.getString(R.string.video_editor_copy_video_fail), e))
                        return
                    }
                } else if (!copyInputFile(inputComponent, listener, inputBean, currentFile, inputFile)) {
                    // the failure is reported; the chain stops here
                    return
                }
            }
            index++
        }
        // Every camera is written, so the rest of the chain runs once.
        forward(inputComponent, listener)

    }

    /**
     * Returns true on success. On failure it reports through the listener with a suffix, (1) for a
     * missing file, (2) for another I/O error and (3) for anything else, and returns false.
     * FileNotFoundException is an IOException, so its catch must stay first.
     */
    fun copyInputFile(inputComponent: InputOpenCameraComponent,
                      listener: EditCallback,
                      inputBean: InputBean,
                      currentFile: File,
                      inputFile: File): Boolean {
        try {
            FileUtils.copyFile(currentFile, inputFile)
            return true
        } catch (e: FileNotFoundException) {
            listener.onFailure(inputComponent, VideoEditException(
                    context.getString(R.string.video_editor_copy_video_fail) + "(1)", e))
        } catch (e: IOException) {
            listener.onFailure(inputComponent, VideoEditException(
                    context.getString(R.string.video_editor_copy_video_fail) + "(2)", e))
        } catch (e: Exception) {
            listener.onFailure(inputComponent, VideoEditException(
                    context.getString(R.string.video_editor_copy_video_fail) + "(3)", e))
        }
        return false
    }

    /**
     * Extensions are compared without regard to case, and a null extension never matches, so
     * "photo.jpeg" or a name without a dot gives false.
     */
    fun isJpgToPng(sourceFile: File, targetFile: File): Boolean {
        if (getFileExtension(sourceFile.absolutePath).equals("jpg",
                        ignoreCase = true) && getFileExtension(targetFile.absolutePath).equals("png",
                        ignoreCase = true)) {
            return true
        }
        return false
    }

    fun convertJpgToPng(currentFile: File, inputFile: File) {
        val options = BitmapFactory.Options()
        val jpgBitmap: Bitmap? = BitmapFactory.decodeFile(currentFile.absolutePath, options)
        // When decoding fails, the file is copied unchanged. Exceptions from this copy are not
        // caught here; process reports them as a failure.
        if (jpgBitmap == null) {
            FileUtils.copyFile(currentFile, inputFile)
            return
        }
        // The new ARGB_8888 bitmap starts cleared, so pixels that are never set stay transparent.
        val bitmap = Bitmap.createBitmap(jpgBitmap.width, jpgBitmap.height,
                Bitmap.Config.ARGB_8888)
        for (i in 0 until bitmap.width) {
            for (j in 0 until bitmap.height) {
                // skip white color
                val color = jpgBitmap.getPixel(i, j)
                val red: Int = Color.red(color)
                val green: Int = Color.green(color)
                val blue: Int = Color.blue(color)
                // A pixel is dropped only when all three channels exceed 240: (245, 250, 241) is
                // skipped, (245, 250, 240) is kept.
                if (red > 240 && green > 240 && blue > 240) {
                    continue
                }
                bitmap.setPixel(i, j, color)
            }
        }

        var out: OutputStream? = null
        try {
            out = FileOutputStream(inputFile)
            // PNG is lossless, so the quality value 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        } catch (e: Exception) {
            // fall back to copying the original file
            try {
                FileUtils.copyFile(currentFile, inputFile)
            } catch (e: Exception) {
            }
            Logger.error("InputOpenCameraHandler", "jpg2Png fail", e)
        } finally {
            // An exception from close is not caught here; it reaches process, which reports it.
            out?.close()
        }
    }
}
