/*
 * Feeds VideoPagerFragment pages to ScreenVideoFragment's pager, one page per entry in the
 * message's video list.
 */
package app.push.screen.video

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.melvirex.vfly.bean.ScreenPushMsg

class VideoPagerAdapter(
    fm: FragmentManager,
    private val screenPushMsg: ScreenPushMsg
) : FragmentPagerAdapter(fm) {
    override fun getCount(): Int {
        // A null list gives zero pages, so getItem is never asked for any position.
        return screenPushMsg.videoPushMsgList?.size ?: 0
    }

    override fun getItem(position: Int): Fragment {
        return VideoPagerFragment.newInstance(screenPushMsg.videoPushMsgList?.get(position))
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return "aa"
    }
}
