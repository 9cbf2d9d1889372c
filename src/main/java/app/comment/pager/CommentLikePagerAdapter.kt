/*
 * Supplies a pager with two pages: a MessageFragment built with 2 and titled with the comment
 * string, and one built with 4 and titled with the like string. When the locale reads right to
 * left, getItem and getPageTitle both mirror the position, so the page order flips.
 */
package app.comment.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.filecache.DeviceInfo
import app.user.message.MessageFragment
import com.ai.fly.user.R
import app.common.resource.util.ResourceUtil
import kotlin.math.abs

class CommentLikePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    var reversed = DeviceInfo.isRtlLocale()

    override fun getItem(position: Int): Fragment {
        var realPosition = position
        if (reversed) {
            // With count 2, position 0 becomes abs(0 - 2 + 1) = 1 and position 1 becomes 0, so the
            // pages swap. getPageTitle uses the same mapping, which keeps each title with its
            // page.
            realPosition -= count
            realPosition = abs(realPosition + 1)
        }
        return when (realPosition) {
            0 -> MessageFragment.newInstance(2)
            else -> MessageFragment.newInstance(4)
        }
    }

    override fun getCount() = 2

    override fun getPageTitle(position: Int): CharSequence? {
        var realPosition = position
        if (reversed) {
            realPosition -= count
            realPosition = abs(realPosition + 1)
        }
        return when (realPosition) {
            0 -> ResourceUtil.getString(R.string.comment)
            else -> ResourceUtil.getString(R.string.like)
        }
    }
}
