/*
 * Shows the test room layout with a toolbar and one bottom button, and registers itself as that
 * button's click handler.
 */
package com.ai.fly.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.ai.fly.biz.base.BizBaseActivity;

import androidx.annotation.Nullable;

import app.base.ui.LoadingView;

import org.jetbrains.annotations.NotNull;

/**
 * The class implements View.OnClickListener so that it can be handed straight to the bottom
 * button.
 */
public class VFlyTestRoomActivity extends BizBaseActivity implements View.OnClickListener {
    public Button bottomButton;

    @Override
    public int getLayoutId() {
        return R.layout.test_room_activity;
    }

    @Override
    public void initView(@org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        // The base initView runs before any view of this layout is looked up.
        super.initView(savedInstanceState);
        bottomButton = findViewById(R.id.bottom_btn1);
        // Clicks on the bottom button go to this activity's onClick.
        bottomButton.setOnClickListener(this);
        Toolbar toolbarView = findViewById(R.id.toolbarView);
        initToolbar(toolbarView);
    }

    @Override
    @NotNull
    public LoadingView createLoadingView() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results are forwarded to the base class without any handling here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {

    }
}
