/*
 * Shows a category's materials as tabbed pages. initView first builds a minimal category from the
 * routed "name" and "type" extras. If those are absent, it uses a serialized MaterialCategory
 * placed under "category" by launch, and with neither it finishes. An "All" page is put ahead of
 * any subcategories, and the pager adapter receives the parent type together with that list. The
 * push ad manager is reloaded on init, shown when the user leaves through the toolbar or back, and
 * released on destroy.
 */
package com.ai.fly.material.home.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ai.fly.biz.base.BizBaseActivity;
import com.ai.fly.material.home.R;
import com.ai.fly.material.home.bean.MaterialCategory;
import com.ai.fly.material.home.bean.MaterialSubCategory;
import com.ai.fly.view.AppToolbar;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.tabs.TabLayout;

import androidx.annotation.Nullable;

import app.ad.PushShowAdManager;
import app.material.home.category.CategoryPagerAdapter;
import app.util.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/home/category")
public class MaterialCategoryActivity extends BizBaseActivity {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public List<MaterialSubCategory> subCategories = new ArrayList<>();

    public CategoryPagerAdapter pagerAdapter;
    public AppToolbar toolbar;

    @Autowired(name = "name")
    public String categoryName;

    @Autowired(name = "type")
    public String categoryType;

    @Override
    public int getLayoutId() {
        return R.layout.category_activity;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        toolbar = findViewById(R.id.toolbarView);

        initToolbar(toolbar);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.content_vp);
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));

        // Must run before categoryName and categoryType are read below; until then they hold only
        // their field defaults.
        ARouter.getInstance().inject(this);

        MaterialCategory category = null;
        // Both route values must be non-empty to build a category. A name alone falls through to
        // the serialized extra.
        if (!TextUtils.isEmpty(categoryName) && !TextUtils.isEmpty(categoryType)){
            category = new MaterialCategory();
            category.name = categoryName;
            category.type = categoryType;
        }

        if (category == null) {
            try {
                // The cast throws when the extra is some other Serializable type. The catch then
                // leaves category null, and the activity finishes.
                category = (MaterialCategory) getIntent().getSerializableExtra("category");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (category == null){
            finish();
            return;
        }

        toolbar.setTitle(category.name);

        // The "All" page always sits at index 0 with an empty type. A category with three
        // subcategories therefore gets four pages.
        MaterialSubCategory allCategory = new MaterialSubCategory();
        allCategory.name = "All";
        allCategory.type = "";
        subCategories.add(allCategory);

        if (category.subList != null && !category.subList.isEmpty()) {
            tabLayout.setVisibility(View.VISIBLE);
            subCategories.addAll(category.subList);
        } else {
            // With only the "All" page there is nothing to switch between, so the tab strip is
            // hidden.
            tabLayout.setVisibility(View.GONE);
        }
        // With autoRefresh set to false, later data-set changes on the adapter do not rebuild the
        // tabs. The list is complete before the adapter is set on the next lines.
        tabLayout.setupWithViewPager(viewPager, false);

        pagerAdapter = new CategoryPagerAdapter(category.type, subCategories, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        PushShowAdManager.INSTANCE.reloadAd(this);
    }

    /**
     * Matches onBackPressed: it hides the keyboard and shows the pending push ad before closing.
     */
    private void onNavigationClick(View v) {
        KeyboardUtils.hideKeyboard(MaterialCategoryActivity.this);
        PushShowAdManager.INSTANCE.showAd(MaterialCategoryActivity.this);
        finish();
    }

    /**
     * 启动分类页
     *
     * @param context  上下文
     * @param category 数据
     */
    public static void launch(Context context, MaterialCategory category) {
        // Stores the whole category under "category", which initView reads only when the route
        // name and type are not both present.
        Intent intent = new Intent(context, MaterialCategoryActivity.class);
        intent.putExtra("category", category);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        KeyboardUtils.hideKeyboard(MaterialCategoryActivity.this);
        PushShowAdManager.INSTANCE.showAd(MaterialCategoryActivity.this);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the reloadAd call in initView.
        PushShowAdManager.INSTANCE.releaseAd();
    }
}
