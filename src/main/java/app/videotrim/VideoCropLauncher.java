package app.videotrim;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.dralavo.videocropper.CropConfig;
import com.dralavo.videocropper.VideoCropActivity;
import com.yy.bi.videoeditor.mediapicker.VideoCropResult;

/**
 * Forwards to the video cropper library and keeps no state of its own.
 */
public class VideoCropLauncher {

    /**
     * Pass the arguments of onActivityResult unchanged; VideoCropActivity decides whether they
     * hold a crop result.
     */
    public static VideoCropResult getCropResult(int requestCode, int resultCode, Intent data) {
        // see Activity.onActivityResult(int requestCode, int resultCode, Intent data)
        return VideoCropActivity.getCropResult(requestCode, resultCode, data);
    }

    /**
     * Builder of a crop config for the given activity.
     */
    public static CropConfig.Builder createConfigForActivity(Activity activity) {
        // Config builder bound to an activity; use createConfigForFragment when a fragment starts
        // the crop.
        return new CropConfig.Builder(activity);
    }

    /**
     * Builder of a crop config for the given fragment.
     */
    public static CropConfig.Builder createConfigForFragment(Fragment fragment) {
        return new CropConfig.Builder(fragment);
    }
}
