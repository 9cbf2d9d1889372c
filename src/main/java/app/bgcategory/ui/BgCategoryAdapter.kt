/*
 * ViewPager2 adapter that shows one detail fragment per video item, keyed by each item's id. Lists
 * go through the base class's diffing, where two entries count as the same and unchanged when
 * their ids match. Every applied list change is forwarded to listener.
 */
package app.bgcategory.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DiffUtil.ItemCallback
import com.dralavo.velrenix.bean.IVideoData
import com.dralavo.velrenix.bgcategory.detail.SydeZoCategoryDetailFragment

class BgCategoryAdapter(
    fragmentActivity: FragmentActivity
) : BaseDiffPagerAdapter<IVideoData>(fragmentActivity) {

    private val diffCallback3 = VideoDiffCallback()
    var category: String? = null

    var listener: OnListChangedListener? = null

    override fun onListChanged(previousList: List<IVideoData>, currentList: List<IVideoData>) {
        listener?.onListChanged(previousList, currentList)
    }

    fun containsId(id: Long): Boolean {
        return itemList.any { it.id() == id }
    }

    fun getItemAt(it: Int): IVideoData? {
        return if (it in 0 until itemList.size) {
            itemList[it]
        } else {
            null
        }
    }

    init {
        diffCallback = diffCallback3
    }

    /**
     * Returns items only when it is an ArrayList; any other list type yields a new empty list.
     */
    val itemList: ArrayList<IVideoData>
        get() = items as? ArrayList<IVideoData> ?: ArrayList()

    fun interface OnListChangedListener {
        fun onListChanged(
            previousList: List<IVideoData>,
            currentList: List<IVideoData>
        )
    }

    override fun getItemCount() = itemList.size

    override fun getItemId(position: Int): Long {
        // Out-of-range positions map to id 0.
        return getItemAt(position)?.id() ?: 0
    }

    /**
     * ViewPager2 pairs this with getItemId to decide which saved fragments are still valid, and
     * both rely on id().
     */
    override fun containsItem(itemId: Long): Boolean {
        return containsId(itemId)
    }

    override fun createFragment(position: Int): Fragment {
        // A null category is passed as an empty string.
        return SydeZoCategoryDetailFragment.newInstance(category ?: "", itemList[position])
    }

    private class Placeholder

    private class VideoDiffCallback : ItemCallback<IVideoData>() {
        override fun areItemsTheSame(oldItem: IVideoData, newItem: IVideoData): Boolean {
            return (oldItem.id() == newItem.id())
        }

        /**
         * Contents are judged by id alone, so changes in other fields of an item raise no update.
         */
        override fun areContentsTheSame(oldItem: IVideoData, newItem: IVideoData): Boolean {
            return areItemsTheSame(oldItem, newItem)
        }
    }

}
