/*
 * Hosts PhotoPickFragment for picking photos and routes screen events to it. Back presses, OK
 * activity results and the title bar's left button all call into the fragment, so pickFragment
 * must be set in onCreate before any of them run. The file path and landscape options come from
 * the saved state or the launch extras and are saved again for recreation. The right-hand cancel
 * button closes the screen with RESULT_OK.
 */
package com.bi.minivideo.main.camera.localvideo.photopick;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bi.baseui.basecomponent.BaseActivity;
import com.bi.minivideo.main.R;
import com.yy.mobile.ui.widget.SimpleTitleBar;
import com.yy.mobile.util.log.MLog;

import androidx.fragment.app.FragmentTransaction;

import app.album.gallery.PhotoPickFragment;

public class PhotoPickActivity extends BaseActivity {
    /**
     * Created anew in every onCreate; the handlers for back, activity results and the left button
     * all dereference it.
     */
    public PhotoPickFragment pickFragment;
    public String filePath;
    public boolean previewCover;
    public boolean landscape;

    public View tipView;

    /**
     * Does nothing while tipView is null.
     */
    public void setTipVisible(boolean visible) {
        if (tipView != null) {
            if (visible)
                tipView.setVisibility(View.VISIBLE);
            else
                tipView.setVisibility(View.GONE);
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public void onPickFinished() {
    }

    public void onDataLoaded(String format, boolean success) {

    }

    public void showTipDialog(String title, String messageContent, boolean backCancel) {

        // The dialog is shown before its window content is set, so the custom layout replaces the
        // alert's own. backCancel controls both back-key and outside-touch dismissal, and an empty
        // title or message leaves the layout's own text in place.
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCancelable(backCancel);
        dialog.setCanceledOnTouchOutside(backCancel);

        final Window window = dialog.getWindow();
        window.setContentView(R.layout.layout_known_dialog_big_tip);
        TextView messageContentView = (TextView) window.findViewById(R.id.message);
        if (!TextUtils.isEmpty(title)) {
            messageContentView.setText(title);
        }

        messageContentView = (TextView) window.findViewById(R.id.message_content);
        if (!TextUtils.isEmpty(messageContent)) {
            messageContentView.setText(messageContent);
        }
        View okButton = window.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results reach the fragment; any other result is logged and dropped.
        MLog.info("PhotoPickActivity", "onActivityResult : requestCode=" + requestCode + " resultCode=" + resultCode);
        if (resultCode == RESULT_OK)
            pickFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the fragment's returnSelectedPaths alone decides what the back
        // key does.
        pickFragment.returnSelectedPaths();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved state wins. Without it the launch extras are used, and if those are null too the
        // fields keep their defaults.
        Bundle bundle = savedInstanceState;
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            bundle = getIntent().getExtras();
        }
        if (bundle != null) {
            filePath = bundle.getString("mobilelive_take_photo_file_path");
            landscape = bundle.getBoolean("params_request_landscape", false);
            if (landscape) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            previewCover = bundle.getBoolean("params_preview_cover", false);
        }
        setContentView(R.layout.layout_photo_pick_albums);
        SimpleTitleBar titleBar = (SimpleTitleBar) findViewById(R.id.title_photo_pick);
        titleBar.setTitlte(getString(R.string.str_photos_pick_title));
        // The theme color always comes from the launch intent, with 0 as the default.
        titleBar.setBg(getIntent().getIntExtra("params_theme_color_res_id", 0));

        View leftAlbumView =
                LayoutInflater.from(this).inflate(R.layout.layout_simple_title_left_gallery, null);
        titleBar.setLeftView(leftAlbumView);
        // Despite the back icon, this button opens the album picker through the fragment instead
        // of leaving the screen.
        titleBar.setLeftBtn(R.drawable.icon_nav_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickFragment.openAlbumPicker();
            }
        });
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

        // A fresh fragment built from the launch extras replaces whatever the container holds,
        // including one restored after recreation, so pickFragment points at the attached
        // instance.
        pickFragment = PhotoPickFragment.newInstance(getIntent().getExtras());
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.web_content, pickFragment, null);
        ft.commitAllowingStateLoss();
        if (previewCover)
            prepareCover();

    }

    public final void prepareCover() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same keys onCreate reads, so the restored bundle supplies filePath and
        // landscape.
        outState.putString("mobilelive_take_photo_file_path", filePath);
        outState.putBoolean("params_request_landscape", landscape);
    }
}
