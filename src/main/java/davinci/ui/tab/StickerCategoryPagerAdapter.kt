/*
 * Feeds sticker categories into a ViewPager, creating one StickerListFragment per category.
 * setCategories replaces the filtered list and refreshes the pager, and the count, item and title
 * methods index into that same list by position.
 */
package davinci.ui.tab

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.dralavo.davinci.editor.StickerListFragment
import com.dralavo.davinci.editor.module.bean.CategoryItem

class StickerCategoryPagerAdapter(fm: FragmentManager, behavior: Int) :
        FragmentPagerAdapter(fm, behavior) {

    val categories = ArrayList<CategoryItem>()

    fun setCategories(items: List<CategoryItem>?) {
        categories.clear()
        items?.run {
            if (this.isNotEmpty()) {
                // Categories without an id or a name never become tabs. A null or empty input
                // clears the pager to zero pages.
                categories.addAll(this.filter { it.cateId != null && it.cateName != null })
            }
        }
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return categories.size
    }

    override fun getItem(position: Int): Fragment {
        // Only the first tab gets true for the flag. The id is passed on as text.
        return StickerListFragment.newInstance(categories[position].cateId.toString(), position == 0)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return categories[position].cateName
    }

}
