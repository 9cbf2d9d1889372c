/*
 * Backs a ViewPager2 with one fragment per MomentWrap, keyed by the moment's lMomId. Replacing the
 * list refreshes every page, while removeMoment drops a single entry and notifies only that
 * position. enterFrom must be set before the first fragment is created.
 */
package app.video.lookpost

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.ai.fly.base.wup.VF.MomentWrap
import com.ai.fly.video.look.VideoLookItemFragment

class VideoLookPagerAdapter(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {

    var momentListData = arrayListOf<MomentWrap>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun containsMoment(momId: Long): Boolean {
        momentListData.forEach {
            if (it.lMomId == momId) {
                return true
            }
        }

        return false
    }

    fun removeMoment(momentWrap: MomentWrap) {
        with(momentListData) {
            val index = indexOf(momentWrap)
            // indexOf returns -1 for an absent moment, so nothing is removed or notified then.
            if (index in 0 until size) {
                remove(momentWrap)
                notifyItemRemoved(index)
            }
        }
    }

    override fun getItemCount() = momentListData.size

    /**
     * Item ids are lMomId values and containsItem checks those same ids, so FragmentStateAdapter
     * can match saved fragments to moments still in the list.
     */
    override fun getItemId(position: Int) = momentListData[position].lMomId

    override fun containsItem(itemId: Long) = containsMoment(itemId)

    override fun createFragment(position: Int): Fragment {
        return VideoLookItemFragment.newInstance(enterFrom, momentListData[position])
    }

    lateinit var enterFrom: String

}
