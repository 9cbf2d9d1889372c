/*
 * Screen for choosing a background video: it hosts a category fragment and lets the user upload
 * their own clip from the toolbar. Uploading runs as a chain of activity results: the picker
 * returns a path, an mp4 path is sent to the cropper with a fresh output file in cropPath, and a
 * successful crop posts that file through the view model and opens the VelreNix editor with it.
 * Because cropPath must survive until the crop result arrives, it is saved and restored with the
 * instance state.
 */
package com.dralavo.velrenix.bgcategory

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProviders
import app.picker.ui.ResourcePickerFactory
import app.share.manager.PreloadManager
import app.stats.StatsReporter
import app.template.bgvideo.BgVideoPostParam
import app.velrenix.VelreNixLauncher
import com.ai.fly.biz.base.BizBaseActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.velrenix.R
import com.dralavo.velrenix.bean.TemplateSessionConfig
import com.dralavo.velrenix.bgcategory.widget.SydeZoCategoryToolbar
import com.yy.bi.videoeditor.mediapicker.IMediaPicker
import com.yy.bimodule.resourceselector.resource.filter.FileTypeSelectableFilter
import java.io.File
import tv.athena.core.axis.Axis

@Route(path = "/template/category")
class SydeZoCategoryActivity : BizBaseActivity(), View.OnClickListener {

    private val layoutId = R.layout.activity_tmp_bg_choose
    /**
     * Set by cropVideo and read back when the crop result arrives. Stays null until a crop has
     * been started; kept across recreation through the saved instance state.
     */
    var cropPath :String?= null;

    companion object {
        private const val BG_FRAGMENT_TAG = "bg_fragment_tag"
        private const val REQUEST_CODE_PICK_VIDEO_FOR_BG = 925
        private const val REQUEST_CODE_CROP_VIDEO = 1224
        private const val KEY_CROP_PATH = "key_crop_path"

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, SydeZoCategoryActivity::class.java))
        }
    }

    /**
     * Resolved lazily, so the view model is only looked up once the first crop result is posted.
     */
    private val viewModel :SydeZoViewModel by lazy { ViewModelProviders.of(this)[SydeZoViewModel::class.java] }

    var fragment :SydeZoCategoryFragment? = null

    /**
     * Case-insensitive suffix test; for example "CLIP.MP4" gives true, and null gives false
     * instead of throwing.
     */
    fun isMp4(mediaPath: String?) = mediaPath?.endsWith(".mp4", true) ?: false

    /**
     * The output name is the current time in milliseconds plus ".mp4" inside the "temp" cache
     * folder, so each crop gets its own file. cropPath is set before the cropper starts, even when
     * the IMediaPicker service is absent and nothing starts.
     */
    fun cropVideo(videoPath: String?) {
        val tempCutDirFile = AppCacheFileUtil.getCacheDir("temp")
        cropPath = tempCutDirFile.absolutePath + File.separator + System.currentTimeMillis() + ".mp4"

        Axis.getService(IMediaPicker::class.java)?.startVideoCropperForResult(
                this,
                videoPath,
                cropPath,
                10*1000L,
                30*1000L,
                544,
                960,
                0,
                3,
                REQUEST_CODE_CROP_VIDEO
        )
    }

    /**
     * Opens the resource picker with cropping and camera off, limited by the file-type filter
     * built from videoFormat and by the range 0 to duration; the result comes back to
     * onActivityResult under requestCode.
     */
    fun pickVideo(activity: Activity?, duration: Int, videoFormat: Array<String>, title: String?, requestCode: Int) {
        val builder = ResourcePickerFactory.builderForActivity(activity)
        builder.setCropEnabled(false)
                .setMediaType(2)
                .setTips(title)
                .setShowCamera(false)
                .setSelectableFilter(FileTypeSelectableFilter(1, *videoFormat))
                .setDurationRange(0, duration)
                .setRequestCode(requestCode)
        builder.start()
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun initData(savedInstanceState: Bundle?) {

        // After recreation the fragment manager has already restored the fragment, so it is found
        // by tag here; without this lookup a second copy would be added on top.
        if (savedInstanceState != null) {
            cropPath = savedInstanceState.getString(KEY_CROP_PATH)
            fragment = supportFragmentManager.findFragmentByTag(BG_FRAGMENT_TAG) as SydeZoCategoryFragment?
        }
        // Only a first launch, or a lost fragment, adds a new one under the tag.
        if (fragment == null){
            fragment = SydeZoCategoryFragment.newInstance(null)
            supportFragmentManager.beginTransaction().apply {
                add(R.id.containerLayout, fragment!!, BG_FRAGMENT_TAG)
                show(fragment!!).commit()
            }
        }
    }

    override fun initListener() {
        findViewById<SydeZoCategoryToolbar>(R.id.toolbarView)?.findViewById<View>(R.id.rightMenuIv)?.setOnClickListener(this)
        findViewById<SydeZoCategoryToolbar>(R.id.toolbarView)?.findViewById<View>(R.id.backBtn)?.setOnClickListener(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        initToolbar(findViewById<SydeZoCategoryToolbar>(R.id.toolbarView))
        findViewById<SydeZoCategoryToolbar>(R.id.toolbarView)?.setTitle(resources.getString(R.string.tmp_bg_choose))
        findViewById<SydeZoCategoryToolbar>(R.id.toolbarView)?.setNavigationIcon(null)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_PICK_VIDEO_FOR_BG) {
            val mediaPicker = Axis.getService(IMediaPicker::class.java)
            val mediaPath = mediaPicker?.parseMediaResult(requestCode, resultCode, data)
            // A cancelled or failed pick yields null or empty and ends here; a path that is not
            // mp4 is ignored without cropping.
            if(mediaPath.isNullOrEmpty()){
                return
            }
            if (isMp4(mediaPath)) {
                cropVideo(mediaPath)
            }
        } else if (requestCode == REQUEST_CODE_CROP_VIDEO) {
            // A null crop result, such as a cancelled crop, does nothing. On success the post
            // carries the cropPath set by cropVideo or restored from saved state.
            Axis.getService(IMediaPicker::class.java)?.apply {
                this.parseVideoCropResult(requestCode, resultCode, data)?.let {
                    val bean = BgVideoPostParam("",-1,"",cropPath,"")
                    viewModel.postBgVideo(bean)
                    // The editor is launched only when a crop output path is known.
                    if(cropPath != null) {
                        val builder = TemplateSessionConfig.Builder(
                                0,
                                cropPath!!)
                        VelreNixLauncher.launch(this@SydeZoCategoryActivity, builder.build())
                    }
                }

            }
        }
    }

    override fun onClick(v: View?) {
        // Matches the clicked view against the toolbar buttons by identity, since both share this
        // one listener.
        when(v){
            findViewById<AppCompatButton>(R.id.backBtn) ->{
                finish()
            }
            findViewById<AppCompatImageView>(R.id.rightMenuIv) ->{
                StatsReporter.getInstance().onEvent("BgVideoUploadClick")
                // Passes 10 * 1000 as the upper bound of the picker's duration range.
                pickVideo(this,
                        10 * 1000,
                        arrayOf("mp4"),
                        resources.getString(R.string.tmp_effect_select_background_video),
                        REQUEST_CODE_PICK_VIDEO_FOR_BG)
            }
        }
    }



    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the pending crop output path so a result delivered after recreation can still find
        // its file.
        outState.putString(KEY_CROP_PATH, cropPath)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the shared preload manager singleton when this screen is destroyed.
        PreloadManager.getInstance().release()
    }

}
