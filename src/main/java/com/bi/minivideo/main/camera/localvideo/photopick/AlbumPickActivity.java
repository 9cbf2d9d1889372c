/*
 * Shows the album list by hosting AlbumPickFragment under a themed title bar. Options come from
 * the saved state when the screen is recreated, and from the launch extras otherwise. Both the
 * back key and the optional cancel button close the screen with RESULT_OK and no data.
 */
package com.bi.minivideo.main.camera.localvideo.photopick;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bi.baseui.basecomponent.BaseActivity;
import com.bi.minivideo.main.R;
import com.yy.mobile.ui.widget.SimpleTitleBar;

import androidx.fragment.app.FragmentTransaction;

import app.album.gallery.AlbumPickFragment;

/**
 * 展示所有相册
 */
public class AlbumPickActivity extends BaseActivity {
    /**
     * Copies every entry of the given bundle into the intent, so the caller passes the fragment's
     * options here and gets the outcome in its own onActivityResult under requestCode.
     */
    public static void launchForResult(Activity activity, int requestCode, Bundle bundle) {
        Intent intent = new Intent(activity, AlbumPickActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_photo_pick_albums);
        Bundle bundle = null;
        if (savedInstanceState != null) {
            bundle = savedInstanceState;
        } else {
            bundle = getIntent().getExtras();
        }
        // A missing key yields 0, and that 0 is what setBg receives below.
        final int themeColor = bundle.getInt("params_theme_color_res_id", 0);

        boolean mLandscape = bundle.getBoolean("params_request_landscape", false);
        if (mLandscape) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        SimpleTitleBar titleBar = (SimpleTitleBar) findViewById(R.id.title_photo_pick);
        titleBar.setTitlte(getString(R.string.str_photos_album_pick_title));
        titleBar.setBg(themeColor);

        // This flag is read from the launch intent, not from bundle, so the cancel button follows
        // the original request even after recreation.
        if (!getIntent().getBooleanExtra("params_hide_title_right", false)) {
            View rightCancelView = getLayoutInflater().inflate(R.layout.layout_titlebar_right_text_extra, null);
            rightCancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK);
                    finish();
                }
            });

            TextView tvRightButton = rightCancelView.findViewById(R.id.tv_right_button);
            tvRightButton.setText(getString(R.string.str_my_message_cancel));
            titleBar.setRightView(rightCancelView);
        }

        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation. The fragment always gets the launch extras.
        if (savedInstanceState == null) {
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.web_content, AlbumPickFragment.newInstance(getIntent().getExtras()), null);
            ft.commitAllowingStateLoss();
        }
    }
}
