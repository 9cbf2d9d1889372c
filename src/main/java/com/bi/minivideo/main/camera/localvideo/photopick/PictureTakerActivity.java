/*
 * Obtains image paths from the camera, the system gallery picker or the in-app album picker, and
 * hands them to a presenter that supplies this activity's whole view. onCreate reads the launch
 * extras (or the saved bundle), picks the presenter from actStyle, then either loads a given edit
 * path or starts the source chosen by takePhotoMethod. onActivityResult turns each source's result
 * into a path array, checks that every entry is an image, and passes it through applyPaths, or
 * finishes the activity when nothing usable came back. onSaveInstanceState writes the same keys
 * onCreate reads, so the chosen source, the pending camera file and the last results survive
 * recreation.
 */
package com.bi.minivideo.main.camera.localvideo.photopick;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bi.baseui.basecomponent.BaseActivity;
import com.bi.minivideo.main.R;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.YYImageUtils;
import com.yy.mobile.util.log.MLog;

import app.video.base.file.FileHelper;
import app.video.main.camera.local.media.album.AlbumPickParams;
import app.video.main.camera.local.media.album.AlbumPresenter;
import app.album.gallery.PhotoEditController;
import app.media.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 拍照，相冊，List
 */
@Route(path = "/PICTURETAKER/Activity")
public class PictureTakerActivity extends BaseActivity{
    private static final String TAG = "PictureTakerActivity";
    /**
     * Bundle key for the pending camera file name, so a capture result that arrives after
     * recreation still resolves to the same file.
     */
    public static final String TAKE_PHOTO_FILE_PATH = "take_photo_file_path";
    /** 照片数量 */
    public int pictureAmount = 9;
    /** 照片限制大小 */
    public int pictureMaxSize = Integer.MAX_VALUE;


    public interface PictureTakerCallback{

    }

    public interface PictureTakerListener {

    }

    /**
     * Contract between this activity and its presenter: loadPaths receives the chosen paths with
     * the request code that produced them, onCancel is called on back, and getRootView becomes the
     * content view.
     */
    public interface PictureTakerView{
        void loadPaths(String[] paths, int requestCode);
        void onCancel();
        View getRootView();
    }

    /**
     * Selects the presenter in onCreate: 1, 2 and 5 use AlbumPresenter, every other value uses
     * PhotoEditController, with extras enabled for 4.
     */
    public int actStyle;
    public String editPhotoPath;
    public PictureTakerView presenter;
    /**
     * Holds only a file name, resolved through FileHelper.getFile both when the camera is launched
     * and when its result arrives.
     */
    public String takePhotoFilePath;
    /**
     * Last paths handed to the presenter; saved under result_path_key and replayed after
     * recreation.
     */
    public String[] resultPaths;
    public int takePhotoMethod;

    public Handler handler;
    /**
     * Paths preselected in the album picker; read only for the AlbumPresenter styles, so it stays
     * null otherwise.
     */
    public ArrayList<String> selectedPaths;

    /**
     * Records the paths before forwarding them, so a later onSaveInstanceState can store them.
     */
    public final void applyPaths(String[] paths, int requestCode){
        resultPaths = paths;
        presenter.loadPaths(paths, requestCode);
    }

