/*
 * Lets the user crop a chosen image into an avatar: the image whose path comes from the arguments
 * is loaded into the zoomable image view, and the blurring view is drawn over it and redrawn
 * whenever that view invalidates. Tapping done crops the centre region and writes it as a JPEG in
 * the background, then reports the outcome with a toast on the main thread. Tapping cancel either
 * finishes the host or pops this fragment. Views are bound in onCreateView, so onActivityCreated
 * relies on those lateinit fields already being set, and the host's status bar colour is set on
 * binding and again on destroy.
 */
package app.album.list

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.glide.api.CacheOptions
import app.glide.util.AvatarUpdateResult
import app.util.permission.ToastUtil
import com.bi.baseapi.service.image.IImageService
import com.bi.baseui.blurview.AvatarEditBlurringView
import com.bi.baseui.imageview.xuanimageview.XuanImageView
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.localvideo.albumchoose.AvatarChooseAlbumActivity
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.log.MLog
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import tv.athena.core.axis.Axis
import java.io.FileOutputStream

/**
 * @Description: 头像裁剪
 *
 */
class AvatarEditFragment : Fragment() {

    private lateinit var imagePath: String
    /**
     * Assigned only in bindViews; reading this field or blurringView before onCreateView runs
     * throws UninitializedPropertyAccessException.
     */
    lateinit var xuanImageView: XuanImageView
    lateinit var blurringView: AvatarEditBlurringView
    /**
     * Set from the BITMAP_AFTER_TAKE_PHOTO argument; when true, cancel finishes the whole activity
     * instead of asking the host to pop this fragment.
     */
    var isBitmapAfterTakePhoto: Boolean = false
    /**
     * Kept so that onDestroy can dispose a save that is still running; each tap of done overwrites
     * it with the newest subscription.
     */
    private var saveDisposable: Disposable? = null

    private fun bindViews(view: View) {
        if (activity != null && activity is AvatarChooseAlbumActivity) {
            (activity as AvatarChooseAlbumActivity).applyStatusBarColor(Color.parseColor("#1f1f1f"))
        }

        // Acts only when hosted by AvatarChooseAlbumActivity, and every tap starts a fresh save.
        view.findViewById<TextView>(R.id.doneEntry).setOnClickListener {
            if (activity != null && activity is AvatarChooseAlbumActivity) {
                ToastUtil.showToast(getString(R.string.saving))
                saveAvatar()
            }
        }

        view.findViewById<TextView>(R.id.cancelEntry).setOnClickListener {
            if (activity != null && activity is AvatarChooseAlbumActivity) {
                if (isBitmapAfterTakePhoto) {
                    requireActivity().finish()
                } else {
                    (activity as AvatarChooseAlbumActivity).popImageTargetFragment()
                }
                ToastUtil.showToast(getString(R.string.canceled))
            }
        }

        xuanImageView = view.findViewById(R.id.avatar)
        blurringView = view.findViewById(R.id.blurring_view)
    }

    private fun saveAvatar() {
        // Because of subscribeOn(io), the crop and file write run off the main thread, while
        // observeOn delivers both callbacks on the main thread.
        saveDisposable = Observable.create(ObservableOnSubscribe<String> { e ->
            var croppedImage = ""
            var fos: FileOutputStream? = null
            // A null crop ends the stream with an error before any file is created, so nothing is
            // written.
            val bitmap: Bitmap? = blurringView.getCenterCroppedBitmap()

            if (bitmap == null) {
                e.onError(Throwable("Error crop avatar"))
                return@ObservableOnSubscribe
            }

            val path = BasicConfig.getAvatarSavePath()

            if (path == null) {
                e.onError(Throwable("Error create file on SD card"))
                return@ObservableOnSubscribe
            }
            // The path is concatenated directly, so it must end with a separator; for example,
            // "/a/" at millis 1234 gives "/a/avatar_edit_1234.jpg".
            val fileName = path + "avatar_edit_" + System.currentTimeMillis() + ".jpg"
            croppedImage = fileName
            try {
                fos = FileOutputStream(fileName)
                // JPEG quality 90 on the 0 to 100 scale.
                bitmap!!.compress(Bitmap.CompressFormat.JPEG, 90, fos)
                fos!!.flush()
                fos.close()
                e.onNext(croppedImage)
                e.onComplete()
            } catch (exp: Exception) {
                // Closes the stream only if it was opened, then re-emits just the message, so the
                // original exception type and stack trace are not passed on.
                fos?.close()
                e.onError(Throwable(exp.message))
                return@ObservableOnSubscribe
            }
        })
            .flatMap { filePath ->
                if (activity != null && activity is AvatarChooseAlbumActivity) {
                    (activity as AvatarChooseAlbumActivity).elapsedTime
                }

                // The avatar update always reports an error.
                Observable.create(ObservableOnSubscribe<AvatarUpdateResult> { emitter ->
                    emitter.onError(Throwable("error update avatar"))
                })
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Skips the toast and host call once the fragment is detached, because the
                    // result can arrive after the user has left.
                    if (!isAdded) {
                        return@subscribe
                    }
                    ToastUtil.showToastRes(R.string.saving_succeed)

                    if (activity != null && activity is AvatarChooseAlbumActivity) {
                        (activity as AvatarChooseAlbumActivity).finishWithOk()
                    }
                },
                { throwable ->
                    if (!isAdded) {
                        return@subscribe
                    }
                    ToastUtil.showToastRes(R.string.saving_failed)
                    // Failures are logged under TAG with only the message text.
                    MLog.error(TAG, throwable.message)
                })

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The blur view reads from the image view, and the callback keeps the blur in step with
        // every pan or zoom redraw.
        blurringView.setBlurredView(xuanImageView)
        xuanImageView.setInvalidateCallback {
            blurringView.invalidate()
        }

        // Falls back to false when there are no arguments or the key is absent.
        isBitmapAfterTakePhoto = if (arguments != null) {
            if (requireArguments().containsKey("BITMAP_AFTER_TAKE_PHOTO")) {
                requireArguments().getBoolean("BITMAP_AFTER_TAKE_PHOTO")
            } else {
                false
            }
        } else {
            false
        }

        imagePath = ""
        if (arguments != null) {
            if (requireArguments().containsKey("IMAGE_PATH")) {
                // A missing or null path becomes an empty string, which is then passed to the
                // loader as is.
                imagePath = requireArguments().getString("IMAGE_PATH") ?: ""
            }
        }
        val iImageService = Axis.getService(IImageService::class.java)
        // Loads with disk caching disabled; if no image service is registered, nothing is loaded
        // and the image view stays empty.
        iImageService?.universalLoadUrl(
            imagePath,
            xuanImageView, 0, false, false,
            CacheOptions(true, DiskCacheStrategy.NONE), false, -1
        )
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val contentView = inflater.inflate(R.layout.fragment_avatar_edit, container, false)
        bindViews(contentView)
        return contentView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops any pending callback from reaching this fragment after destruction.
        saveDisposable?.dispose()
        if (activity != null && activity is AvatarChooseAlbumActivity) {
            (activity as AvatarChooseAlbumActivity).applyStatusBarColor(Color.parseColor("#080808"))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {
        val TAG = "AvatarEditFragment"
    }
}
