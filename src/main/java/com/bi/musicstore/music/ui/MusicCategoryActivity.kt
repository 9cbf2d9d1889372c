/*
 * Screen for one MusicCategory, opened for a result from an Activity or a Fragment, with the
 * category passed as an extra. onCreate reads that extra and adds a MusicCategoryFragment for it
 * under the fragment's tag. If the extra is missing, onCreate throws. The activity subscribes to
 * Sly in onCreate and unsubscribes in onDestroy. A chosen item goes back to the caller through the
 * base class's returnResult.
 */
package com.bi.musicstore.music.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.bi.musicstore.R
import com.bi.musicstore.music.MusicCategory
import androidx.appcompat.app.AppCompatDelegate
import java.security.InvalidParameterException
import tv.athena.core.sly.Sly

/**
 * Hosts the fragment that shows one music category.
 */
class MusicCategoryActivity : MSBaseActivity() {
    companion object {
        const val TAG = "MusicSearchActivity"

        private const val EXTRA_CATEGORY = "musicstorecategoryactivity_extra_category"
        fun start(obj: Any?, category: MusicCategory, requestCode: Int) {
            // A Fragment with no context returns quietly and starts nothing. Any other type
            // throws.
            val context: Context = when (obj) {
                is Activity -> obj
                is Fragment -> obj.context ?: return
                else -> throw InvalidParameterException("必须是Activity或者Fragment")
            }
            val intent = Intent(context, MusicCategoryActivity::class.java).apply {
                putExtra(EXTRA_CATEGORY, category)
            }
            // Starting from obj itself routes the result, with requestCode, back to that
            // Activity's or Fragment's onActivityResult.
            if (obj is Activity) {
                obj.startActivityForResult(intent, requestCode)
            } else {
                (obj as Fragment).startActivityForResult(intent, requestCode)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets AppCompat inflate vector drawable resources on older platforms.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        setContentView(R.layout.music_store_activity_category)
        Sly.subscribe(this)
        intent?.run {
            val category: MusicCategory? = getParcelableExtra(EXTRA_CATEGORY)
            if (category != null) {
                val fragment: MusicCategoryFragment = MusicCategoryFragment.newInstance(category)
                // After recreation, the fragment manager restores the earlier fragment under this
                // tag. Adding again would stack a duplicate, so the new instance is dropped.
                if (supportFragmentManager.findFragmentByTag(MusicCategoryFragment.TAG) == null) {
                    supportFragmentManager.beginTransaction().run {
                        add(R.id.fragment_container, fragment, MusicCategoryFragment.TAG)
                        // Does not throw if the state has already been saved.
                        commitAllowingStateLoss()
                    }
                }
                // Returning here is the only way past the throw below.
                return
            }
        }
        // Reached when the intent or its category extra is missing, which fails the launch.
        throw InvalidParameterException("category can not be null.")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the subscribe in onCreate.
        Sly.unSubscribe(this)
    }

}
