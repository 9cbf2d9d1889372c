/*
 * Hosts the local settings screen, where a toolbar sits above tabs linked to a pager filled by
 * LocalSettingPagerAdapter with the support fragment manager. start() opens it with no extras, and
 * initView builds the whole screen.
 */
package com.ai.fly.settings.local;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.ai.fly.biz.base.BizBaseActivity;
import com.ai.fly.settings.R;
import com.ai.fly.view.AppToolbar;
import com.google.android.material.tabs.TabLayout;

import app.settings.local.LocalSettingPagerAdapter;

import org.jetbrains.annotations.Nullable;

public class LocalSettingActivity extends BizBaseActivity {

    /**
     * Needs no extras, since initView reads nothing from the intent.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, LocalSettingActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.local_setting_activity;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        AppToolbar toolbar = findViewById(R.id.toolbarView);
        // The title is a literal string rather than a string resource.
        toolbar.setTitle("本地化设置");
        initToolbar(toolbar);

        TabLayout tabLayoutEx = findViewById(R.id.tab_layout);
        ViewPager viewPager = findViewById(R.id.content_vp);
        // The tabs are linked before the pager has an adapter and take their pages once it is set;
        // false stops the tab layout from rebuilding when the adapter's data set changes.
        tabLayoutEx.setupWithViewPager(viewPager, false);
        viewPager.setAdapter(new LocalSettingPagerAdapter(getSupportFragmentManager()));
    }
}
