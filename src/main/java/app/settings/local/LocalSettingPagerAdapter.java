/*
 * Supplies the two pages of the debug-setting pager, each a LocalSettingFragment; titles and
 * fragment types follow the same position test.
 */
package app.settings.local;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.fragment.app.FragmentPagerAdapter;

public class LocalSettingPagerAdapter extends FragmentPagerAdapter {
    public LocalSettingPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Position 0 gets type 0 (country); any other position gets type 1 (language).
        return LocalSettingFragment.newInstance((position == 0) ? 0 : 1);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return (position == 0) ? "国家" : "语言";
    }
}
