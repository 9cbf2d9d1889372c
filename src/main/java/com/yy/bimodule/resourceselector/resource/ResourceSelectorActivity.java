/*
 * Hosts the resource picker fragment and adds it only after storage permissions are granted.
 * onCreate reads a ResourceConfig and a request code from the intent. If the config is missing it
 * closes with a toast; otherwise it asks for read and write external storage through
 * PermissionRequestHelper. On grant, attachFragment adds the fragment once; on denial, the
 * activity closes. Activity results, permission results, back presses and restarts are forwarded
 * to the fragment or the helper.
 */
package com.yy.bimodule.resourceselector.resource;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.yy.bimodule.resourceselector.R;

import app.util.permission.PermissionCallback;
import app.util.permission.PermissionRequestHelper;
import app.util.permission.ToastUtil;
import app.picker.ui.ResourceSelectorFragment2;

/**
 * 选择资源的Activity，封装fragment以支持一些调用
 */
public class ResourceSelectorActivity extends AppCompatActivity {
    public ResourceConfig config;
    public ResourceSelectorFragment2 fragment;
    public PermissionRequestHelper permissionHelper = null;
    /**
     * Passed into the fragment when it is created, and 0 when the intent has no such extra.
     */
    public int requestCode = 0;

    /**
     * The request code is used both to launch the activity and as an extra, so the fragment can be
     * created with it.
     */
    public static void launch(Activity activity, ResourceConfig config, int requestCode) {
        Intent intent = new Intent(activity, ResourceSelectorActivity.class);
        intent.putExtra("config", config);
        intent.putExtra("request_code", requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Does nothing for a null fragment or one that has no context.
     */
    public static void launchFromFragment(Fragment fragment, ResourceConfig config, int requestCode) {
        if (fragment != null && fragment.getContext() != null) {
            Intent intent = new Intent(fragment.getContext(), ResourceSelectorActivity.class);
            intent.putExtra("config", config);
            intent.putExtra("request_code", requestCode);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    public final void checkPermissions() {
        if (permissionHelper == null) {
            permissionHelper = new PermissionRequestHelper(this);
        }
        // Both storage permissions are requested in one call. The activity only reacts to these
        // two callbacks.
        permissionHelper.requestPermissions(new PermissionCallback() {
            @Override
            public void onGranted() {
                attachFragment();
            }

            @Override
            public void onDenied() {
                ToastUtil.showToast(R.string.no_permission_to_access_external_storage);
                finish();
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public final void attachFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // The tag lookup reuses a fragment the manager has restored after recreation, so a second
        // copy is not added.
        if (fragment == null) {
            fragment = (ResourceSelectorFragment2) fm.findFragmentByTag("fragment_tag");
            if (fragment == null) {
                fragment = ResourceSelectorFragment2.newInstance(config, requestCode);
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.content_layout, fragment, "fragment_tag");
                // Allowing state loss lets the add go through even when the grant callback arrives
                // after state has been saved.
                ft.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 is forwarded to the fragment. Every result also goes to the
        // permission helper.
        if (requestCode == 100) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        if (permissionHelper != null) {
            permissionHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the back press first, and the activity handles it only if the fragment
        // returns false.
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brs_activity_selector);

        config = (ResourceConfig) getIntent().getSerializableExtra("config");

        if (config == null) {
            ToastUtil.showToast(R.string.rs_select_param_error, Toast.LENGTH_SHORT);
            finish();
            return;
        }
        requestCode = getIntent().getIntExtra("request_code", 0);
        checkPermissions();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            permissionHelper.handlePermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (fragment != null) {
            fragment.onRestart();
        }
    }

}
