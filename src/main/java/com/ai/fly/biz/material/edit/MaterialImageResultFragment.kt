/*
 * Shows a finished template image in a rounded preview, resizes the preview view to the image's
 * aspect ratio and saves the image to shared storage once storage permission is granted. create
 * packs the item and path into arguments, and onCreate reads them back. initData then reads the
 * image bounds, loads the image with Glide and requests permission, and a grant triggers the save.
 * The saved flag stops a repeat save. The check*Installed overrides share the image directly when
 * the inherited check returns false, and onCleanup offers a system share limited to a fixed list
 * of packages.
 */
package com.ai.fly.biz.material.edit

import android.Manifest
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.ViewTreeObserver
import com.ai.fly.R
import com.bi.basesdk.pojo.MaterialItem
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralavo.commonutil.util.AppCacheFileUtil
import app.filecache.MediaStoreHelper
import app.material.edit.impl.SocialAppCheckFragment
import app.share.FacebookShareUtils
import app.share.ShareUtils
import app.share.SystemShareUtils
import app.util.DensityUtil2
import app.media.util.FileUtils
import app.util.permission.ToastUtil
import kotlinx.android.synthetic.main.material_image_result_fragment.*
import java.io.File
import java.io.IOException

/**
 * 模板image结果预览
 *
 */
