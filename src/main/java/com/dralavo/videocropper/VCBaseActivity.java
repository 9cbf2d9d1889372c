/*
 * Gives the cropper's activities a three-step start-up in onCreate plus short-toast helpers;
 * subclasses supply the three steps.
 */
package com.dralavo.videocropper;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the cropper's screens: onCreate binds the views, then reads the intent's data, then
 * readies the views.
 */
public abstract class VCBaseActivity extends AppCompatActivity {

    public abstract boolean bindViews(@Nullable Bundle savedInstanceState);

    public abstract void initData(@Nullable Bundle savedInstanceState);

    public abstract void onViewReady(@Nullable Bundle savedInstanceState);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A false return from bindViews finishes the activity at once, so initData and onViewReady
        // run only after the views have bound.
        if (!bindViews(savedInstanceState)) {
            finish();
            return;
        }
        // initData runs before onViewReady, so the views can be set up from the data the intent
        // carried.
        initData(savedInstanceState);
        onViewReady(savedInstanceState);
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToastRes(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }
}
