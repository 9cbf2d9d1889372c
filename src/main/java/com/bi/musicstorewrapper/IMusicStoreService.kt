/*
 * Declares what callers need from the music store. A caller opens the store screen from a fragment
 * or an activity under a request code. In onActivityResult it passes that request code and the
 * returned Intent to parseResult to get the wrapped choice. Categories and paged music lists
 * arrive as RxJava Observables, and a separate method builds a clip dialog for an item that was
 * already chosen.
 */
package com.bi.musicstorewrapper

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import com.bi.musicstore.music.MusicCategory
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicListData
import com.bi.musicstore.music.MusicStoreAPI
import com.bi.musicstore.music.ui.OnMusicActionListener
import androidx.fragment.app.DialogFragment
import io.reactivex.Observable

/**
 * Keep stops code shrinking from removing or renaming this interface, which the implementation is
 * registered against.
 */
@Keep
interface IMusicStoreService {
    /**
     * 开始音乐库，注意margin必须输入你想要的时长！！！
     */
    fun start(fragment: Fragment, marginMillSecond: Int, supportZipMediaTypeArray: Array<String>?, requestCode: Int)

    /**
     * 开始音乐库，注意margin必须输入你想要的时长！！！
     */
    fun start(
        activity: Activity,
        marginMillSecond: Int,
        supportZipMediaTypeArray: Array<String>?,
        requestCode: Int
    )

    /**
     * 获取onActivityResult的结果封装
     */
    fun parseResult(requestCode: Int, data: Intent?): MusicStoreAPI.MSResultWrapper?

    // 如果MusicStore是靠id获取音乐
    fun getDownloadedMusicInfo(soundId: Int): MusicItem?

    fun fetchMusicCategory(): Observable<List<MusicCategory>>

    /**
     * In the implementation, the cursor, null included, is passed unchanged to the backing
     * service.
     */
    fun fetchMusicList(categoryId: Int, cursor: Long?): Observable<MusicListData>

    /**
     * Still implemented: the result is a MusicClipComponent, which tells the dismiss listener when
     * its dialog goes away.
     */
    @Deprecated("用getDialog替代，这个方法名字像它可以通过component接口实行ui操作，但音乐模块没有这个功能，希望大家用dialog")
    fun getMusicClipComponent(
        curMusicItem: MusicItem?,
        start: Int,
        listener: OnMusicActionListener?,
        requiredClip: Boolean,
        curPermissionRefusedTime: Int,
        dismissListener: DialogInterface.OnDismissListener?
    ): DialogFragment?
}
