package com.bi.basesdk.localresult;

import android.app.Activity;
import android.content.Context;

import com.bi.basesdk.pojo.MaterialItem;
import com.yy.bi.videoeditor.mediapicker.MusicBean;

/**
 * Opens the result screen of a made video (looked up through Axis).
 */
public interface IMaterialResultService {

    /** The result screen of a template video made from materialItem, saved at filePath. */
    void launchLocalVideoResult(Activity activity, MaterialItem materialItem, String filePath);

    /** The result screen of an edited local video, with its background music and where it came from. */
    void launchLocalVideoResult(Context context, String clipVideoPath, MusicBean bgMusic, String fromWhere);
}
