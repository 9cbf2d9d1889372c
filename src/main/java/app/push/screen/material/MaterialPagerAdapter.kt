/*
 * Supplies one MaterialPagerFragment per entry of the screen push message's material list; a null
 * list gives zero pages.
 */
package app.push.screen.material

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.melvirex.vfly.bean.ScreenPushMsg

class MaterialPagerAdapter(fm: FragmentManager, private val pushMsg: ScreenPushMsg) : FragmentPagerAdapter(fm) {

    override fun getCount(): Int {
        return pushMsg.materialPushMsgList?.size ?: 0
    }

    override fun getItem(position: Int): Fragment {
        // With a null list getCount is zero, so the pager asks for no items.
        val msg = pushMsg.materialPushMsgList?.get(position)
        return MaterialPagerFragment.newInstance(msg)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return "aa"
    }

}
