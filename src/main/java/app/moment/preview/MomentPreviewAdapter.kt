/*
 * Feeds moment entries to a ViewPager2, one fragment page each, on top of the diffing adapter.
 * Pages are keyed by lMomId: getItemId and containsItem both read the current list, so the pager
 * can keep or drop fragments after a diff. List changes reach an optional listener through
 * onCurrentListChanged, and setEnterFrom must be called before a video page is created.
 */
package app.moment.preview

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DiffUtil
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.video.preview.OperAdPreviewItemFragment
import com.ai.fly.video.preview.VideoPreviewItemFragment

class MomentPreviewAdapter(activity: FragmentActivity) : DiffFragmentStateAdapter<MomentWrap>(activity) {

    private var listener: OnMomentListChangedListener? = null

    private val diffCallback2 = MomentDiffCallback()
    private lateinit var enterFrom: String

    /**
     * Registered here so that every submitList diff matches moments by id.
     */
    init {
        setDiffCallback(diffCallback2)
    }

    override fun onCurrentListChanged(previousList: List<MomentWrap>, currentList: List<MomentWrap>) {
        listener?.onListChanged(previousList, currentList)
    }

    fun containsMomId(momId: Long): Boolean {
        var contains = false
        if (getMomentList().any { it.lMomId == momId }) {
            contains = true
        }
        return contains
    }


    fun getMomentAt(position: Int): MomentWrap? {
        return if (position in 0 until getMomentList().size) getMomentList()[position] else null
    }

    /**
     * Returns the current list when it is a java.util.ArrayList, and a new empty list otherwise.
     */
    fun getMomentList(): java.util.ArrayList<MomentWrap> {
        return getCurrentList() as? ArrayList ?: ArrayList()
    }

    override fun getItemCount(): Int {
        return getMomentList().size
    }

    override fun getItemId(position: Int): Long {
        return getMomentList()[position].lMomId
    }

    /**
     * Lets FragmentStateAdapter tell, by moment id, which saved fragments still belong to a page.
     */
    override fun containsItem(itemId: Long): Boolean {
        return containsMomId(itemId)
    }

    /**
     * enterFrom is lateinit, so setEnterFrom must have been called before a video page is built
     * here.
     */
    override fun createFragment(position: Int): Fragment {
        val momentWrap = getMomentList()[position]
        // wrapper type 1 with an operation ad of type 2 gets the ad preview page
        return if (momentWrap.iWrapType == 1 && momentWrap.tOperAd?.iType == 2) {
            OperAdPreviewItemFragment.newInstance("enter_from_callmev2", getMomentList()[position])
        } else {
            VideoPreviewItemFragment.newInstance(enterFrom, getMomentList()[position])
        }
    }

    fun setEnterFrom(from: String) {
        enterFrom = from
    }

    fun setListener(listener: OnMomentListChangedListener?) {
        this.listener = listener
    }

    interface OnMomentListChangedListener {
        fun onListChanged(previousList: List<MomentWrap>, currentList: List<MomentWrap>)
    }

    class MomentDiffCallback : DiffUtil.ItemCallback<MomentWrap>() {
        override fun areItemsTheSame(oldItem: MomentWrap, newItem: MomentWrap): Boolean {
            return oldItem.lMomId == newItem.lMomId
        }

        /**
         * Contents count as the same whenever ids match, so diffs report only inserts, removals
         * and moves, never in-place changes.
         */
        override fun areContentsTheSame(oldItem: MomentWrap, newItem: MomentWrap): Boolean {
            return areItemsTheSame(oldItem, newItem)
        }
    }

    companion object {
    }
}
