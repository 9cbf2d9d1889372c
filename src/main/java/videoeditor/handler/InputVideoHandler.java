/*
 * Places the video for an input-video component at its resource path. A null output path goes
 * straight to forward. An .mp4 output is copied to the target. Any other output is treated as an
 * image: FfmpegHelper turns it into a temporary mp4, which is then copied. Conversion results are
 * posted to the main thread and checked against the callback's canceled state, and the shared
 * converter is released after either outcome.
 */
package videoeditor.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.video.editor.FfmpegHelper;
import app.jalvevan.JalveVan;
import app.media.util.FileUtils;

import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.component.InputVideoExComponent;
import com.yy.bi.videoeditor.pojo.InputBean;

import androidx.annotation.NonNull;

import com.zalsaza.mediarecord.MediaListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import app.log.Logger;

public class InputVideoHandler extends ComponentHandler<InputVideoExComponent> {
    public String resDir;
    public Context appContext;
    /**
     * Converter callbacks are posted through this, so success and failure handling run on the main
     * thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Converter shared across calls; it is created lazily and set to null after each conversion
     * ends.
     */
    public FfmpegHelper processor;

    public InputVideoHandler(Context context, String resDir) {
        appContext = context.getApplicationContext();
        this.resDir = resDir;
    }

    @Override
    public void process(@NonNull InputVideoExComponent component, EditCallback callback) {
        InputBean bean = component.getInputBean();
        String outputPath = component.getOutputPath();
        if (outputPath == null) {
            forward(component, callback);
            return;
        }
        // The target path comes from resDir and the bean's path, whichever branch follows.
        File target = new File(VideoEditOptions.getResAbsolutePath(resDir, bean.path));
        FileUtils.prepareFile(target);
        if (isMp4(outputPath)) {
            copyVideo(component, callback, bean, outputPath, target);
            return;
        }
        convertImage(component, callback, bean, outputPath, target);
    }

    public final void convertImage(@NonNull InputVideoExComponent component, EditCallback callback,
                              InputBean bean, String imagePath, File target) {
        // An existing converter is reused, so its listener is replaced by the one set below.
        if (processor == null) {
            processor = new FfmpegHelper();
        }
        // One temp file per component; a hash of 12345 gives img_to_video_wtp_12345.mp4 under
        // resDir.
        String tmpVideoPath = VideoEditOptions.getResAbsolutePath(resDir, "img_to_video_wtp_"
                + component.hashCode() + ".mp4");
        Logger.info("InputVideoExHandler", "imagePath=" + imagePath + ", target"
                + (target == null ? "" : target.getAbsolutePath()) + ", tmpVideoPath="
                + tmpVideoPath);
        processor.setMediaListener(new MediaListener() {
            @Override
            public void onExtraInfo(int what, String message) {}

            @Override
            public void onProgress(float v) {}

            @Override
            public void onEnd() {
                mainHandler.post(() -> {
                    onConvertSuccess(callback, component, bean, tmpVideoPath, target);
                });
            }

            @Override
            public void onError(int code, String message) {
                JalveVan.getInstance().getReport().reportError(new Exception("imageToVideo failed."
                        + " i=" + code + ",s=" + message));
                mainHandler.post(() -> {
                    onConvertFailure(callback, component, code, message);
                });
            }
        });
        // Converts the image to a video with the bean's width, height and max length; the outcome
        // arrives through the listener above.
        processor.imageToVideo(imagePath, bean.width, bean.height, bean.maxLength, tmpVideoPath);
    }

    // Copies the converted video into place unless the edit was canceled, then frees the converter
    private void onConvertSuccess(EditCallback callback, InputVideoExComponent component,
            InputBean bean, String videoPath, File target) {
        if (!callback.isCanceled()) {
            copyVideo(component, callback, bean, videoPath, target);
        }
        if (processor != null) {
            processor.release();
            processor = null;
        }
    }

    /**
     * Builds the failure message before releasing the converter, because the message includes the
     * converter's last command.
     */
    private void onConvertFailure(EditCallback callback, InputVideoExComponent component, int code, String message) {
        if (!callback.isCanceled()) {
            callback.onFailure(component, new VideoEditException("handleImageType("
                    + code + ")," + message, "failed to convert image to video:"
                    + (processor == null ? "" : processor.getLastCommand())));
        }
        if (processor != null) {
            processor.release();
            processor = null;
        }
    }

    public final void copyVideo(@NonNull InputVideoExComponent component,
                           EditCallback callback, InputBean bean, String videoPath, File target) {
        try {
            FileUtils.copyFile(new File(videoPath), target);
            forward(component, callback);
        } catch (FileNotFoundException e) {
            JalveVan.getInstance().getReport().reportError(e);
            callback.onFailure(component, new VideoEditException(
                    appContext.getString(R.string.video_editor_copy_video_fail) + "(1)", e));
        } catch (IOException e) {
            JalveVan.getInstance().getReport().reportError(e);
            callback.onFailure(component, new VideoEditException(
                    appContext.getString(R.string.video_editor_copy_video_fail) + "(2)", e));
        } catch (Exception e) {
            JalveVan.getInstance().getReport().reportError(e);
            callback.onFailure(component, new VideoEditException(
                    appContext.getString(R.string.video_editor_copy_video_fail) + "(3)", e));
        }
    }

    public final boolean isMp4(String videoPath) {
        // Null gives false, and "CLIP.MP4" matches after lower-casing.
        return videoPath != null && videoPath.toLowerCase().endsWith(".mp4");
    }
}
