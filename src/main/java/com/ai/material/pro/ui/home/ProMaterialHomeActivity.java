package com.ai.material.pro.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.ai.fly.base.BaseActivity;
import com.ai.material.proeditorimpl.R;

import app.base.ui.LoadingView;

import r.e.a.c_2;
import r.e.a.d_2;

/**
 * 首页特效页面
 */
public class ProMaterialHomeActivity extends BaseActivity {

    /**
     * No FLAG_ACTIVITY_NEW_TASK is added, so context is expected to be an Activity.
     */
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
    public void onCreate(@d_2 Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentTransaction ft = getSupportFragmentManager().i();
        ft.s(R.id.content_layout, ProMaterialHomeFragment.newInstance());
        ft.j();

    }

    @c_2
    @Override
    public LoadingView createLoadingView() {
        // This screen supplies no loading view of its own.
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