    public final void pickFromAlbum(){

        requestPermissionsSimple(new PermissionCallback(){

            @Override
            public void onGranted() {
                AlbumPickParams params = new AlbumPickParams();
                params.setPictureAmount(pictureAmount);
                params.setPictureMaxSize(pictureMaxSize);
                params.setTitle(getResources().getString(R.string.str_photos_selected_sure));
                // The preselection is passed on only when it has entries.
                if(selectedPaths != null && !selectedPaths.isEmpty()){
                    params.setSelectedPaths(selectedPaths);
                }
                params.setEnableFeatures(true);
                // Request code 3 is what routes the picker's reply to the album branch of
                // onActivityResult.
                AlbumPickActivity.launchForResult(PictureTakerActivity.this, 3, params.build());
            }

            @Override
            public void onDenied() { }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

    }

    public final void pickFromGallery(){

        requestPermissionsSimple(new PermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent();
                intent.setType("image/*");
                // Request code 2 sends the reply to the Uri branch of onActivityResult, which
                // converts the returned Uri to a file path.
                intent.setAction(Intent.ACTION_PICK);
                try {
                    // If no app handles the intent, the failure is only logged and the activity
                    // stays open.
                    startActivityForResult(intent, 2);
                } catch (Exception e) {
                    MLog.error(TAG, "selectPhoto fail, %s", e);
                }
            }

            @Override
            public void onDenied() {

            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    // 0 and 1: camera, 2: gallery, 3: album
    public void takePhoto() {
        // Any value other than 0 to 3 starts nothing, leaving the activity open on the presenter
        // view.
        if(takePhotoMethod == 1 || takePhotoMethod == 0){
            takePhotoFromCamera();
        }
        else if (takePhotoMethod == 2) {
            pickFromGallery();
        } else if(takePhotoMethod == 3){
            pickFromAlbum();
        }
    }

    public final void takePhotoFromCamera() {
        requestPermissionsSimple(new PermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A fresh name per capture, picture_ followed by the current milliseconds and
                // .jpg, so an earlier photo is never overwritten.
                takePhotoFilePath = "picture_" +System.currentTimeMillis() + ".jpg";
                File file = FileHelper.getFile(PictureTakerActivity.this, takePhotoFilePath);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                } else {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                    Uri uri = getActivityContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,contentValues);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                }
                FileUtils.prepareFile(file);
                try {
                    // Request code 1 makes onActivityResult read the written file instead of the
                    // returned intent.
                    startActivityForResult(intent, 1);
                } catch (Exception e) {
                    MLog.error(TAG, "takePotoFromCamera fail, %s", e);
                }
            }

            @Override
            public void onDenied() {

            }
        }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Null or empty input gives false, so an empty result finishes the activity; a single
     * non-image entry rejects the whole array.
     */
    public final boolean isAllImages(String[] paths) {
        if (paths == null || paths.length == 0) {
            return false;
        }
        for (int i = 0; i < paths.length; i++) {
            if (!YYImageUtils.isImage(paths[i])) {
                return false;
            }
        }
      return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MLog.info(TAG, "onActivityResult requestCode=" + requestCode + "resultCode=" + resultCode);
        String[] paths = null;
        // Any result other than RESULT_OK, such as a cancel, leaves paths null and ends in
        // finish().
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == 1){
                // The file is rebuilt from the stored name because the camera reply carries no
                // path when an output Uri was supplied.
                File file = FileHelper.getFile(PictureTakerActivity.this, takePhotoFilePath);
                MLog.debug(TAG, "PictureTaskerAct.onActivityResult, file = " + file);
                if(YYImageUtils.isImage(file)) {
                    MLog.debug(TAG, "PictureTaskerAct.onActivityResult, file is image");
                    paths = new String[]{file.getPath()};
                }
            }
            // a camera result that is no image falls back to the returned data
            if(paths == null) {
                if(requestCode == 3){
                    if(data != null) {
                        // Key under which the album picker returns its selection.
                        ArrayList<String> selectedList = data.getStringArrayListExtra("result_params_selected_paths");
                        paths = new String[selectedList.size()];
                        selectedList.toArray(paths);
                    }
                }
                else {
                    if(data != null) {
                        Uri uri = data.getData();
                        MLog.debug("samlee", "PictureTaskerAct.onActivityResult, uri = " + uri);
                        // Gallery replies (code 2), and camera replies that were not an image, are
                        // read as a single Uri.
                        paths = new String[]{FileHelper.getPathFromUri(this, uri)};
                    }
                }
            }
        }

        if(paths != null && isAllImages(paths)){
            applyPaths(paths, requestCode);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The presenter is told first, while the activity is still alive.
        presenter.onCancel();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation only the saved bundle is read. It holds the launch values as well as
        // result_path_key and take_photo_file_path.
        Bundle params = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        editPhotoPath = params.getString("edit_photo_path_key");
        actStyle = params.getInt("act_style_key", 1);
        pictureAmount = params.getInt("params_picture_amount", 9);
        pictureMaxSize = params.getInt("params_picture_max_size", Integer.MAX_VALUE);

        MLog.verbose(TAG, "alexkim : onCreate, savedInstanceState = " + savedInstanceState + ", mPath = " + editPhotoPath + ", mStyle = " + actStyle);
        if(!StringUtils.isEmptyString(editPhotoPath)) {
            // a given path is shown directly
            takePhotoMethod = 0;
        }
        else{
            // Without an edit path the method comes from the extras, defaulting to 2 (gallery).
            takePhotoMethod = params.getInt("take_photo_method_key", 2);
        }

        if(actStyle != 1 && actStyle != 2 && actStyle != 5) {
            PhotoEditController photoEditController = new PhotoEditController(this);
            if (actStyle == 4) {
                photoEditController.setExtraEnabled(true);
            }
            presenter = photoEditController;
        } else {
            // Styles 2 and 5 build the AlbumPresenter with taking disabled; style 1 enables it.
            boolean takeEnable = actStyle != 2 && actStyle != 5;
            presenter = new AlbumPresenter(this, takeEnable);
            selectedPaths = params.getStringArrayList("act_extra_key_selected");
        }
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        // The presenter must already exist here because it provides the content view.
        setContentView(presenter.getRootView());
        // Style 5 always takes the AlbumPresenter branch above, so both casts match the
        // presenter's type.
        if(actStyle == 5){
            ((AlbumPresenter)presenter).setOkText(getString(R.string.ok));
            ((AlbumPresenter)presenter).setTipText(getString(R.string.tips));
        }
        if(savedInstanceState != null) {
            // The original request code is not saved, so replayed results use takePhotoMethod,
            // which shares the 1 to 3 numbering with the request codes; posting delays the call
            // until after onCreate returns.
            final String[] paths = savedInstanceState.getStringArray("result_path_key");
            if(isAllImages(paths)) {
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        applyPaths(paths, takePhotoMethod);
                    }
                });
            }

