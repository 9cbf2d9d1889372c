/*
 * Hosts the music search screen: a static helper launches it for result from an Activity or a
 * Fragment, and onCreate attaches a MusicSearchFragment to fragment_container. Sly subscription in
 * onCreate is paired with unsubscription in onDestroy.
 */
package com.bi.musicstore.music.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.bi.musicstore.R
import java.security.InvalidParameterException
import tv.athena.core.sly.Sly

class MusicSearchActivity : MSBaseActivity() {

    companion object {

        /**
         * 启动音乐库部分
         *
         * @param fragOrActivity 启动音乐库模块时所在的Activity或Fragment，用于获得启动的Context
         * @param requestCode When >= 0, this code will be returned in onActivityResult().
         */
        fun start(fragOrActivity: Any?, requestCode: Int = -1) {
            // A Fragment without a context returns silently, and any other argument, null
            // included, throws InvalidParameterException.
            val appCtx = when (fragOrActivity) {
                is Activity -> fragOrActivity as Context
                is Fragment -> fragOrActivity.context ?: return
                else -> throw InvalidParameterException("必须是Activity或者Fragment")
            }

            val intent = Intent(appCtx, MusicSearchActivity::class.java)
            when (fragOrActivity) {
                is Activity -> {
                    fragOrActivity.startActivityForResult(intent, requestCode)
                }
                is Fragment -> {
                    // Launching through the Fragment itself delivers the result to that Fragment's
                    // onActivityResult.
                    fragOrActivity.startActivityForResult(intent, requestCode)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.music_store_activity_search)

        // 注册消息订阅
        Sly.subscribe(this)

        // 搜索音乐界面挂载MusicSearchFragment
        if (supportFragmentManager.findFragmentByTag("MusicStoreSearchFragment") as MusicSearchFragment? == null) {
            // Skipped when a fragment with this tag already exists, such as after recreation, so
            // none is added twice.
            val mFrag = MusicSearchFragment.newInstance()
            with(supportFragmentManager.beginTransaction()) {
                add(R.id.fragment_container, mFrag, "MusicStoreSearchFragment")
                commit()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // 反注册对消息的订阅
        Sly.unSubscribe(this)
    }
}
