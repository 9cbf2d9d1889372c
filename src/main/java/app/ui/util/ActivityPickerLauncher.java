/*
 * Builds an Intent for PictureTakerActivity that carries the capture mode, style, selection limit,
 * the value put under "params_picture_max_size" and any preselected paths. It then starts that
 * activity for a result, either from the given activity or, when ac is null, through the
 * fragment's host activity. launchPictureTaker fills in the two limits with fixed defaults.
 */
package app.ui.util;

import android.app.Activity;
import android.content.Intent;

import com.bi.baseui.basecomponent.BaseFragment;
import com.bi.minivideo.main.camera.localvideo.photopick.PictureTakerActivity;

import java.util.ArrayList;

public class ActivityPickerLauncher {
    public static void launchPictureTaker(Activity ac, BaseFragment frag, int reqCode, int takePhotoFrom,
                                          int actStyle, ArrayList<String> selectedPaths) {
        // The defaults are a selection limit of 9 and Integer.MAX_VALUE for the duration value.
        launchPictureTakerWithOptions(ac, frag, reqCode, takePhotoFrom,
                actStyle, selectedPaths, 9, Integer.MAX_VALUE);
    }

    public static void launchPictureTakerWithOptions(Activity ac, BaseFragment frag, int reqCode, int takePhotoFrom,
                                                     int actStyle, ArrayList<String> selectedPaths,
                                                     int maxSelectedCount, int maxSelectedVideoDuration) {
        // ac takes precedence and frag is read only when ac is null, so at least one of the two
        // must be non-null.
        Activity context = ac == null ? frag.getActivity() : ac;

        Intent launchIntent = new Intent(context, PictureTakerActivity.class);
        launchIntent.putExtra("take_photo_method_key", takePhotoFrom);
        launchIntent.putExtra("act_style_key", actStyle);
        launchIntent.putExtra("params_picture_amount", maxSelectedCount);
        launchIntent.putExtra("params_picture_max_size", maxSelectedVideoDuration);
        // A null list simply leaves the extra out, so the picker gets no preselection.
        if (selectedPaths != null) {
            launchIntent.putStringArrayListExtra("act_extra_key_selected", selectedPaths);
        }

        // startActivityFromFragment delivers the result to frag's onActivityResult rather than to
        // the host activity's.
        if (ac == null) {
            frag.getActivity().startActivityFromFragment(frag, launchIntent, reqCode);
        } else {
            ac.startActivityForResult(launchIntent, reqCode);
        }
    }
}
