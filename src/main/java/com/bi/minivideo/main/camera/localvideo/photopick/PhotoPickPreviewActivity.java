/*
 * Pages through a list of photos with a checkbox for the current one, then sends the choice back
 * to the caller. The photos come from the launch extras or the saved state; when none are given,
 * PhotoLoader fetches them and calls onPhotosLoaded before the pager is built. In touchSort mode
 * the selection is the ordered list selectedPaths, kept alongside each photo's selected flag.
 * Otherwise only the flags count, and initialSelectedCount is added toward amountLimit. Every exit
 * returns RESULT_OK with the photos, plus the path list in touchSort mode.
 */
package com.bi.minivideo.main.camera.localvideo.photopick;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bi.baseui.basecomponent.BaseActivity;
import com.bi.minivideo.main.R;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.log.MLog;

import androidx.fragment.app.FragmentTransaction;

import app.album.gallery.AlbumPickCallback;
import app.album.gallery.ImagePagerFragment;
import app.album.gallery.PhotoLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhotoPickPreviewActivity extends BaseActivity implements AlbumPickCallback, ImagePagerFragment.ImagePagerListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Index into photos of the page being shown; it stays -1 until onCreate reads it.
     */
    public int position = -1;
    public int amountLimit;
    /**
     * Byte limit compared with File.length of a photo being ticked.
     */
    public int maxSize = Integer.MAX_VALUE;

    public ArrayList<String> selectedPaths = new ArrayList<>();
    public ArrayList<PhotoInfo> photos;
    public boolean touchSort;
    /**
     * Number of paths passed in as already selected; outside touchSort mode it counts toward
     * amountLimit.
     */
    public int initialSelectedCount;

    public ImagePagerFragment previewFragment;
    public CheckBox checkBox;
    public ImageView backButton;
    public Button finishButton;

    @Override
    public void onAlbumsLoaded(List<AlbumInfo> albumInfos) {
    }

    @Override
    public void onPhotosLoaded(List<PhotoInfo> photoInfos) {
        // The copy is re-flagged from selectedPaths, so a photo whose path was passed in as
        // selected shows as checked after loading.
        photos = new ArrayList<PhotoInfo>(photoInfos);
        for (PhotoInfo photo : photos) {
            photo.selected = selectedPaths.contains(photo.image);
        }
        if (touchSort) {
            finishButton.setEnabled(selectedPaths.size() > 0);
        } else {
            finishButton.setEnabled(getSelectedPhotos().size() > 0);
        }
        initPreviewFragment();
    }

    @Override
    public void onNearStart() {

    }

    @Override
    public void onNearEnd() {

    }

    @Override
    public void onPageChanged(int position, int item, String url) {
        this.position = position;
        // The listener is detached while the box is synced to the new page, so this programmatic
        // change does not alter any selection.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(photos.get(position).selected);
        checkBox.setOnCheckedChangeListener(this);
    }

    /**
     * Filters photos by flag on each call; with no photos yet it returns an empty list.
     */
    public ArrayList<PhotoInfo> getSelectedPhotos() {
        ArrayList<PhotoInfo> selected = new ArrayList<PhotoInfo>();
        if (photos == null) {
            return selected;
        }

        for (PhotoInfo photo : photos) {
            if (photo.selected) {
                selected.add(photo);
            }
        }
        return selected;
    }

    public final void initPreviewFragment() {
        // The urls keep the order of photos, so the pager's page index is also an index into
        // photos.
        ArrayList<String> urls = new ArrayList<String>(photos.size());
        for (PhotoInfo photo : photos) {
            urls.add(photo.image);
        }
        previewFragment = ImagePagerFragment.newInstance(urls, position);
        previewFragment.setListener(this);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.photo_pick_preview_gallery, previewFragment);
        ft.commitAllowingStateLoss();
    }

    public void showTipDialog(String title, String messageContent, boolean backCancel) {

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
    public void onBackPressed() {
        final Intent intent = new Intent();
        intent.putParcelableArrayListExtra("result_preview_photos", photos);
        // Only touchSort returns the path list; the photos carry their selected flags.
        if (touchSort) {
            intent.putStringArrayListExtra("params_preview_choice_photos", selectedPaths);
        }
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checkbox changes made before photos arrive, or with an index outside photos, are
        // ignored.
        if (photos == null || photos.isEmpty()) {
            return;
        }

        if (position < 0 || position >= photos.size()) {
            MLog.error("PhotoPickPreviewActivity",
                    "onCheckedChanged IndexOutOfBounds size=" + photos.size() + "mCurrentPosition=" + position);
            return;
        }
        final PhotoInfo photo = photos.get(position);
        if (touchSort) {
            if (isChecked) {
                // The new total must not exceed amountLimit. With a limit of 9 and 9 paths chosen,
                // 10 > 9 rejects the tick, while 8 chosen allows it. Unticking the box here
                // re-enters this method with isChecked false, which removes the path from
                // selectedPaths if present and clears the flag.
                if (selectedPaths.size() + 1 > amountLimit) {
                    buttonView.setChecked(false);
                    showTipDialog(getString(R.string.str_photos_dialog_limit_title),
                            String.format(getString(R.string.str_photos_selected_limit), amountLimit), true);
                    return;
                }
                // An empty path skips the size check; a file larger than maxSize bytes is refused.
                if (!FP.empty(photo.image)
                        && new File(photo.image).length() > maxSize) {
                    buttonView.setChecked(false);
                    showTipDialog(getString(R.string.str_photos_dialog_limit_title),
                            String.format(getString(R.string.str_photos_selected_size_limit), FP.formatSize(maxSize)), true);
                    return;
                }

                selectedPaths.add(photos.get(position).image);
            } else {
                // Every entry equal to the current path is removed, so duplicates go too.
                Iterator<String> iterator = selectedPaths.iterator();
                while (iterator.hasNext()) {
                    String fileName = iterator.next();
                    if (fileName.equals(photos.get(position).image)) {
                        iterator.remove();
                    }
                }
            }
            photo.selected = isChecked;
            finishButton.setEnabled((selectedPaths.size() > 0));
        } else {
            // The current photo is not yet flagged here, so the count excludes it and >= is used.
            // With a limit of 9, 3 initial paths and 6 flagged photos, 9 >= 9 refuses a tenth.
            if (isChecked && (initialSelectedCount + getSelectedPhotos().size()) >= amountLimit) {
                buttonView.setChecked(false);
                showTipDialog(getString(R.string.str_photos_dialog_limit_title),
                        String.format(getString(R.string.str_photos_selected_limit), amountLimit), true);

            } else if (!FP.empty(photo.image)
                    && new File(photo.image).length() > maxSize) {
                buttonView.setChecked(false);
                showTipDialog(getString(R.string.str_photos_dialog_limit_title),
                        String.format(getString(R.string.str_photos_selected_size_limit), FP.formatSize(maxSize)), true);
            } else {
                photos.get(position).selected = isChecked;
            }
            // Outside touchSort mode the finish button follows the flags only.
            finishButton.setEnabled((getSelectedPhotos().size() > 0));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.photo_pick_preview_back) {
            // The back control returns the same data as the back key.
            final Intent intent = new Intent();
            intent.putParcelableArrayListExtra("result_preview_photos", photos);
            if (touchSort) {
                intent.putStringArrayListExtra("params_preview_choice_photos", selectedPaths);
            }
            setResult(RESULT_OK, intent);
            finish();
        } else if (id == R.id.photo_pick_preview_finish) {
            // result_preview_finish_pick marks that the finish button, not a back action, closed
            // the screen.
            final Intent intent = new Intent();
            if (touchSort) {
                intent.putStringArrayListExtra("params_preview_choice_photos", selectedPaths);
            }
            intent.putExtra("result_preview_finish_pick", true);
            intent.putParcelableArrayListExtra("result_preview_photos", photos);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_pick_preview);

        // Saved state, when present, replaces the launch extras for every option read below.
        Bundle bundle = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;

        checkBox = (CheckBox) findViewById(R.id.photo_pick_preview_check);
        backButton = (ImageView) findViewById(R.id.photo_pick_preview_back);
        finishButton = (Button) findViewById(R.id.photo_pick_preview_finish);
        touchSort = bundle.getBoolean("params_touch_sort", false);

        position = bundle.getInt("params_preview_position");
        photos = bundle.getParcelableArrayList("params_preview_photos");
        if (photos != null && !photos.isEmpty() && position >= 0 && position < photos.size()) {
            // The box is set before its listener is attached, so the initial state changes no
            // selection.
            checkBox.setChecked(photos.get(position).selected);
        }

        checkBox.setOnCheckedChangeListener(this);
        backButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        // This runs before selectedPaths is filled, so it reflects the photos' flags in either
        // mode.
        finishButton.setEnabled(getSelectedPhotos().size() > 0);

        amountLimit = bundle.getInt("params_picture_amount", 0);
        // A missing key sets the limit to Integer.MAX_VALUE bytes.
        maxSize = bundle.getInt("params_picture_max_size", Integer.MAX_VALUE);

        final ArrayList<String> selected = bundle.getStringArrayList("params_selected_paths");
        if (!FP.empty(selected)) {
            initialSelectedCount = selected.size();
            // Passed-in paths become the initial selection, and initialSelectedCount records how
            // many there were.
            selectedPaths.addAll(selected);
        }

        // With no photos given, the loader fetches one bucket when a bucket id is present and all
        // photos otherwise, then reports to onPhotosLoaded.
        if (photos != null && !photos.isEmpty()) {
            initPreviewFragment();
        } else {
            String bucketId = bundle.getString("params_bucket_id");
            if (!TextUtils.isEmpty(bucketId)) {
                PhotoLoader.getInstance().loadBucketPhotos(this, bucketId, this);
            } else
                PhotoLoader.getInstance().loadAllPhotos(this, this);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("params_touch_sort", touchSort);
        // The keys match those onCreate reads. The bucket id is copied from the launch intent so
        // that a reload after recreation targets the same bucket.
        outState.putInt("params_preview_position", position);
        outState.putParcelableArrayList("params_preview_photos", photos);
        outState.putInt("params_picture_amount", amountLimit);
        outState.putInt("params_picture_max_size", maxSize);
        outState.putStringArrayList("params_selected_paths", selectedPaths);
        outState.putString("params_bucket_id", getIntent().getStringExtra("params_bucket_id"));
    }

}
