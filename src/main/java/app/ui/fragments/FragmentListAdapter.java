/*
 * Supplies ViewPager pages from the public fragments list, which is read on every call, so it
 * should be assigned before the pager asks for pages.
 */
package app.ui.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 *
 * 类描述：自定义adapter，主要是为了viewpager与fragment做适配的
 * - 简单来说就是viewpager中加入一系列fragment
 */
public class FragmentListAdapter extends FragmentPagerAdapter {
    public List<Fragment> fragments;

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A null list or an out-of-range position returns null instead of throwing.
        if(fragments != null && position >= 0 && position < fragments.size()) {
            return fragments.get(position);
        }
        return null;
    }

    /**
     * Protected, so instances are created only from subclasses or this package.
     */
    protected FragmentListAdapter(FragmentManager fm) {
        super(fm);
    }
}
