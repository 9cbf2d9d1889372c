/*
 * Runs the avatar picker screen, which uses two fragment containers: one holds the album list or a
 * single album, and the other holds the avatar edit fragment. onCreate sets the layout, wires the
 * cancel button to back navigation and then calls initFragments. initFragments creates the three
 * fragment instances once and shows the edit fragment if a photo path was passed in, otherwise the
 * album list. The show methods reuse those instances, pass data through arguments and push named
 * back stack entries. popImageTargetFragment unwinds those entries, and finishWithOk closes the
 * screen with RESULT_OK.
 */
package com.bi.minivideo.main.camera.localvideo.albumchoose

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager

import com.bi.minivideo.main.R

import app.album.list.AlbumListFragment
import app.album.list.AvatarEditFragment
import app.album.list.SingleAlbumFragment
import f.f.e.o.k.h.y0.album.AlbumBucket

/**
 * @Description: 选择相册页面，关闭选择框，显示选择的Item的图片，选择页面，编辑相关
 */
class AvatarChooseAlbumActivity : AppCompatActivity() {

    /**
     * IMAGE_TARGET and SINGLE_ALBUM name back stack entries so they can be popped by name, and
     * IMAGE_LIST is the argument key for a bucket's image paths.
     */
    companion object {
        /**
         * 跳转到编辑界面的时候使用的tag标记
         */
        const val IMAGE_TARGET = "IMAGE_TARGET"
        /**
         * 单个相册页面的回退栈标记
         */
        private const val SINGLE_ALBUM = "SINGLE_ALBUM"
        /**
         * 封装数据的key:相册内的图片信息
         */
        const val IMAGE_LIST = "IMAGE_LIST"
    }

    /**
     * Assigned only in initFragments, so calling a show method before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAllAlbumFragment: AlbumListFragment
    private lateinit var mSingleAlbumFragment: SingleAlbumFragment
    private lateinit var mAvatarEditFragment: AvatarEditFragment

    val elapsedTime = 0L

    /**
     * The album fragments and the edit fragment use separate containers, so replacing one does not
     * remove the other.
     */
    private var albumContainerId = R.id.album_fragment_container
    private var imageTargetContainerId = R.id.image_target_fragment_container

    fun finishWithOk(){
        setResult(Activity.RESULT_OK)
        finish()
    }
    /**
     * POP_BACK_STACK_INCLUSIVE also removes the IMAGE_TARGET entry itself, not just what lies
     * above it; if no entry has that name, nothing is popped.
     */
    fun popImageTargetFragment() {
        supportFragmentManager.popBackStack(IMAGE_TARGET, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    fun setBucketNameTitle(string: String) {
        val titleView = findViewById<TextView>(R.id.bucket_name_title)
        titleView.text = string
    }

    fun applyStatusBarColor(color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && window != null) {
            window.statusBarColor = color
        }
    }

    /**
     * The path goes under "IMAGE_PATH", and the back stack entry lets back navigation return to
     * the album screen.
     */
    fun showAvatarEditFragment(image:String){
        val bundle = Bundle()
        bundle.putString("IMAGE_PATH", image)
        mAvatarEditFragment.arguments = bundle
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(imageTargetContainerId, mAvatarEditFragment)
        transaction.addToBackStack(IMAGE_TARGET)
        transaction.commit()
    }

    fun showSingleAlbumFragment(imageBucket: AlbumBucket){
        val bundle = Bundle()
        // The cast requires imageList to really be a java.util.ArrayList, otherwise it throws
        // ClassCastException.
        bundle.putStringArrayList(IMAGE_LIST, imageBucket.imageList as java.util.ArrayList<String>)
        mSingleAlbumFragment.arguments = bundle
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(albumContainerId, mSingleAlbumFragment)
        transaction.addToBackStack(SINGLE_ALBUM)
        transaction.commit()
        // The title changes at once, while the committed transaction runs later on the main
        // thread.
        val titleView = findViewById<TextView>(R.id.bucket_name_title)
        titleView.text = imageBucket.bucketName
    }

    fun initFragments(){
        mAllAlbumFragment = AlbumListFragment()
        mSingleAlbumFragment = SingleAlbumFragment()
        mAvatarEditFragment = AvatarEditFragment()
        var bitmapAfterTakePhoto = false
        var imagePathAfterTakePhoto: String? = null
        if (intent != null){
            bitmapAfterTakePhoto = intent.getBooleanExtra("BITMAP_AFTER_TAKE_PHOTO", false)
        }
        if (intent != null){
            imagePathAfterTakePhoto = intent.getStringExtra("IMAGE_PATH")
        }
        // 拍照后直接进入编辑页面，否则显示相册列表
        if (bitmapAfterTakePhoto && !TextUtils.isEmpty(imagePathAfterTakePhoto)) {
            // For example, the flag set with a null or empty path falls through to the album list.
            // This branch adds no back stack entry, so back with an empty stack leaves the
            // activity.
            val bundle = Bundle()
            bundle.putString("IMAGE_PATH", imagePathAfterTakePhoto)
            bundle.putBoolean("BITMAP_AFTER_TAKE_PHOTO", true)
            mAvatarEditFragment.arguments = bundle
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(imageTargetContainerId, mAvatarEditFragment)
            transaction.commit()
        } else {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(albumContainerId, mAllAlbumFragment)
            transaction.commit()
        }
    }

    fun initViews(){
        // Cancel goes through onBackPressed, so it first pops any pushed fragment entry and
        // finishes only when the stack is empty.
        findViewById<TextView>(R.id.cancelEntry).setOnClickListener { onBackPressed() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initViews looks up cancelEntry and before fragments are
        // committed into its containers.
        setContentView(R.layout.activity_avatar_choose_album)
        initViews()
        initFragments()
    }

}
