/*
 * Supplies one MisaVikItemFragment per category to a pager, titled by the category name, and
 * passes the stored ResourceConfig to each fragment when it is created.
 */
package app.misavik.ui

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dralavo.misavik.MisaVikItemFragment
import com.dralavo.misavik.bean.OnlineImageCate
import com.yy.bimodule.resourceselector.resource.ResourceConfig
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class GalleryPagerAdapter(val fm: FragmentManager) : FragmentPagerAdapter(fm, 1) {

  private var resourceConfig: ResourceConfig? = null

  /**
   * Read only in getItem, so set it before pages are created; fragments that already exist keep
   * the old value.
   */
  fun setResourceConfig(config: ResourceConfig?) {
    resourceConfig = config
  }

  private var cateList: List<OnlineImageCate> = mutableListOf()

  fun setCateList(onlineCateList: List<OnlineImageCate>) {
    cateList = onlineCateList
    notifyDataSetChanged()
  }

  fun getCateList(): List<OnlineImageCate> {
    return cateList
  }

  override fun getCount(): Int {
    return cateList.size
  }

  override fun getItem(position: Int): Fragment {
    // Builds a new fragment on each call; position must be below cateList.size or the indexing
    // throws.
    val cate = cateList[position]
    return MisaVikItemFragment.newInstance(cate, resourceConfig)
  }

  override fun getPageTitle(position: Int): CharSequence? {
    return cateList[position].name
  }

  override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
    super.destroyItem(container, position, obj)
    fm.beginTransaction().commitAllowingStateLoss()
  }
}
