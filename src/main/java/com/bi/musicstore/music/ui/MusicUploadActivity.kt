package com.bi.musicstore.music.ui

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.player.MSAudioPlayer
import com.bi.musicstore.music.ui.adapter.LocalMusicUploadAdapter
import com.bi.musicstore.music.ui.vm.MusicLocalViewModel
import com.bi.musicstore.music.ui.vm.MusicUploadViewModel
import com.bi.musicstore.music.ui.widget.CopyrightDialog
import com.bi.musicstore.music.ui.widget.MSProgressDialog
import com.dralavo.widget.MultiStatusView
import app.util.permission.ToastUtil
import app.log.Logger
import tv.athena.util.RuntimeInfo

class MusicUploadActivity: MSBaseActivity() {


    companion object {
        private const val TAG = "LocalMusicUploadActivity"

        /**
         * Lower duration bound, 5000 ms, passed to loadLocalMusic. The upper bound of
         * Long.MAX_VALUE sets no practical limit.
         */
        private const val MUSIC_MIN_DURATION = 5 * 1000L
        private const val MUSIC_MAX_DURATION = Long.MAX_VALUE

        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, MusicUploadActivity::class.java)
            context.startActivity(intent)
        }
    }

    private var statusView: MultiStatusView? = null
    private val adapter = LocalMusicUploadAdapter()
    /**
     * Paths checked in uploadMusic. A path already listed here shows the success toast instead of
     * starting another upload.
     */
    private val uploadedList by lazy {
        ArrayList<String>()
    }

    private val uploadViewModel:MusicUploadViewModel by viewModels()
    private val localViewModel:MusicLocalViewModel by viewModels()

    private var progressDialog: MSProgressDialog? = null
    private var copyrightDialog: CopyrightDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.music_store_activity_upload)
        initViews()
        initListeners()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        dismissUploadDialog()
        copyrightDialog?.takeIf { it.isShowing }?.dismiss()
        adapter.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Stops any preview playback started by a row tap once the screen leaves the foreground.
        MSAudioPlayer.stop()
    }

    private fun dismissUploadDialog() {
        progressDialog?.run {
            if (this.isShowing) {
                this.dismiss()
            }
        }
    }

    private fun initViews() {
        findViewById<TextView>(R.id.titleBarTv)?.text = resources.getString(R.string.music_store_upload_title)

        // Inflated without a parent and handed to the adapter as its empty view. It starts in
        // status 1 (loading) until the permission result sets content or error.
        statusView = LayoutInflater.from(this).inflate(R.layout.music_store_multi_status, null) as MultiStatusView
        statusView?.run {
            this.setEmptyText(R.string.music_store_local_no_data)
            // loading
            this.setStatus(1)
            adapter.emptyView = this
        }

        findViewById<RecyclerView>(R.id.contentRv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.contentRv).adapter = adapter
    }

    private fun initListeners() {
        findViewById<ImageView>(R.id.titleBarLeftBtn)?.setOnClickListener {
            finish()
        }

        adapter.setOnItemClickListener { adapter, view, position ->
            this@MusicUploadActivity.adapter.getItem(position)?.run {
                this@MusicUploadActivity.adapter.togglePlayState(this)
            }
        }
        adapter.setOnItemChildClickListener { _adapter, view, position ->
            when (view.id) {
                R.id.uploadBt -> {
                    Logger.info(TAG, "uploadMusic $position")
                    if (MSServices.bizService?.isLogin() == false) {
                        MSServices.bizService?.gotoLoginPage(this)
                        return@setOnItemChildClickListener
                    }
                    showCopyrightDialog(adapter.getItem(position))
                }
            }
        }
        progressDialog?.setOnCancelListener {
            dismissUploadDialog()
            ToastUtil.showToast(R.string.music_store_cancel_generate)
            uploadViewModel.cancelPost()
        }

        // Status codes: 3 opens the dialog at 0, 1 updates it, 0 and 2 close it with a success or
        // failure toast, and 4 closes it silently. A null value or any other code is ignored.
        uploadViewModel.postLoadStatus.observe(this, Observer {
            when(it?.status) {
                // posting started
                3 -> {
                    showPostProgress()
                }
                // progress update
                1 -> {
                    // progress is a fraction scaled to a percentage. For example, 0.42 becomes 42,
                    // and 0.999 truncates to 99.
                    onUpdatePostProgressDialog((it.progress * 100).toInt())
                }
                // success
                0 -> {
                    ToastUtil.showToast(R.string.music_store_video_post_success)
                    dismissUploadDialog()
                }
                // failure
                2 -> {
                    dismissUploadDialog()
                    ToastUtil.showToast(R.string.music_store_video_post_fail)
                }
                // canceled
                4 -> {
                    dismissUploadDialog()
                }
            }
        })

        localViewModel.localMusicListLiveData.observe(this, Observer {
            onLoadLocalMusicSuccess(it)
        })
    }

    private fun initData() {
        // The request code is not checked in onRequestPermissionsResult. Every result leads to the
        // grant check there.
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 0x278)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Checks the current grant state instead of reading grantResults. An earlier grant also
        // leads to loading, while a denial switches the status view to the error text.
        if (ContextCompat.checkSelfPermission(RuntimeInfo.getAppContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            localViewModel.loadLocalMusic(MUSIC_MIN_DURATION, MUSIC_MAX_DURATION)
        } else {
            statusView?.setErrorText(R.string.music_store_external_permission)
            // error
            statusView?.setStatus(2)
        }
    }

    private fun showPostProgress() {
        // Skips the dialog while the activity is finishing or destroyed, because a window cannot
        // be shown for it then.
        if (!isFinishing && !isDestroyed) {
            // Created once and reused. Each new post resets the message and the progress to 0 and
            // re-registers the cancel handler, which stops the upload through cancelPost.
            if (progressDialog == null) {
                progressDialog = MSProgressDialog(this).apply {
                    setCanceledOnTouchOutside(false)
                }
            }
            progressDialog?.setMessage(R.string.music_store_post_video_ing)
            progressDialog?.setProgress(0)
            progressDialog?.setOnCancelListener {
                dismissUploadDialog()
                ToastUtil.showToast(R.string.music_store_cancel_generate)
                uploadViewModel.cancelPost()
            }
            if (progressDialog?.isShowing?.not()?:false) {
                progressDialog?.takeIf { !it.isShowing }?.show()
            }
        }
    }

    private fun onUpdatePostProgressDialog(progress: Int) {
        // Updates are dropped while the dialog is hidden, for example after the user cancels and
        // before status 4 arrives.
        if (progressDialog?.isShowing == true && !isDestroyed) {
            progressDialog?.setProgress(progress)
        }
    }

    private fun onLoadLocalMusicSuccess(musicList: List<MusicItem>) {
        // content
        statusView?.setStatus(0)
        adapter.setNewData(musicList)
    }

    private fun showCopyrightDialog(item: MusicItem?) {
        if (!isFinishing && !isDestroyed) {
            // A fresh dialog replaces the stored reference on every tap. The listener dismisses it
            // first, and only the positive button starts the upload of the item captured here.
            copyrightDialog = CopyrightDialog(this).apply {
                setBtnClickListener { dialog, which ->
                    dialog.dismiss()
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        uploadMusic(item)
                    }
                }
            }
            copyrightDialog?.takeIf { !it.isShowing }?.show()
        }
    }

    private fun uploadMusic(musicItem: MusicItem?) {
        musicItem?.run {
            // Repeated uploads of the same path end here with a toast and no new request.
            if (uploadedList.contains(musicItem.musicPath)) {
                val message = resources.getString(R.string.music_store_upload_music_success)
                ToastUtil.showToast(message)
                return
            }

            // An empty or null path leaves the lambda without calling the view model.
            if (TextUtils.isEmpty(musicItem.musicPath)) return@run

            uploadViewModel.uploadMusic(this)
        }
    }
}
