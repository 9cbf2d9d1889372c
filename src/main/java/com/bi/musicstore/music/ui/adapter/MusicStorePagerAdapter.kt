/*
 * Supplies a two-tab pager from two fixed categories, local music first and featured second, whose
 * titles come from string resources. getItem finds the category at a position by reference and
 * creates its fragment once. It then caches that fragment by position, so later calls for the same
 * page return the same instance.
 */
package com.bi.musicstore.music.ui.adapter

import android.content.Context
import android.util.SparseArray

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.bi.musicstore.R
import com.bi.musicstore.music.MusicCategory
import com.bi.musicstore.music.ui.MSBaseFragment
import com.bi.musicstore.music.ui.MusicFeaturedFragment
import com.bi.musicstore.music.ui.MusicLocalFragment

/**
 * Only the page being shown is resumed; other created pages go no further than started.
 */
class MusicStorePagerAdapter(ctx: Context, fm: FragmentManager) :
    FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * Both categories carry id 0 and an empty third field, so getItem tells them apart by
     * reference (===) rather than by their contents.
     */
    private val localCat = MusicCategory(0, ctx.getString(R.string.music_store_local_music_tab_name), "")
    private val featuredCat = MusicCategory(0, ctx.getString(R.string.music_store_default_music_tab_name), "")

    private val menuList: ArrayList<MusicCategory> = ArrayList()
    private val fragments: SparseArray<Fragment> = SparseArray()

    init {
        menuList.add(0, localCat)
        menuList.add(1, featuredCat)
    }

    override fun getCount(): Int {
        return menuList.size
    }

    fun getData(): ArrayList<MusicCategory> {
        return ArrayList(menuList)
    }

    override fun getItem(position: Int): Fragment {
        if (fragments.get(position) != null) {
            return fragments.get(position)
        }
        val category = menuList[position]
        val fragment: MSBaseFragment = when {
            category === localCat -> MusicLocalFragment.newInstance()
            category === featuredCat -> MusicFeaturedFragment.newInstance(category)
            else -> return Fragment()
        }
        fragments.put(position, fragment)
        return fragment
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return menuList[position].name
    }
}
