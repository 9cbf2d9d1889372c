package com.ai.fly.biz.material.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bi.basesdk.pojo.MaterialItem;
import com.yy.bi.videoeditor.mediapicker.MusicBean;

/**
 * The result page after a template has been exported: shows the exported video (played) or picture.
 * The extras keep what the editor hands over: the template, the result file, the first output and
 * input video of the editor, its music and where the result came from.
 */
public class MaterialEditResultActivity extends AppCompatActivity {

    public static final String KEY_MATERIAL_ITEM = "key_material_item";
    public static final String KEY_RESULT_PATH = "key_result_path";
    public static final String KEY_IS_IMAGE = "key_is_image";
    public static final String KEY_FIRST_OUTPUT_PATH = "key_first_output_path";
    public static final String KEY_FIRST_VIDEO_PATH = "key_first_video_path";
    public static final String KEY_INPUT_MUSIC = "key_input_music";
    public static final String KEY_FROM = "key_from";

    public static void startVideoResult(Activity activity, MaterialItem materialItem, String videoPath, String firstOutputPath,
                                        String firstVideoPath, MusicBean inputMusic, int from) {
        Intent intent = new Intent(activity, MaterialEditResultActivity.class);
        intent.putExtra(KEY_MATERIAL_ITEM, materialItem);
        intent.putExtra(KEY_RESULT_PATH, videoPath);
        intent.putExtra(KEY_IS_IMAGE, false);
        intent.putExtra(KEY_FIRST_OUTPUT_PATH, firstOutputPath);
        intent.putExtra(KEY_FIRST_VIDEO_PATH, firstVideoPath);
        intent.putExtra(KEY_INPUT_MUSIC, inputMusic);
        intent.putExtra(KEY_FROM, from);
        activity.startActivity(intent);
    }

    /** The result page of a video made outside the template editor (recorded or imported, then edited). */
    public static void startLocalVideoResult(android.content.Context context, String videoPath, MusicBean bgMusic, String fromWhere) {
        Intent intent = new Intent(context, MaterialEditResultActivity.class);
        intent.putExtra(KEY_RESULT_PATH, videoPath);
        intent.putExtra(KEY_IS_IMAGE, false);
        intent.putExtra(KEY_INPUT_MUSIC, bgMusic);
        intent.putExtra(KEY_FROM, fromWhere);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startImageResult(Activity activity, MaterialItem materialItem, String imagePath) {
        Intent intent = new Intent(activity, MaterialEditResultActivity.class);
        intent.putExtra(KEY_MATERIAL_ITEM, materialItem);
        intent.putExtra(KEY_RESULT_PATH, imagePath);
        intent.putExtra(KEY_IS_IMAGE, true);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        String path = getIntent().getStringExtra(KEY_RESULT_PATH);
        boolean isImage = getIntent().getBooleanExtra(KEY_IS_IMAGE, false);
        // The cut-out editor hands its picture over as its result (DavinciResult).
        com.dralavo.davinci.DavinciResult cutout = app.bridge.DavinciLauncher.getResult(getIntent());
        if (cutout != null) {
            path = cutout.getResultPath();
            isImage = true;
        }
        MaterialItem item = (MaterialItem) getIntent().getSerializableExtra(KEY_MATERIAL_ITEM);
        androidx.fragment.app.Fragment fragment;
        if (item != null) {
            // A template's result: the page that saves, shares, sets the wallpaper and removes the watermark.
            fragment = isImage ? MaterialImageResultFragment.create(item, path) : MaterialLocalVideoResultFragment.newInstance(item, path);
        } else {
            MaterialPreviewFragment.Option option = new MaterialPreviewFragment.Option();
            option.setResultPage(true);
            option.setJustForImagePreview(isImage);
            // A picture result is shown as the preview's cover; a video result is played.
            fragment = isImage
                    ? MaterialPreviewFragment.newInstance(null, path, option)
                    : MaterialPreviewFragment.newInstance(path, null, option);
        }
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    /** The result fragment starts the wallpaper cropper from this activity; its result is handed on to the fragment. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        androidx.fragment.app.Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
