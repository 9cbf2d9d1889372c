/*
 * Activity that hosts ProMaterialHomeFragment inside the content_layout container of its
 * pro_home_activity layout. The static launch helper starts it with an explicit intent. The pause
 * and resume overrides add nothing beyond the base class.
 */
package com.ai.material.pro.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.ai.fly.base.BaseActivity;
import com.ai.material.proeditorimpl.R;

import app.base.ui.LoadingView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 首页特效页面
 */
public class ProMaterialHomeActivity extends BaseActivity {

    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ProMaterialHomeActivity.class);
        context.startActivity(intent);

    }

    @Override
    public int getLayoutId() {
        return R.layout.pro_home_activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every onCreate, including after recreation. Any fragment the manager restored is
        // then replaced by a fresh instance.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_layout, ProMaterialHomeFragment.newInstance());
        // commitAllowingStateLoss does not throw if the activity's state has already been saved.
        ft.commitAllowingStateLoss();

    }

    @NotNull
    @Override
    public LoadingView createLoadingView() {
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
