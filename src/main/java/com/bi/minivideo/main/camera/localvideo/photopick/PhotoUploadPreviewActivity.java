/*
 * Previews a list of photo paths one page at a time, with a checkbox that adds the current path to
 * the selection or removes it. Unless a saved selection exists, every path starts selected. The
 * back key, a photo tap, the sub-navigation back control and the finish button all return the
 * selection with RESULT_OK. photo_pick_preview_back instead cancels with no data.
 */
package com.bi.minivideo.main.camera.localvideo.photopick;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bi.baseui.basecomponent.BaseActivity;
import com.bi.minivideo.main.R;

import androidx.fragment.app.FragmentTransaction;

import app.album.gallery.ImagePagerFragment;
import app.album.gallery.PhotoDetailFragment;

import java.util.ArrayList;

/**
 * 上传模式浏览Activity
 */

public class PhotoUploadPreviewActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, ImagePagerFragment.ImagePagerListener, PhotoDetailFragment.PhotoActionListener, View.OnClickListener {
    /**
     * Index into allPaths of the page being shown, updated by onPageChanged.
     */
    public int position;
    public ImagePagerFragment previewFragment;
    public ArrayList<String> allPaths;
    public ArrayList<String> selectedPaths;

    public CheckBox checkBox;
    public View subNavBack;

    @Override
    public void onPageChanged(int position, int item, String url) {
        // Detaching the listener keeps the sync from adding or removing a path.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(selectedPaths.contains(allPaths.get(position)));
        checkBox.setOnCheckedChangeListener(this);
        this.position = position;
    }

    @Override
    public void onNearStart() {

    }

    @Override
    public void onNearEnd() {

    }

    public final void finishWithSelection() {
        final Intent intent = new Intent();
        // Paths, not PhotoInfo objects, go under result_preview_photos here.
        intent.putStringArrayListExtra("result_preview_photos", selectedPaths);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onPhotoTap2() {
        finishWithSelection();
    }

    @Override
    public void onPhotoLongClick() {

    }

    public final void initPreviewFragment() {
        previewFragment = ImagePagerFragment.newInstance(allPaths, position);
        previewFragment.setListener(this);
        previewFragment.setPhotoListener(this);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.photo_pick_preview_gallery, previewFragment);
        ft.commitAllowingStateLoss();
    }


    @Override
    public void onBackPressed() {
        finishWithSelection();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // add appends, so newly ticked paths go to the end; remove drops only the first equal
        // entry.
        String path = allPaths.get(position);
        if (isChecked) {
            selectedPaths.add(path);
        } else {
            selectedPaths.remove(path);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sub_nav_back) {
            finishWithSelection();
        } else if (id == R.id.photo_pick_preview_back) {
            // This control discards any changes made on this screen.
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.photo_pick_preview_finish) {
            final Intent intent = new Intent();
            intent.putStringArrayListExtra("result_preview_photos", selectedPaths);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_upload_preview);

        Bundle bundle = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;

        checkBox = (CheckBox) findViewById(R.id.photo_pick_preview_check);
        subNavBack = findViewById(R.id.sub_nav_back);
        subNavBack.setVisibility(bundle.getBoolean("params_with_back_nav", false)? View.VISIBLE : View.GONE);
        subNavBack.setOnClickListener(this);
        findViewById(R.id.photo_pick_preview_back).setOnClickListener(this);
        findViewById(R.id.photo_pick_preview_finish).setOnClickListener(this);

        allPaths = bundle.getStringArrayList("params_preview_photos");
        ArrayList<String> savedSelection = bundle.getStringArrayList("params_selected_photos");
        // A copy is made, so toggling never edits the list held in the extras; with no saved
        // selection and 5 paths, all 5 start selected. allPaths must be non-null and position
        // valid, because the next line indexes it.
        selectedPaths = new ArrayList<String>(savedSelection != null ? savedSelection : allPaths);
        position = bundle.getInt("params_preview_position");
        // Set before the listener is attached, so startup does not change the selection.
        checkBox.setChecked(selectedPaths.contains(allPaths.get(position)));
        checkBox.setOnCheckedChangeListener(this);
        initPreviewFragment();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("params_preview_photos", allPaths);
        outState.putStringArrayList("params_selected_photos", selectedPaths);
        outState.putInt("params_preview_position", position);
        // The sub-navigation visibility is saved so that recreation keeps the option from the
        // first launch.
        outState.putBoolean("params_with_back_nav", subNavBack.getVisibility() == View.VISIBLE);
    }
}
