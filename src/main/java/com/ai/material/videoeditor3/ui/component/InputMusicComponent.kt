/*
 * Manages one music input of the video editor: it shows the current track's title, lets the user
 * pick a replacement through the media picker, and can restore the input's default track. Before
 * the picker opens, the shared click handler backs up the default audio, lyric and segments files
 * so that resetMusic can copy them back later. A picked track is checked, its clipped file is
 * copied to a wav file for this input, and its lyric is downloaded in the background. The rest of
 * the editor reads musicPath and currentLyricPath, and each change to them is announced through
 * dispatchInputChangeEvent.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.log.Logger
import app.media.util.FileUtils
import com.ai.material.videoeditor3.R
import com.yy.bi.videoeditor.mediapicker.MusicBean
import com.yy.bi.videoeditor.pojo.InputBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.jalvevan.JalveVan
import app.lyric.LyricDownloader
import app.util.DensityUtil2
import saveme.Save
import java.io.File

open class InputMusicComponent(context: Context, container: ViewGroup) :
    BaseInputComponent<MusicBean>(context, container) {

    /**
     * Path of the picked original file, before any clipping, as returned by getPickedMusicPath.
     */
    @Save
    @JvmField
    var sourcePath: String? = null

    /**
     * Holds the lyric path while lyrics are hidden and is empty while they are shown;
     * switchLyricFile moves the path between this field and currentLyricPath.
     */
    @Save
    @JvmField
    var backupLyricPath = ""

    private var titleView: TextView? = null
    private var clearView: TextView? = null
    private var lyricButton: TextView? = null
    private var chooseImage: ImageView? = null

    init {
        // createView ran inside the base constructor, before the initializers above reset these
        // fields to null, so the views are looked up again here.
        titleView = rootView.findViewById(R.id.title_tv)
        clearView = rootView.findViewById(R.id.clear_tv)
        chooseImage = rootView.findViewById(R.id.choose_image)
        lyricButton = rootView.findViewById(R.id.lyric_btn)
    }
    /**
     * Set in onBeanChanged from whether the input's default lyric file exists; updateLyricView
     * shows the lyric button only when this is true and currentLyricPath is set.
     */
    var hasLyric = false


    /**
     * Lyric used for output; loadMusic and resetMusic clear it, and the download callback fills
     * it.
     */
    @Save
    @JvmField
    var currentLyricPath = ""
    /**
     * Audio path handed out by getOutputMusicPath: the per-input wav after a pick, the default
     * backup after resetMusic, or null after a failed copy.
     */
    @Save
    @JvmField
    var musicPath: String? = null
    /**
     * Non-null only while a picked track is loaded; hasMusic and updateView read it.
     */
    @Save
    @JvmField
    var musicBean: MusicBean? = null

        /**
         * The name includes inputBean.type and id, so each input has its own backup; the !! throws
         * on first access if resolveResourcePath returns null.
         */
        private val backupMusicFile by lazy { File(resolveResourcePath("backup_original_wtp_${inputBean.type}_${inputBean.id}.wav")!!) }
        private val currentLyricFile by lazy { File(inputBean.getMusicLyric(resourcePath)) }
        /**
         * The backup is the current lyric path with ".bak" appended, so "name" becomes "name.bak"
         * in the same folder.
         */
        private val backupLyricFile by lazy { File(inputBean.getMusicLyric(resourcePath) + ".bak") }
        /**
         * These are null when the input has no segmentRelativePath, and switchMusicSegments then
         * treats the segments as missing.
         */
        private val currentSegmentsFile by lazy {
            if (inputBean.segmentRelativePath.isNullOrEmpty()) {
                null
            } else {
                File(resolveResourcePath(inputBean.segmentRelativePath)!!)
            }
        }
        private val backupSegmentsFile by lazy {
            if (inputBean.segmentRelativePath.isNullOrEmpty()) {
                null
            } else {
                File(resolveResourcePath(inputBean.segmentRelativePath + ".bak")!!)
            }
        }

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        val v = inflater.inflate(R.layout.video_editor_3_input_music, container, false)
        titleView = v.findViewById(R.id.title_tv)
        clearView = v.findViewById(R.id.clear_tv)
        chooseImage = v.findViewById(R.id.choose_image)
        lyricButton = v.findViewById(R.id.lyric_btn)
        // Caps the title width; on a 1080 px screen at density 3 this gives 1080 - 480 = 600 px.
        val maxWidth = DensityUtil2.getScreenWidth() - DensityUtil2.dp2px(160.0f)
        titleView?.setMaxWidth(maxWidth)
        return v
    }

    override fun bindListeners() {
        // Backs up the default audio, lyric and segments before the picker opens; the audio copy
        // runs asynchronously, so it may still be in progress when the picker appears.
        val onClickListener = View.OnClickListener {
            backupDefaultMusic()
            switchMusicLyric(false)
            switchMusicSegments(false)
            // Allows only mp3 and aac files up to inputBean.maxLength; the result returns with
            // primaryId, which onActivityResult matches.
            mediaPicker.startMusicPickerForResult(
                fragment,
                inputBean.maxLength,
                arrayOf("mp3", "aac"),
                primaryId
            )
            JalveVan.getInstance().statistics.onEvent("MaterialLocalVideoSelectMusic", mapOf("path" to primaryPath.orEmpty()))
        }

        titleView?.setOnClickListener(onClickListener)
        chooseImage?.setOnClickListener(onClickListener)
        rootView?.setOnClickListener(onClickListener)
        titleView?.setOnClickListener(onClickListener)

        // Restores the input's default title, hides the clear control, and copies the backups back
        // through resetMusic.
        clearView?.setOnClickListener {
            clearView?.visibility = View.GONE
            titleView?.text = inputBean.title
            resetMusic()
            JalveVan.getInstance().statistics.onEvent("MaterialLocalVideoRestoreDefaultMusic", mapOf("path" to primaryPath.orEmpty()))
        }
        lyricButton?.setOnClickListener {
            // Tag 1 means lyrics are hidden; showing them sets tag 0 and moves backupLyricPath
            // into currentLyricPath, and hiding them does the reverse.
            if (lyricButton?.getTag() as Int == 1) {
                lyricButton?.setTag(0)
                lyricButton?.setText(R.string.video_editor_hide_lyric)
                switchLyricFile(true)
            } else {
                lyricButton?.setTag(1)
                lyricButton?.setText(R.string.video_editor_show_lyric)
                switchLyricFile(false)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Returns false for request codes this component does not own; a primaryId result with an
        // empty or missing path is consumed without loading anything.
        if (requestCode != primaryId && requestCode != secondaryId) return false
        when (requestCode) {
            primaryId -> {
                val item =
                    mediaPicker.parseMusicResult(requestCode, resultCode, data)
                if (item != null && item.path != null && item.path.isNotEmpty()) {
                    loadMusic(item)
                }
                return true
            }
        }
        return true
    }

    override fun updateView() {
        updateTitle(musicBean)
    }

    /**
     * 备份默认的音乐
     */
    fun backupDefaultMusic() {
        // Returns early once a backup file exists, so the first copy of the default track is kept
        // across repeated picks.
        if (backupMusicFile.exists() && backupMusicFile.isFile) {
            return
        }
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Removes a directory occupying the backup path so the copy can create a file
                // there.
                if (backupMusicFile.exists() && !backupMusicFile.isFile) {
                    backupMusicFile.deleteRecursively()
                }
                val sourceFile = File(resolveResourcePath(inputBean.path)!!)
                sourceFile.copyTo(backupMusicFile, true)
            } catch (e: java.lang.Exception) {
                Logger.error("InputMusicComponent", "backupDefaultMusic copyFile error", e)
                try {
                    // Deletes a partial copy so the next call does not find a file and skip the
                    // backup.
                    backupMusicFile.delete()
                } catch (ignore: java.lang.Exception) {
                }
            }
        }
    }

    /**
     * With true, this copies the .bak file over the current lyric. With false, it backs up only
     * when the current file exists and no backup exists yet, so the earliest lyric file is the one
     * kept.
     */
    fun switchMusicLyric(isRestore: Boolean) {
        if (isRestore) {
            if (backupLyricFile.exists()) {
                try {
                    backupLyricFile.copyTo(currentLyricFile, true)
                } catch (e: java.lang.Exception) {
                    Logger.error("InputMusicComponent", "restoreMusicLyric fail", e)
                }
            } else {
                Logger.error("InputMusicComponent", "restoreMusicLyric fail: backupMusicLyricFile not found")
            }
        } else if (currentLyricFile.exists() && !backupLyricFile.exists()) {
            try {
                currentLyricFile.copyTo(backupLyricFile, true)
            } catch (e: java.lang.Exception) {
                Logger.error("InputMusicComponent", "backupMusicLyric fail", e)
            }
        } else {
            Logger.error("InputMusicComponent", "backupMusicLyric fail: lrcFile not found | lrcBak is exist")
        }
    }

    /**
     * Unlike the lyric backup, the segments backup is overwritten every time the current segments
     * file exists.
     */
    fun switchMusicSegments(isRestore: Boolean) {
        if (isRestore) {
            if (backupSegmentsFile?.exists() == true) {
                try {
                    backupSegmentsFile?.copyTo(currentSegmentsFile!!, true)
                } catch (e: java.lang.Exception) {
                    Logger.error("InputMusicComponent", "restoreMusicSegments fail", e)
                }
            } else {
                Logger.error("InputMusicComponent", "restoreMusicSegments fail: bak not found")
            }
        } else if (currentSegmentsFile?.exists() == true) {
            try {
                currentSegmentsFile?.copyTo(backupSegmentsFile!!, true)
            } catch (e: java.lang.Exception) {
                Logger.error("InputMusicComponent", "backupMusicSegments fail", e)
            }
        } else {
            Logger.error("InputMusicComponent", "backup MusicSegments fail: segmentsFile not found")
        }
    }

    /**
     * Only the path strings move between the two fields; no file is touched. The change event
     * fires even when neither path was set.
     */
    fun switchLyricFile(isYes: Boolean) {
        if (isYes) {
            if (backupLyricPath.isNotEmpty()) {
                currentLyricPath = backupLyricPath
                backupLyricPath = ""
            } else {
                Logger.warn("InputMusicComponent", "close music lyric fail: lrcBakFile not found")
            }
        } else {
            if (currentLyricPath.isNotEmpty()) {
                backupLyricPath = currentLyricPath
                currentLyricPath = ""
            } else {
                Logger.warn("InputMusicComponent", "close music lyric fail: lrcFile not found")
            }
        }
        dispatchInputChangeEvent()
    }

    fun getLyricPath(): String {
        return currentLyricPath
    }

    fun getPickedMusicPath(): String? {
        return sourcePath
    }

    open fun getOutputMusicPath(): String? {
        return musicPath
    }

    /**
     * True only after a successful pick; resetMusic and a failed copy make it false.
     */
    fun hasMusic(): Boolean {
        return musicBean != null
    }

    /**
     * Checks the original file, records sourcePath, clears any old lyric path, picks the clip,
     * copies it, refreshes the title, and then starts the lyric download.
     */
    fun loadMusic(musicBean: MusicBean) {
        // 原始文件
        val path = musicBean.path
        val sourceFile = File(path)

        if (!sourceFile.exists() || !sourceFile.isFile) {
            JalveVan.getInstance().toast.showText(getFormattedString(R.string.video_editor_music_path_error, musicBean.path))
            return
        }

        sourcePath = musicBean.path
        currentLyricPath = ""

        // 掐了头和尾的文件
        val clipFile: File = if (musicBean.clipPath.isNullOrEmpty()) {
            sourceFile
        } else {
            File(musicBean.clipPath)
        }

        if (!clipFile.exists() || !clipFile.isFile) {
            JalveVan.getInstance().toast.showText(getFormattedString(R.string.video_editor_music_path_error, musicBean.path))
            return
        }

        this.musicBean = musicBean
        // This is a fixed name per input, so each pick overwrites the last copy. If the copy
        // fails, musicPath and musicBean are cleared.
        musicPath = resolveResourcePath("music_wtp_${inputBean.type}_${inputBean.id}.wav")
        try {
            clipFile.copyTo(File(musicPath!!), true)
        } catch (e: Exception) {
            Logger.error("InputMusicComponent", "loadMusic copyFile error", e)
            musicPath = null
            this.musicBean = null
            updateView()
            JalveVan.getInstance().toast.showText(getFormattedString(R.string.video_editor_music_path_error, musicBean.path))
            return
        }
        updateView()

        // The tag lets onDestroy cancel this download; the callback stores the path, refreshes the
        // lyric button and announces the change.
        LyricDownloader.getInstance().downloadLyric(
            TAG_LOAD_LYRIC,
            musicBean.lyricUrl,
            object : LyricDownloader.LyricCallback {
                override fun onResult(filepath: String?) {
                    currentLyricPath = filepath!!
                    updateLyricView()
                    Logger.info("InputMusicComponent", "download Lyric complete(2)")
                    dispatchInputChangeEvent()
                }
            })
    }

    open fun updateLyricView() {
        // The lyric button replaces the choose image and starts in the "hide" state with tag 0,
        // matching the click handler in bindListeners.
        if (hasLyric && currentLyricPath.isNotEmpty()) {
            lyricButton?.setTag(0)
            lyricButton?.setText(R.string.video_editor_hide_lyric)
            lyricButton?.visibility = View.VISIBLE
            chooseImage?.visibility = View.GONE
        } else {
            lyricButton?.visibility = View.GONE
            chooseImage?.visibility = View.VISIBLE
        }
    }

    /**
     * Points output at the backed-up default wav, drops the picked bean and lyric path, copies the
     * lyric and segment backups back, then refreshes the button and notifies listeners.
     */
    fun resetMusic() {
        musicPath = backupMusicFile.absolutePath
        currentLyricPath = ""
        musicBean = null
        switchMusicLyric(true)
        switchMusicSegments(true)
        updateLyricView()
        dispatchInputChangeEvent()
    }

    open fun updateTitle(musicBean: MusicBean?) {
        // The title falls back from the track name, to the file name of its path (for example
        // "/a/b/song.mp3" gives "song.mp3"), to the input's default title, which also hides the
        // clear control.
        if (!musicBean?.name.isNullOrEmpty()) {
            titleView?.text = musicBean!!.name
            clearView?.visibility = View.VISIBLE
        } else if (musicBean?.path != null) {
            val file = File(musicBean.path)
            titleView?.text = if (TextUtils.isEmpty(musicBean.name)) file.name else musicBean.name
            clearView?.visibility = View.VISIBLE
        } else {
            titleView?.text = inputBean.title
            clearView?.visibility = View.GONE
        }
        // A visible clear control means a track is showing, so updateLyricView decides the button;
        // otherwise the lyric button is hidden.
        if (clearView?.visibility == View.VISIBLE) {
            updateLyricView()
        } else {
            lyricButton?.visibility = View.GONE
            chooseImage?.visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the lyric download started in loadMusic, matched by TAG_LOAD_LYRIC.
        LyricDownloader.getInstance().cancelDownload(TAG_LOAD_LYRIC)
    }

    override fun onBeanChanged(bean: InputBean) {
        // Checks the default lyric file of inputBean under resourcePath, not the bean passed in,
        // then refreshes the title.
        hasLyric = FileUtils.isFileExists(inputBean.getMusicLyric(resourcePath))
        updateView()
    }

    override fun validate(checkParams: Boolean): Boolean {
        // Returns true whatever the state, with or without a picked track.
        return true
    }

    companion object {
        /**
         * Shared by downloadLyric and cancelDownload so the two calls refer to the same request.
         */
        private const val TAG_LOAD_LYRIC = "load_lyric_tag"
    }
}
