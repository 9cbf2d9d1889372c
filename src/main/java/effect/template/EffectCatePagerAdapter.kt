/*
 * Turns a list of effect categories into pager pages: each page is a fragment built from the
 * category's type and titled with its name, and only the visible page's fragment is resumed.
 */
package effect.template

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.ai.material.pro.bean.EffectCategory as EffectCate

class EffectCatePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    var effectCateList: List<EffectCate> = arrayListOf()
        set(value) {
            field = value
            // Without this the pager keeps showing the old page count.
            notifyDataSetChanged()
        }

    override fun getCount(): Int {
        return effectCateList.size
    }

    override fun getItem(position: Int): Fragment {
        val cateType = effectCateList[position].type
        return TmEffectItemFragment.newInstance(cateType)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return effectCateList[position].name
    }
}
