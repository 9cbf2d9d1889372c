/*
 * Hosts a crop fragment chosen by an integer action in the launch intent. Both start methods put
 * the config and the action under the keys that onCreate reads. A missing config closes the
 * activity with a toast. Otherwise, on first creation only, action 2 adds a CropFragment with no
 * container, and any other action shows a toast and adds nothing.
 */
package com.yy.bimodule.resourceselector.resource;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.yy.bimodule.resourceselector.R;

import app.picker.ui.CropFragment;

public class ResourceTransparentActivity extends FragmentActivity {
    private static final String EXTRA_CONFIG = "config";
    private static final String EXTRA_ACTION = "ACTION";

    /**
     * Marker annotation for action parameters. It declares no values or retention, so it does not
     * limit what is passed.
     */
    public @interface ActionType {
    }

    public static void startForActivity(Activity activity, ResourceConfig config, @ActionType int action, int requestCode) {
        Intent intent = new Intent(activity, ResourceTransparentActivity.class);
        intent.putExtra(EXTRA_CONFIG, config);
        intent.putExtra(EXTRA_ACTION, action);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForFragment(Fragment fragment, ResourceConfig config, @ActionType int action, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), ResourceTransparentActivity.class);
        intent.putExtra(EXTRA_CONFIG, config);
        intent.putExtra(EXTRA_ACTION, action);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourceConfig config = (ResourceConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        // Defaults to 1 when the extra is absent, which leads to the unsupported-action toast
        // below.
        int action = getIntent().getIntExtra(EXTRA_ACTION, 1);

        // 如果入参有问题，就不显示该空白页面
        if (config == null) {
            Toast.makeText(this, getString(R.string.rs_select_param_error), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // After recreation the fragment manager restores the fragment, so it is added only when
        // there is no saved state.
        if (savedInstanceState == null) {
            CropFragment fragment = null;
            if (action != 2) {
                Toast.makeText(this, "不支持的RSAction", Toast.LENGTH_SHORT).show();
            } else {
                fragment = CropFragment.newInstance(config);
            }
            if (fragment != null) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // Added without a container view and tagged with its class name.
                ft.add(fragment, fragment.getClass().getName());
                ft.commit();
                // A second transaction then marks the added fragment as shown.
                fm.beginTransaction().show(fragment).commit();
            }
        }
    }
}
