/*
 * Implements the music store contract by forwarding to the music store library. List fetches go to
 * one MusicServiceImpl. Launches build an MSLaunchOption and start the store screen for a result,
 * which parseResult then unpacks. Every launch and dialog request first puts a cache directory on
 * its option, worked out afresh from the app's cache location.
 */
package com.bi.musicstorewrapper

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import app.music.store.MusicServicesFactory
import com.bi.musicstore.music.MSLaunchOption
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MusicCategory
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicListData
import com.bi.musicstore.music.MusicServiceImpl
import com.bi.musicstore.music.MusicStoreAPI
import com.bi.musicstore.music.ui.MusicClipComponent
import com.bi.musicstore.music.ui.OnMusicActionListener
import com.dralavo.commonutil.util.AppCacheFileUtil
import androidx.fragment.app.DialogFragment
import io.reactivex.Observable
import java.io.File
import tv.athena.annotation.ServiceRegister
import tv.athena.util.RuntimeInfo

@Keep
@ServiceRegister(serviceInterface = IMusicStoreService::class)
class MusicStoreServiceImpl : IMusicStoreService {
    /**
     * The companion initializer registers the service factory with MusicStoreAPI when the class is
     * first loaded, so the factory is in place before any instance method calls into the library.
     */
    companion object {
        init {
            MusicStoreAPI.setServiceFactory(MusicServicesFactory::class.java)
        }
    }

    private val serverApi = MusicServiceImpl()
    /**
     * Recomputed on each read. It takes the temp cache directory from AppCacheFileUtil, or the app
     * context's cache directory when that is null, and appends a musicstore_download subfolder.
     */
    private val cacheDir: File
        get() = kotlin.run {
            var downloadDir = AppCacheFileUtil.getCacheDir("temp")
            if (null == downloadDir) {
                downloadDir = RuntimeInfo.getAppContext().cacheDir
            }
            File(downloadDir, "musicstore_download")
        }

    override fun fetchMusicCategory(): Observable<List<MusicCategory>> {
        return serverApi.fetchCategoryRx()
    }

    override fun fetchMusicList(categoryId: Int, cursor: Long?): Observable<MusicListData> {
        return serverApi.fetchMusicListRx(categoryId, cursor)
    }

    override fun getMusicClipComponent(
        curMusicItem: MusicItem?,
        start: Int,
        listener: OnMusicActionListener?,
        requiredClip: Boolean,
        curPermissionRefusedTime: Int,
        dismissListener: DialogInterface.OnDismissListener?
    ): DialogFragment? {
        val launchOption = MSLaunchOption()
        launchOption.cacheDir = cacheDir
        // MSServices.launchOption is shared state, so each call replaces the option that any
        // earlier call set.
        MSServices.launchOption = launchOption

        val componentName = MusicClipComponent.newInstance(curMusicItem, start, listener)
        // The dialog is only made when the component is shown, so the component keeps the listener.
        componentName.setOnDismissListener(dismissListener)

        return componentName
    }

    override fun parseResult(requestCode: Int, data: Intent?): MusicStoreAPI.MSResultWrapper? {
        return MusicStoreAPI.parseActivityResult(requestCode, data)
    }

    /**
     * Both start overloads build the same option, with real clipping and the upload entry turned
     * on; only the host passed to startActivityForResult differs.
     */
    override fun start(fragment: Fragment, marginMillSecond: Int, supportZipMediaTypeArray: Array<String>?, requestCode: Int) {
        val launchOption = MSLaunchOption()
        launchOption.cacheDir = cacheDir
        launchOption.needRealClip = true
        launchOption.clipDurationS = marginMillSecond
        launchOption.showUploadEntry = true
        MusicStoreAPI.startActivityForResult(fragment, launchOption, requestCode)
    }

    override fun start(activity: Activity, marginMillSecond: Int, supportZipMediaTypeArray: Array<String>?, requestCode: Int) {
        val launchOption = MSLaunchOption()
        launchOption.cacheDir = cacheDir
        launchOption.needRealClip = true
        launchOption.clipDurationS = marginMillSecond
        launchOption.showUploadEntry = true
        MusicStoreAPI.startActivityForResult(activity, launchOption, requestCode)
    }

    /**
     * Always returns null, so callers get no item for any soundId.
     */
    override fun getDownloadedMusicInfo(soundId: Int): MusicItem? {
        return null
    }
}