class MaterialImageResultFragment : SocialAppCheckFragment(),
    ViewTreeObserver.OnGlobalLayoutListener {

    companion object {

        /**
         * The keys "material_item" and "image_path" must match the ones onCreate reads, or the
         * fragment gets no item or path.
         */
        @JvmStatic
        fun create(item: MaterialItem?, imagePath: String?): MaterialImageResultFragment {
            val fragment = MaterialImageResultFragment()
            val data = Bundle()
            data.putSerializable("material_item", item)
            data.putString("image_path", imagePath)
            fragment.arguments = data
            return fragment
        }
    }

    private var materialItem: MaterialItem? = null
    private var imagePath: String? = null
    /**
     * Width divided by height of the image file. It stays 0 until readImageRatio runs, and
     * onGlobalLayout does nothing while it is 0.
     */
    private var imageRatio = 0f
    /**
     * Set before or during a save so that later calls return early. The public-directory path
     * resets it when the copy fails.
     */
    private var saved = false

    /**
     * Lazy, but onDestroy reads it, so it is created at destroy even if nothing was shared.
     */
    private val shareUtils by lazy {
        FacebookShareUtils(activity)
    }

    private val layoutId = R.layout.material_image_result_fragment

    override fun getRootLayoutId() = layoutId

    override fun initData() {
        // With no path, there is no preview, no ratio and no save.
        imagePath?.let {
            readImageRatio()
            Glide.with(this)
                .load(File(imagePath))
                .placeholder(R.drawable.app_bg_default_cover)
                .apply(
                    RequestOptions()
                        .transform(
                            CenterCrop(),
                            RoundedCorners(DensityUtil2.dp(10f))
                        )
                )
                .into(mResultImageIv)

            // On grant the first lambda saves the image. On denial the second lambda shows the
            // storage permission dialog.
            requestPermission(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                887,
                {
                    saveImage()
                }, {
                    showPermissionDialog(getString(R.string.permission_storage))
                }
            )
        }
    }

    override fun initListener() {
        // The listener stays registered until onGlobalLayout finishes one resize, so it can wait
        // for the ratio to be read.
        mResultImageIv?.viewTreeObserver?.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        // Returning here keeps the listener attached, so a later layout pass can retry.
        if (imageRatio == 0.0f) {
            return
        }

        if (mResultImageIv != null) {
            var imageWidth = mResultImageIv.width
            var imageHeight = mResultImageIv.height

            // Example with a 1000x800 view: ratio 2 gives height 500. Ratio 0.5 gives realWith
            // 400, so the width becomes 400 and the height stays 800. In a 300x800 view, ratio 0.5
            // gives realWith 400 > 300, so the height becomes 300/0.5 = 600 and the width stays
            // 300.
            if (imageRatio > 1) {
                imageHeight = (imageWidth / imageRatio).toInt()
            } else if (imageRatio < 1) {
                val realWith = (imageHeight * imageRatio).toInt()
                if (realWith > imageWidth) {
                    imageHeight = (imageWidth * 1.0f / imageRatio).toInt()
                } else {
                    imageWidth = realWith
                }
            } else {
                imageHeight = imageWidth
            }

            mResultImageIv.layoutParams.width = imageWidth
            mResultImageIv.layoutParams.height = imageHeight

            // The listener is removed after the first sized pass so the view is resized only once.
            mResultImageIv?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            materialItem = it.getSerializable("material_item") as MaterialItem
            imagePath = it.getString("image_path")
        }
    }

    private fun readImageRatio() {
        imagePath?.let {
            val options = BitmapFactory.Options()
            // Decodes only the dimensions without allocating pixels. For example, 1080x1920 gives
            // a ratio of 0.5625.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(it, options)
            imageRatio = options.outWidth.toFloat() / options.outHeight
        }
    }

    private fun saveImage() {
        // Below Android 10 the file is copied through the file system. From Android 10 on it is
        // inserted through the media store.
        if (MediaStoreHelper.isBelowAndroid10()) {
            saveImageToPublicDirectory()
        } else {
            saveImageToMediaStore()
        }
    }

    /**
     * 通过媒体库保存图片
     */
    fun saveImageToMediaStore() {
        activity ?: return

        // The flag is set before the insert, so a second call never inserts again.
        if (saved) return
        saved = true

        val path = imagePath
        val displayName = File(imagePath).name

        MediaStoreHelper.insertImage(path, displayName, "android_ten_media")
    }

    /**
     * 保存到公共目录下
     */
    fun saveImageToPublicDirectory() {
        val path = imagePath ?: return
        activity ?: return
        if (saved) return
        // The copy goes into the app cache directory "result_video", which must exist, as must the
        // source file.
        val tempCacheDirFile = AppCacheFileUtil.getCacheDir("result_video")
        if (!File(path).exists() || tempCacheDirFile == null || !tempCacheDirFile.exists()) {
            ToastUtil.show(R.string.str_save_image_fail)
        } else {
            saved = true
            val fileName = buildSaveFileName(path)
            val targetFile = File(tempCacheDirFile, fileName)
            try {
                FileUtils.copyFile(File(path), targetFile)
                // Both the copied file and its directory are scanned so the media store picks up
                // the image.
                FileUtils.scanMedia(activity, targetFile)
                FileUtils.scanMedia(activity, tempCacheDirFile)
            } catch (e: IOException) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                // Clearing the flag sends control into the fallback block below.
                saved = false
            }

            // Runs only when the copy failed. It marks the image saved and then asks for media
            // scans instead of copying again.
            if (!saved) {
                saved = true
                var dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                if (dcimDir == null || !dcimDir.exists() || !dcimDir.isDirectory) {
                    // If the public DCIM directory is unusable, the path is built by hand under
                    // the external storage root.
                    dcimDir = File("${Environment.getExternalStorageDirectory().absolutePath}${File.separator}${Environment.DIRECTORY_DCIM}")
                }

                if (dcimDir.exists() && dcimDir.isDirectory) {
                    val cameraDir = File(dcimDir, "Camera")
                    try {
                        // Requests a scan of the original image path and of DCIM/Camera. No file
                        // is written into Camera here.
                        activity?.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(path))))
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            MediaScannerConnection.scanFile(getContext(), arrayOf(cameraDir.absolutePath), null, null);
                        } else {
                            activity?.sendBroadcast(Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(cameraDir)))
                        }
                    } catch (e : Throwable) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                } else {
                    if (!dcimDir.exists()) {
                        ToastUtil.show(R.string.str_save_image_fail)
                    } else {
                        ToastUtil.show(R.string.str_save_image_fail)
                    }
                }
            }
        }
    }

    private fun buildSaveFileName(imagePath: String): String {
        // The extension is everything from the last '.' in the file name, so "/sdcard/out.png"
        // gives ".png". A name without a '.' gives no extension.
        val fileName = File(imagePath).name
        val index = fileName.lastIndexOf(".")
        val subfixName = if (index >= 0) fileName.substring(index) else ""
        // Produces a name like "<app name>_<biName>_<millis>.png". The !! throws if no material
        // item was passed.
        return "${getString(R.string.app_name)}_${materialItem!!.biName}_${System.currentTimeMillis()}$subfixName"
    }

    /**
     * Returns true when the inherited check passes. Otherwise it shares the image straight to the
     * app and returns false. The other check overrides follow the same shape.
     */
    override fun checkFacebookInstalled(): Boolean {
        if(super.checkFacebookInstalled()){
            return true
        }
        imagePath?.let { shareUtils.shareImage(it) }
        return false
    }

    override fun checkMessengerInstalled(): Boolean {
        if(super.checkMessengerInstalled()){
            return true
        }
        ShareUtils.shareVideoToMessenger(context, imagePath)
        return false
    }

    override fun checkWhatsappInstalled(): Boolean {
        if(super.checkWhatsappInstalled()){
            return true
        }
        ShareUtils.shareImageToWhatsapp(context, imagePath)
        return false
    }

    override fun checkTikTokInstalled(): Boolean {
        if(super.checkTikTokInstalled()){
            return true
        }
        // This repeats the inherited check and shares nothing.
        super.checkTikTokInstalled()
        return false
    }

    override fun checkInstagramInstalled(): Boolean {
        if(super.checkInstagramInstalled()){
            return true
        }
        ShareUtils.shareImageToInstagram(context, imagePath)
        return false
    }

    override fun onCleanup() {
        // Offers the system share sheet for the image, limited to the listed package names.
        activity?.let {
            val list = ArrayList<String>()
            list.add("com.facebook.katana")
            list.add("com.whatsapp")
            list.add("com.facebook.orca")
            list.add("com.ss.android.ugc.trill")
            list.add("com.zhiliaoapp.musically")
            list.add("com.instagram.android")
            SystemShareUtils.shareMedia(it, imagePath, list)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        shareUtils.onDestroy()
    }
}
