package com.bi.musicstore.music.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.ui.adapter.MusicStorePagerAdapter
import com.google.android.material.tabs.TabLayout

/**
 * The music store: the local-music and featured-music tabs, with entries to search and to upload
 * a song. A song picked here, or in the search page it opens, is handed back to the caller with
 * RESULT_OK (see MusicStoreAPI.parseActivityResult).
 */
class MusicStoreActivity : MSBaseActivity() {

    companion object {
        private const val REQUEST_SEARCH = 0x6d73

        @JvmStatic
        fun start(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, MusicStoreActivity::class.java), requestCode)
        }

        /** Does nothing when the fragment is not attached. */
        @JvmStatic
        fun start(fragment: Fragment, requestCode: Int) {
            val context = fragment.context ?: return
            fragment.startActivityForResult(Intent(context, MusicStoreActivity::class.java), requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.music_store_activity_main)

        val pager: ViewPager = findViewById(R.id.music_store_pager)
        pager.adapter = MusicStorePagerAdapter(this, supportFragmentManager)
        findViewById<TabLayout>(R.id.music_store_tabs).setupWithViewPager(pager)

        findViewById<View>(R.id.music_store_back).setOnClickListener { finish() }
        findViewById<View>(R.id.music_store_search).setOnClickListener {
            MusicSearchActivity.start(this, REQUEST_SEARCH)
        }
        val upload = findViewById<View>(R.id.music_store_upload)
        upload.visibility = if (MSServices.launchOption.showUploadEntry) View.VISIBLE else View.GONE
        upload.setOnClickListener { MusicUploadActivity.start(this) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A song picked on the search page ends the store with the same result.
        if (requestCode == REQUEST_SEARCH && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data)
            finish()
        }
    }
}
