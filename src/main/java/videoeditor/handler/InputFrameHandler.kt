/*
 * Replaces a template's sequence-frame resources with the user's selected media and, when a
 * segmentation mode is set, writes a mask image beside each frame. process checks the selection,
 * frame config and media resources, and forwards at once when any is missing; otherwise it moves
 * the work to a background thread. A selection whose first entry ends in .mp4 goes to
 * replaceFrameSequence, which spreads the resource paths over the frames; any other selection
 * copies the first resource into a temp PNG and fills every frame from it. Each background path
 * ends in notifyComplete, which forwards on the main thread.
 */
package videoeditor.handler

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import app.media.util.FileUtils
import app.jalvevan.JalveVan
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.component.InputFrameComponent
import com.yy.bi.videoeditor.pojo.SequenceFrameCfg
import app.common.util.thread.ThreadUtils
import app.log.Logger
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.Locale

class InputFrameHandler(ctx: Context, inputResPath: String) : ComponentHandler<InputFrameComponent>() {

    private val TAG = "InputFrameHandler"

     /**
      * A null stream is ignored and a close failure is only printed, so cleanup does not abort the
      * frame replacement.
      */
     fun closeQuietly(stream: InputStream?) {
        if (stream == null) {
            return
        }
        try {
            stream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 将 src 文件替换到sequence 文件中
     */
    private fun replaceFramesFromFile(file: File, component: InputFrameComponent, cfg: SequenceFrameCfg) {
        // With venus -1 the file is copied byte for byte into each frame; any other value decodes
        // it once, re-encodes it at quality 100 into every frame, then writes one mask per frame.
        val framePathList = cfg.framePathList
        if (framePathList == null || framePathList.isEmpty()) {
            return
        }

        if (cfg.venus == -1) {
            for (dst in framePathList) {
                val target = VideoEditOptions.getResAbsolutePath(component.key, dst)
                if (!target.isNullOrEmpty()) {
                    FileUtils.copyFile(file.absolutePath, target)
                }
            }
        } else {
            val context = component.fragment.getActivity() ?: return
            val resolver = context.contentResolver ?: return
            val stream = resolver.openInputStream(Uri.fromFile(file))
            if (stream == null) {
                return
            }
            val srcBitmap: Bitmap? = BitmapFactory.decodeStream(stream)
            if (srcBitmap == null) {
                closeQuietly(stream)
                return
            }
            for (dst in framePathList) {
                val target = VideoEditOptions.getResAbsolutePath(component.key, dst)
                try {
                    val output = FileOutputStream(target)
                    // Encoding is chosen from the source file's name, not the target's: a .png
                    // source gives PNG in every frame, anything else JPEG.
                    if (file.absolutePath.endsWith(".png")) {
                        srcBitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
                    } else {
                        srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)
                    }
                    output.flush()
                    output.close()
                } catch (e: Exception) {
                    Logger.log(TAG, "img Replace failed")
                    JalveVan.getInstance().report.reportError(e)
                }
            }
            // Segmentation must come after all frames are written, because the source bitmap is
            // recycled right after this call.
            val mask = segmentBitmap(cfg.venus, srcBitmap)
            // 原图不使用了，回收
            srcBitmap?.let {
                if (!it.isRecycled) {
                    it.recycle()
                }
            }

            // A venus value outside 1 to 4 gives no mask, so the frames stay replaced but no mask
            // files are written.
            if (mask == null) {
                closeQuietly(stream)
                return
            }
            for (dst in framePathList) {
                try {
                    val maskTarget = VideoEditOptions.getResAbsolutePath(component.key, buildMaskFile(File(dst)).absolutePath)
                    val output = FileOutputStream(maskTarget)
                    mask!!.compress(Bitmap.CompressFormat.PNG, 100, output)
                    output.flush()
                    output.close()
                } catch (e: Exception) {
                    Logger.log(TAG, "replaceHairFile failed")
                    JalveVan.getInstance().report.reportError(e)
                }
            }

            closeQuietly(stream)

            // mask 不使用了，回收
            mask?.let {
                if (!it.isRecycled) {
                    it.recycle()
                }
            }
        }
    }


    private fun notifyComplete(component: InputFrameComponent, callback: EditCallback?) {
        // The replacement runs on a background thread, so completion is posted back to the main
        // thread before the component is forwarded.
        ThreadUtils.runOnMainThread { forward(component, callback) }
    }


    /**
     * 构造MaskFile
     */
    private fun buildMaskFile(file: File): File {
        // Cuts the name at its first dot, so frame.01.jpg in dir bg becomes bg/frame_mask.png; a
        // name starting with a dot is kept whole, so .a.png becomes .a.png_mask.png.
        var fileName = file.name
        val pos = fileName.indexOf(".")
        if (pos > 0) {
            fileName = fileName.substring(0, pos)
        }
        fileName = fileName + "_mask.png"
        return File(file.parentFile, fileName)
    }

    /**
     * 缓存文件处理
     */
    private fun buildTempFile(imagePath: String, component: InputFrameComponent): File {
        // The extension is always forced to .png; e.g. id 3, subId 0 and photo.jpg give
        // /tmp_img_abc_ttt_3_0photo.png, which is then passed to getResAbsolutePath with the
        // component key.
        var fileName = File(imagePath).name
        val pos = fileName.indexOf(".")
        if (pos > 0) {
            fileName = fileName.substring(0, pos)
        }
        fileName = fileName + ".png"
        val tmpPath = "/tmp_img_abc_ttt_" + component.id.toInt() + "_" + component.subId.toInt() + fileName

        val target = VideoEditOptions.getResAbsolutePath(component.key, tmpPath)
        return File(target)
    }

    /**
     * 分割bitmap
     */
    private fun segmentBitmap(venus: Int, src: Bitmap): Bitmap? {
        // Only venus 1 to 4 yield a mask; every other value, -1 included, returns null, which
        // callers treat as no mask. The source bitmap is left for the caller to recycle.
        return when (venus) {
            1 -> // 分割人像
                JalveVan.getInstance().venus.fetchSegmentMask(src, false)
            2 -> // 分割头发
                JalveVan.getInstance().venus.fetchHair(src, false)
            3 -> // 分割天空
                JalveVan.getInstance().venus.fetchSky(src, false)
            4 -> // 分割衣服
                JalveVan.getInstance().venus.fetchClothes(src, false)
            else -> null
        }
    }

    override fun process(component: InputFrameComponent, callback: EditCallback?) {
        // 抽帧的时候分为两大类，一类是视频；一类是非视频
        val data = component.getInputBean()?.selectData
        // A null or non-list selection, an empty list or a blank first entry forwards the
        // component unchanged.
        val uris = data as? List<String>
        if (uris == null || uris.isEmpty()) {
            forward(component, callback)
            return
        }

        val first = uris[0]
        if (first.isBlank()) {
            forward(component, callback)
            return
        }

        val frameCfg = component.getInputBean()?.sequenceFrameCfg
        if (frameCfg == null) {
            // 没有配置抽帧
            forward(component, callback)
            return
        }

        // 开始做序列化抽帧文件替换
        val files = component.getMediaResources()
        // Frame sources come from the media resources; selectData only decides between the video
        // and image branch.
        if (files == null || files.isEmpty()) {
            forward(component, callback)
            return
        }
        if (isVideoFile(first)) { //换源视频
            val dstPathList = ArrayList<String>()
            // Resources with a null uri or path are skipped, so dstPathList may hold fewer entries
            // than files.
            for (subRes in files) {
                val it = subRes?.uri?.path
                if (it != null) {
                    dstPathList.add(it)
                }
            }
            ThreadUtils.runInBackground {
                replaceFrameSequence(component, frameCfg, dstPathList, callback)
            }
        } else { // 换图片
            // 拿到第一张图片
            ThreadUtils.runInBackground {
                // Only the first media resource is used for image input; a null path still
                // completes through notifyComplete.
                val uri = files[0]?.uri?.path
                if (uri == null) {
                    notifyComplete(component, callback)
                    return@runInBackground
                }
                prepareImageFrames(uri, component, frameCfg, callback)

            }
        }

    }

    private fun prepareImageFrames(imagePath: String, component: InputFrameComponent, frameCfg: SequenceFrameCfg, callback: EditCallback?) {
        val tmpFile = buildTempFile(imagePath, component)
        // If copying to the temp file fails, no frame is touched and the component still
        // completes.
        val ok = FileUtils.copyFile(imagePath, tmpFile.absolutePath)
        if (!ok) {
            notifyComplete(component, callback)
            return
        }
        // Exceptions from the replacement are printed and swallowed so notifyComplete is still
        // reached.
        try {
            replaceFramesFromFile(tmpFile, component, frameCfg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        notifyComplete(component, callback)
    }

    private fun replaceFrameSequence(component: InputFrameComponent,
                                     frameCfg: SequenceFrameCfg,
                                     dstPathList: List<String>, callback: EditCallback?) {

        // framePathList gives the frames to write and dstPathList the files read into them; frame
        // i reads source i mod the source count, so 5 frames over 2 sources read sources 0, 1, 0,
        // 1, 0.
        val framePathList = frameCfg.framePathList
        if (framePathList == null || framePathList.isEmpty()) {
            notifyComplete(component, callback)
            return
        }

        var srcBitmap: Bitmap?
        if (frameCfg.venus != -1) {
            val framePathCount = framePathList.size
            val dstPathCount = dstPathList.size
            for (i in 0 until framePathCount) {
                val dstPath = framePathList[i]

                val srcPath = dstPathList[i % dstPathCount]
                // An empty frame path stops the sequence there; frames already written stay and
                // the component completes.
                if (dstPath.isEmpty()) {
                    notifyComplete(component, callback)
                    return
                }
                Logger.log(TAG, "src:$srcPath,dst:$dstPath")
                val context = component.fragment.getActivity()
                val resolver = context?.contentResolver
                val stream = resolver?.openInputStream(Uri.fromFile(File(srcPath)))
                if (stream == null) {
                    notifyComplete(component, callback)
                    return
                }
                srcBitmap = BitmapFactory.decodeStream(stream)
                // An undecodable source breaks the loop, so later frames are not written;
                // completion follows the loop.
                if (srcBitmap == null) {
                    closeQuietly(stream)
                    break
                }

                val target = VideoEditOptions.getResAbsolutePath(component.key, dstPath)
                val output = FileOutputStream(target)
                // Here the encoding follows the destination frame's extension, unlike
                // replaceFramesFromFile, which goes by the source.
                if (dstPath.endsWith(".png")) {
                    srcBitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
                } else {
                    srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)
                }

                try {
                    output.flush()
                    output.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val mask = segmentBitmap(frameCfg.venus, srcBitmap)
                // 原图不使用了，回收
                srcBitmap?.let {
                    if (!it.isRecycled) {
                        it.recycle()
                    }
                }
                // A null mask also breaks the loop, so with venus outside 1 to 4 only the first
                // frame is written.
                if (mask == null) {
                    closeQuietly(stream)
                    break
                }

                val maskTarget = VideoEditOptions.getResAbsolutePath(component.key, buildMaskFile(File(dstPath)).absolutePath)
                val maskOutput = FileOutputStream(maskTarget)
                mask.compress(Bitmap.CompressFormat.PNG, 100, maskOutput)
                try {
                    stream.close()
                    maskOutput.close()
                    stream.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // mask 不使用了，回收
                mask.let {
                    if (!it.isRecycled) {
                        it.recycle()
                    }
                }
            }
            notifyComplete(component, callback)
            return
        }
        // 做序列帧的替换
        var i: Int
        val framePathCount = framePathList.size
        val dstPathCount = dstPathList.size
        i = 0
        // Without segmentation each frame is a plain file copy; an empty source path leaves that
        // frame as it was.
        while (i < framePathCount) {
            val dstPath = framePathList[i]
            val target = VideoEditOptions.getResAbsolutePath(component.key, dstPath)
            val srcPath = dstPathList[i % dstPathCount]
            if (srcPath.isEmpty()) {
                i++
                continue
            }
            FileUtils.copyFile(srcPath, target)
            i++
        }
        notifyComplete(component, callback)
    }

    private fun isVideoFile(selectData: String): Boolean {
        // Only a .mp4 ending counts as video; lowercasing with Locale.US lets CLIP.MP4 match,
        // while any other format takes the image path.
        return selectData.toLowerCase(Locale.US).endsWith(".mp4")
    }
}
