/*
 * Static entry points for the video editor. createEditFragment checks the options first, then the
 * resource directories on disk, and builds the edit fragment only when both checks pass. Each
 * check stops at the first problem and throws a VideoEditException that carries two messages: a
 * localized one taken from resources and an English one for developers. Both checks are public, so
 * callers can run them without building a fragment. The two launcher methods do no checking and
 * hand their arguments straight to the cropper and effect-record activities.
 */
package videoeditor.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.record.EffectRecordActivity;
import com.yy.bi.videoeditor.ui.cropper.VEMaskImageCropperActivity;

import androidx.annotation.NonNull;

import app.edit.base.VideoEditFragment2;
import app.jalvevan.JalveVan;

import java.io.File;

public class VideoEditApi {

    /**
     * 检查options参数是否正确，不正确抛出VideoEditException（里面的信息会显示在页面上提示用户）
     * 不处理其他类型的异常，比如空指针啥的
     */
    public static void validateOptions(Context context, VideoEditOptions options) throws VideoEditException {
        // The initialization check comes first, so a missing factory is reported before any
        // problem with the options; its message is a fixed string rather than a resource, so
        // context is not used here.
        if (null == JalveVan.getInstance().getFactory()) {
            throw new VideoEditException("请先调用VideoEditorAPI.init()进行初始化", "请先调用VideoEditorAPI.init()进行初始化");
        }
        if (null == options) {
            throw new VideoEditException(context.getString(R.string.video_editor_params_error1), "VideoEditOptions can not be null!");
        }
        // An empty path is rejected just like null, because length() <= 0 also catches "".
        if (null == options.inputResourcePath || options.inputResourcePath.length() <= 0) {
            throw new VideoEditException(context.getString(R.string.video_editor_params_error2), "VideoEditOptions.inputResourcePath can not be null!");
        }
        if (null == options.outputVideoPath || options.outputVideoPath.length() <= 0) {
            throw new VideoEditException(context.getString(R.string.video_editor_params_error3), "VideoEditOptions.outputVideoPath can not be null!");
        }
        if (null == options.inputBeanList) {
            throw new VideoEditException(context.getString(R.string.video_editor_params_error4), "VideoEditOptions.inputListBean can not be null!");
        }
        if (null == options.videoInputBean) {
            throw new VideoEditException(context.getString(R.string.video_editor_params_error5), "VideoEditOptions.videoInputBean can not be null!");
        }
        // Of the video input bean's fields, only videoPath is checked for null here.
        if (null == options.videoInputBean.videoPath) {
            throw new VideoEditException(context.getString(R.string.video_editor_params_error6), "VideoEditOptions.videoInputBean.videoPath can not be null!");
        }
        // One effect is enough: this fails only when both videoEffect and multiVideoEffect are
        // null.
        if (null == options.videoInputBean.videoEffect && null == options.videoInputBean.multiVideoEffect) {
            throw new VideoEditException(context.getString(R.string.video_editor_params_error7), "VideoEditOptions.videoInputBean.videoEffect can not be null!");
        }
        if (null == options.videoOutputBean) {
            throw new VideoEditException(context.getString(R.string.video_editor_params_error8), "VideoEditOptions.videoOutputBean can not be null!");
        }
    }

    /**
     * Expects validateOptions to have run first, because inputResourcePath is used here without a
     * null check.
     */
    public static void validateResourceDirs(Context context, VideoEditOptions options) throws VideoEditException {
        File inputResourcePath = new File(options.inputResourcePath);
        if (!inputResourcePath.exists()) {
            // The number appended to the shared file-error text tells the user which check failed,
            // from (1) for a missing input directory to (5) for a font path that is a file.
            throw new VideoEditException(context.getString(R.string.video_editor_file_error) + "(1)",
                    "inputResourcePath:" + options.inputResourcePath + " is not exist.");
        }
        if (!inputResourcePath.isDirectory()) {
            throw new VideoEditException(context.getString(R.string.video_editor_file_error) + "(2)",
                    "requires directory, but it's file." + options.inputResourcePath);
        }
        // list() returns null when the directory cannot be read, so a null result and zero entries
        // are both treated as an empty input directory.
        String[] resFileNames = inputResourcePath.list();
        if (null == resFileNames || resFileNames.length <= 0) {
            throw new VideoEditException(context.getString(R.string.video_editor_file_error) + "(3)",
                    "inputResourcePath:" + options.inputResourcePath + " has no file.");
        }
        // The font directory must exist and be a directory, but unlike the input directory it may
        // be empty.
        File outputResourcePath = new File(options.fontResourcePath);
        if (!outputResourcePath.exists()) {
            throw new VideoEditException(context.getString(R.string.video_editor_file_error) + "(4)",
                    "fontResourcePath:" + options.fontResourcePath + " is not exist.");
        }
        if (!outputResourcePath.isDirectory()) {
            throw new VideoEditException(context.getString(R.string.video_editor_file_error) + "(5)",
                    "requires directory, but it's file." + options.fontResourcePath);
        }
    }

    /**
     * The checks run in order before the fragment is built, so an exception from either one
     * propagates to the caller and no fragment is created.
     */
    public static Fragment createEditFragment(Context context, @NonNull VideoEditOptions options) throws VideoEditException {
        validateOptions(context, options);
        validateResourceDirs(context, options);

        return VideoEditFragment2.newInstance(options);
    }

    /**
     * 启动图片裁剪界面
     */
    public static void startCropper(Fragment fragment, Uri maskUri, Uri maskBgUri, Rect suggestRect, String outputFileStr, int requestCode) {
        VEMaskImageCropperActivity.launch(fragment, maskUri, maskBgUri, suggestRect, outputFileStr, requestCode);
    }

    /**
     * Takes an Activity where startCropper takes a Fragment; every argument goes unchanged to
     * EffectRecordActivity.start.
     */
    public static void startEffectRecord(Activity activity, int requestCode, InputBean inputBean, String videoFile) {
        EffectRecordActivity.start(activity, requestCode, inputBean, videoFile);
    }
}
