/*
 * Lets the user crop an image read from an input Uri and writes the result to the output Uri's
 * path, then returns RESULT_OK to the calling fragment. Callers open it through the companion
 * start, which puts both Uris and a serializable CropOption into the intent. onCreate reads them
 * back and closes the screen if any is missing. Tapping done starts one crop coroutine at a time
 * on the main thread. It takes the cropped bitmap, then scales and encodes it on the IO
 * dispatcher, sets the result and finishes, with a progress dialog shown until a finally block
 * dismisses it.
 */
package com.ai.material.videoeditor3.ui.cropper

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.common.util.thread.ThreadUtils
import app.jalvevan.JalveVan
import base.videoeditor.core.common.widget.CropTouchListener
import app.widget.LoadingDialog2
import com.ai.material.videoeditor3.R
import com.theartofdev.edmodo.cropper.CropImageView
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.log.Logger

class VEImageCropperActivity : AppCompatActivity() {

    /**
     * Created lazily on first use, which is normally showProgress at the start of a crop.
     */
    private val progressDialog by lazy {
        LoadingDialog2()
    }

    private lateinit var inputUri: Uri
    private lateinit var outputUri: Uri
    private lateinit var mOption: CropOption

    private lateinit var closeView: ImageView
    private lateinit var doneView: ImageView
    private lateinit var cropImageView: CropImageView

    private var cropJob: Job? = null

    companion object {
        /**
         * Returns silently when the fragment is null or has no context. resultCode is passed as
         * the request code, so the result arrives in that fragment's onActivityResult.
         */
        fun start(fragment: Fragment?, inputUri: Uri, outputUri: Uri, option: CropOption?, resultCode: Int) {
            if (fragment == null) {
                return
            }
            val context = fragment.context ?: return
            Logger.debug(TAG, "start inputUri=%s,outputUri=%s", inputUri.toString(), outputUri.toString())
            val intent = Intent(context, VEImageCropperActivity::class.java)
            intent.putExtra(INPUT_URI, inputUri)
            intent.putExtra(OUTPUT_URI, outputUri)
            intent.putExtra(OPTION, option)
            fragment.startActivityForResult(intent, resultCode)
        }

        private const val INPUT_URI = "INPUT_URI"
        private const val OUTPUT_URI = "OUTPUT_URI"
        private const val OPTION = "OPTION"

        private const val TAG = "VEImageCropperActivity"
    }


    /**
     * -1 means unset. The aspect ratio and output size apply only when both of their values are
     * positive, and an unknown format falls back to PNG. For example, aspectX=16 and aspectY=9
     * lock the crop frame to 16:9.
     */
    class CropOption : Serializable {
        var aspectX: Int = -1
        var aspectY: Int = -1
        var outputX: Int = -1
        var outputY: Int = -1
        var outputFormat: Int = OUTPUT_FORMAT_PNG

        companion object {
            const val OUTPUT_FORMAT_PNG = 1
            const val OUTPUT_FORMAT_JPG = 2
            const val OUTPUT_FORMAT_WEBP = 3
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_editor_3_image_cropper_activity)

        // A missing Uri makes !! throw, and a null or wrongly typed option makes the cast throw.
        // Either way the activity finishes before initViews, so the lateinit fields are never
        // read.
        try {
            inputUri = intent.getParcelableExtra(INPUT_URI)!!
            outputUri = intent.getParcelableExtra(OUTPUT_URI)!!
            mOption = intent.getSerializableExtra(OPTION) as CropOption
        } catch (e: Exception) {
            finish()
            return
        }

        Logger.info(TAG, "onCreate mInputUri=$inputUri, mOutputUri=$outputUri")

        initViews()
    }


