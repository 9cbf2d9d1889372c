/*
 * Pages three video fragments for one user, each created with its tab index, and mirrors the tab
 * order in right-to-left locales.
 */
package app.user.tabs

import app.filecache.DeviceInfo
import app.homepage.UserVideoFragment
import kotlin.math.abs

class HomeTabAdapter(private var uid: Long, fm: androidx.fragment.app.FragmentManager) : androidx.fragment.app.FragmentPagerAdapter(fm) {

    /**
     * Read once at construction, so a later locale change does not reorder the tabs.
     */
    private var reversed: Boolean = DeviceInfo.isRtlLocale()

    /**
     * Only fragments that getItem creates afterward get the new uid.
     */
    fun updateUid(uid: Long) {
        this.uid = uid
    }

    override fun getItem(position: Int): androidx.fragment.app.Fragment {
        // In right-to-left locales abs(position - 2) mirrors the index (0→2, 1→1, 2→0), so the tab order
        // flips. This only holds while getCount() returns 3.
        val position = if (reversed) abs(position-3+1) else position
        return when (position) {
            0 -> {
                UserVideoFragment.newInstance(uid, 0)
            }
            1 -> {
                UserVideoFragment.newInstance(uid, 1)
            }
            else -> {
                UserVideoFragment.newInstance(uid, 2)
            }
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Uses the same mirror as getItem so each title stays with its own fragment: in a
        // right-to-left locale, position 0 shows Like over fragment type 2.
        val position = if (reversed) abs(position-3+1) else position
        return when (position) {
            0 -> {
                "Comment"
            }
            1 -> {
                "Customized"
            }
            else -> {
                "Like"
            }
        }
    }

    override fun getCount(): Int {
        return 3
    }
}