            takePhotoFilePath = savedInstanceState.getString(TAKE_PHOTO_FILE_PATH);
        } else {
            // On a fresh start only: a recreated activity neither reloads the edit path nor
            // relaunches a source.
            if(takePhotoMethod == 0){
                presenter.loadPaths(new String[]{editPhotoPath}, takePhotoMethod);
            }
            else {
                takePhoto();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each key matches one that onCreate reads back from the saved bundle.
        outState.putInt("act_style_key", actStyle);
        outState.putString("edit_photo_path_key", editPhotoPath);
        outState.putInt("params_picture_amount", pictureAmount);
        outState.putInt("params_picture_max_size", pictureMaxSize);
        outState.putInt("take_photo_method_key", takePhotoMethod);
        outState.putStringArrayList("act_extra_key_selected", selectedPaths);
        outState.putStringArray("result_path_key", resultPaths);
        outState.putString(TAKE_PHOTO_FILE_PATH, takePhotoFilePath);
    }

    @Override
    public Handler getMainHandler() {
        if (handler == null) {
            // Created once on first use; dispatchMessage catches both Exception and Error and logs
            // them, so a failing posted task does not propagate out of the main looper.
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    try {
                        super.dispatchMessage(msg);
                    } catch (Exception e) {
                        MLog.error(TAG, e.getMessage(), e);
                    } catch (Error e) {
                        MLog.error(TAG, e.getMessage(), e);
                    }
                }
            };
        }
        return handler;
    }
}