    @SuppressLint("ClickableViewAccessibility")
    private fun initViews() {
        closeView = findViewById<ImageView>(R.id.ve_image_crop_close)
        doneView = findViewById<ImageView>(R.id.ve_image_crop_done)
        cropImageView = findViewById<CropImageView>(R.id.cropImageView)

        // The image loads asynchronously on the given executor, so a crop tapped before loading
        // ends may get a null bitmap.
        cropImageView.setImageUriAsync(inputUri, ThreadUtils.executor())
        cropImageView.setShowProgressBar(true)

        val cropTouchListener = CropTouchListener()
        closeView.setOnTouchListener(cropTouchListener)
        doneView.setOnTouchListener(cropTouchListener)

        closeView.setOnClickListener {
            finish()
        }
        doneView.setOnClickListener {
            preDoCrop()
        }

        // With either value not positive, the crop window keeps CropImageView's default behaviour.
        if (mOption.aspectX > 0) {
            if (mOption.aspectY > 0) {
                cropImageView.setAspectRatio(mOption.aspectX, mOption.aspectY)
            }
        }
    }

    private fun preDoCrop() {
        Logger.info(TAG, "preDoCrop begin")
        // Ignores repeated taps while a crop is still running, so only one save writes to the
        // output file at a time.
        if (cropJob != null && cropJob!!.isActive) {
            Logger.warn(TAG, "cropJob isActive")
            return
        }
        cropJob = doCrop()
    }

    private fun doCrop(): Job {
        return lifecycleScope.launch(Dispatchers.Main) {
            try {
                showProgress()
                val cropped = cropImageView.croppedImage
                if (cropped == null) {
                    Logger.warn(TAG, "preDoCrop cropped == null")
                    JalveVan.getInstance().toast.showResId(R.string.video_editor_crop_image_fail)
                    // Returning here still runs finally, which closes the dialog. The activity
                    // stays open so the user can try again.
                    return@launch
                }

                saveCropBitmap(cropped)
                setResult(Activity.RESULT_OK)
                finish()
            } catch (e: CancellationException) {
                Logger.warn(TAG, "doCrop abort. cancel by user.")
            } catch (e: Exception) {
                Logger.error(TAG, "doCrop failed", e)
                JalveVan.getInstance().toast.showResId(R.string.video_editor_crop_image_fail)
            } finally {
                dismissProgress()
            }
        }
    }

    private suspend fun saveCropBitmap(cropped: Bitmap) {
        withContext(Dispatchers.IO) {
            val begin = System.currentTimeMillis()
            // The bitmap is stretched to the exact size without keeping its ratio. For example, a
            // 1000x600 crop with outputX=512 and outputY=512 becomes 512x512.
            val bitmap = if (mOption.outputX > 0 && mOption.outputY > 0) {
                Bitmap.createScaledBitmap(cropped, mOption.outputX, mOption.outputY, false)
            } else {
                cropped
            }
            val compressFormat: Bitmap.CompressFormat = when (mOption.outputFormat) {
                CropOption.OUTPUT_FORMAT_PNG -> Bitmap.CompressFormat.PNG
                CropOption.OUTPUT_FORMAT_JPG -> Bitmap.CompressFormat.JPEG
                CropOption.OUTPUT_FORMAT_WEBP -> Bitmap.CompressFormat.WEBP
                else -> Bitmap.CompressFormat.PNG
            }
            // The Uri's path is opened as a plain file and overwritten. The quality of 95 has no
            // effect on PNG. If compress fails, the IOException reaches doCrop's general handler
            // and the user sees the failure toast.
            FileOutputStream(outputUri.path).use { fos ->
                if (!bitmap.compress(compressFormat, 95, fos)) {
                    throw IOException("Bitmap compress failed")
                }
            }
            // keep the progress dialog visible for at least one second
            val interval = System.currentTimeMillis() - begin
            // For example, if scaling and encoding took 300 ms, the code sleeps 700 ms. The sleep
            // blocks the IO worker thread, not the main thread.
            if (interval < 1000) {
                SystemClock.sleep(1000 - interval)
            }
        }
    }

    private fun showProgress() {
        // Errors from showing the dialog are only printed, so the crop goes on without a visible
        // dialog.
        if (isFinishing) {
            return
        }
        try {
            progressDialog.setMessage(getString(R.string.video_editor_progress_wait))
            progressDialog.showLoading(this, "ve image loading progress")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun dismissProgress() {
        progressDialog.run {
            // dismiss is called only when showsDialog is true, because the finally block runs this
            // even when showProgress returned early.
            if (showsDialog) {
                dismiss()
            }
        }
    }
}
