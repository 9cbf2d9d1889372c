/*
 * Feeds a view pager one MaterialCategoryFragment per sub-category. Each fragment is built from
 * the shared top-level category and that sub-category's type, and each tab is titled with the
 * sub-category's name.
 */
package app.material.home.category;

import androidx.fragment.app.Fragment;

import com.ai.fly.material.home.bean.MaterialSubCategory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentPagerAdapter;

import androidx.fragment.app.FragmentManager;

import java.util.List;

public class CategoryPagerAdapter extends FragmentPagerAdapter {
    public String category;
    /**
     * The list is read on every getCount and getItem call, so it must be non-null and must match
     * the pages shown.
     */
    public List<MaterialSubCategory> subCategories;

    public CategoryPagerAdapter(String category, List<MaterialSubCategory> subCategories, @NonNull FragmentManager fm) {
        super(fm);
        this.category = category;
        this.subCategories = subCategories;
    }

    @Override
    public int getCount() {
        return subCategories.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // This creates a new fragment on each call; the base pager adapter asks for one only when
        // it has none for the position.
        MaterialSubCategory curCategory = subCategories.get(position);
        return MaterialCategoryFragment.newInstance(category, curCategory.type);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return subCategories.get(position).name;
    }
}
