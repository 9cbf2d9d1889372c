/*
 * Implements IMaterialResultService, registered through ServiceRegister, by opening
 * MaterialEditResultActivity for locally produced videos. One overload starts that screen directly
 * from an activity. The other first brings the main route to the front and then opens the result
 * screen over it.
 */
package app.material.result;

import android.app.Activity;
import android.content.Context;

import com.ai.fly.biz.material.edit.MaterialEditResultActivity;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bi.basesdk.localresult.IMaterialResultService;
import com.bi.basesdk.pojo.MaterialItem;
import com.yy.bi.videoeditor.mediapicker.MusicBean;

import tv.athena.annotation.ServiceRegister;

import static android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP;
import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;
import static android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP;

/**
 * 用于本地素材跳转页面
 * @see MaterialEditResultActivity
 */

@ServiceRegister(serviceInterface = IMaterialResultService.class)
public class LocalMaterialResultService implements IMaterialResultService {
    @Override
    public void launchLocalVideoResult(Activity activity, MaterialItem materialItem, String filePath) {
        // Passes null for the three optional arguments and a fixed 100.
        MaterialEditResultActivity.startVideoResult(activity,materialItem,filePath,null,null,null,100);
    }

    @Override
    public void launchLocalVideoResult(Context context, String clipVideoPath, MusicBean bgMusic, String fromWhere) {
        // NEW_TASK lets a non-activity context start the screen. CLEAR_TOP with SINGLE_TOP reuses
        // an existing main screen and removes those above it, and the result activity is started
        // right after.
        ARouter.getInstance().build("/main/main")
                .withFlags(
                        FLAG_ACTIVITY_NEW_TASK |
                                FLAG_ACTIVITY_CLEAR_TOP |
                                FLAG_ACTIVITY_SINGLE_TOP
                ).navigation(context);
        MaterialEditResultActivity.startLocalVideoResult(context, clipVideoPath, bgMusic, fromWhere);
    }
}
