/*
 * Copies, transcodes or converts each picked media item into the template resource slot at the
 * same index, then passes the component on to the next handler. process shows loading on the main
 * thread and moves the work to a background thread, because handleItem blocks on latches until the
 * async composer or transcoder finishes. Items run strictly in order. The shared volatile
 * inputFailed flag can be set by any failing step; it stops the loop after the current item, hides
 * loading and skips forwarding, because the failure has already been sent through the callback.
 */
package videoeditor.handler;

import android.content.Context;

import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.component.InputMultiVideoComponent;
import com.yy.bi.videoeditor.mediapicker.UriResource;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.pojo.InputMultiBean;

import androidx.annotation.NonNull;

import app.config.NamedValue;
import app.video.editor.TranscodeHelper;

import com.zalsaza.mediarecord.VideoComposer;
import com.zalsaza.mediarecord.MediaListener;
import app.media.core.probe.MediaProbe;
import app.media.core.probe.RawMediaInfo;
import app.common.util.thread.ThreadUtils;
import app.media.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.log.Logger;

public class InputMultiVideoHandler extends ComponentHandler<InputMultiVideoComponent> {
    public Context appContext;
    public String resDir;
    /**
     * Written from composer listener callbacks and read by the background loop, hence volatile;
     * prepareInputs resets it at the start of each run.
     */
    private volatile boolean inputFailed;

    public InputMultiVideoHandler(Context context, String resDir) {
        appContext = context.getApplicationContext();
        this.resDir = resDir;
    }

    @Override
    public void process(@NonNull InputMultiVideoComponent inputMultiComponent, EditCallback callback) {
        InputBean bean = inputMultiComponent.getInputBean();
        List<UriResource> list = inputMultiComponent.getResourceList();
        // A null list means nothing was picked, so the component is forwarded unchanged, with no
        // loading UI and no background work.
        if (list == null) {
            forward(inputMultiComponent, callback);
            return;
        }
        // Loading is shown only while the hosting activity is alive and not finishing; the work
        // below runs either way.
        if (inputMultiComponent.getFragment() != null && inputMultiComponent.getFragment().getActivity() != null
                && !inputMultiComponent.getFragment().getActivity().isFinishing()) {
            inputMultiComponent.showLoading(appContext.getString(R.string.video_editor_progress_wait), null);
        }
        final long startMs = System.currentTimeMillis();
        ThreadUtils.runInBackground(() -> prepareInputs(bean, list, inputMultiComponent, callback, startMs));
    }

    private void prepareInputs(InputBean bean, List<UriResource> list, InputMultiVideoComponent inputMultiComponent, EditCallback callback, long startMs) {
        inputFailed = false;
        // Iterates the template slots and processes only indices that also have a pick. For
        // example, 3 slots with 2 picks processes indices 0 and 1 and leaves slot 2 untouched, and
        // extra picks beyond the slot count are ignored.
        for (int i = 0; i < bean.multiPath.size(); i++) {
            if (i < list.size()) {
                UriResource resource = list.get(i);
                String videoPath = resource.getUri().getPath();
                handleItem(inputMultiComponent, callback, i, videoPath);
                // Checked after each item, so the first failure ends the run; later items are not
                // touched and forward is never reached.
                if (inputFailed) {
                    ThreadUtils.runOnMainThread(() -> inputMultiComponent.hideLoading());
                    return;
                }
            }
        }
        // finishInputs touches the loading UI and continues the handler chain, so it is posted to
        // the main thread.
        ThreadUtils.runOnMainThread(() -> finishInputs(inputMultiComponent, startMs, callback));
    }

    private void finishInputs(InputMultiVideoComponent inputMultiComponent, long startMs, EditCallback callback) {
        onPrepare(inputMultiComponent, startMs);
        inputMultiComponent.hideLoading();
        forward(inputMultiComponent, callback);
    }

    public final void onPrepare(InputMultiVideoComponent component, long startMs) {
    }

    /**
     * The slot index selects both the picked path and the template bean whose path, resolved under
     * resDir, becomes the output file. An .mp4 suffix marks the input as video. A video whose
     * probed codec is not h264 is transcoded into the output, and any other video is copied. Every
     * non-.mp4 input is composed into a video as an image. Failures are reported through the
     * callback and set inputFailed instead of being thrown.
     */
    public final void handleItem(InputMultiVideoComponent inputMultiComponent, EditCallback callback, int index, String path) {
        InputBean bean = inputMultiComponent.getInputBean();
        List<UriResource> list = inputMultiComponent.getResourceList();
        InputMultiBean inputMultiBean = bean.getMultiPath().get(index);

        File inputFile = new File(path);
        File outputFile = new File(VideoEditOptions.getResAbsolutePath(resDir, inputMultiBean.path));
        if (isMp4(inputFile.getAbsolutePath())) {
            boolean transRet = false;
            if (needsTranscode(inputFile)) {
                // The output file is prepared before transcoding writes into it.
                FileUtils.prepareFile(outputFile);
                transRet = transcodeVideo(inputFile, outputFile);
                if (!transRet) {
                    callback.onFailure(inputMultiComponent, new VideoEditException("transcode video fail", ""));
                    inputFailed = true;
                }
            } else {
                // 类型为视频，则复制到临时目录
                copyVideo(inputMultiComponent, callback, bean, inputFile.getAbsolutePath(), outputFile);
            }

        } else {
            // 类型为图片，则转化为视频

            transcodeImage(inputMultiComponent, callback, bean, inputFile.getAbsolutePath(), outputFile);
        }

    }

    /**
     * copy视频资源
     *
     * @param path                  原始视频地址，比如：data/111.mp4
     * @param destVideoResTempFile  需要复制到的文件地址，比如sdcard/VideoEdit/Res/xxx.mp4
     */
    public final void copyVideo(@NonNull InputMultiVideoComponent inputMultiComponent,
                                EditCallback callback,
                                InputBean bean,
                                String path, File destVideoResTempFile) {
        // All three branches report the same message. The suffix tells them apart: (1) for a
        // missing file, (2) for other I/O errors and (3) for anything else. Each branch sets
        // inputFailed so the loop stops.
        try {
            app.media.util.FileUtils.copyFile(new File(path), destVideoResTempFile);
        } catch (FileNotFoundException e) {
            callback.onFailure(inputMultiComponent, new VideoEditException(appContext.getString(R.string.video_editor_copy_video_fail) + "(1)", e));
            inputFailed = true;
        } catch (IOException e) {
            callback.onFailure(inputMultiComponent, new VideoEditException(appContext.getString(R.string.video_editor_copy_video_fail) + "(2)", e));
            inputFailed = true;
        } catch (Exception e) {
            callback.onFailure(inputMultiComponent, new VideoEditException(appContext.getString(R.string.video_editor_copy_video_fail) + "(3)", e));
            inputFailed = true;
        }
    }

    /**
     * 判断是否为mp4文件
     *
     * @param name 文件名
     */
    public final boolean isMp4(String name) {
        // Case-insensitive suffix test: "clip.MP4" is true, "clip.mp4.jpg" is false and null is
        // false.
        return name != null && name.toLowerCase().endsWith(".mp4");
    }

    /**
     * 图片转视频
     *
     * @param path                输入的图片路径
     * @param dstVideoResFile     动态资源里面的视频文件（因为输入的是图片，所以需要将图片转为视频，然后方便后续处理）
     */
    public final void transcodeImage(@NonNull InputMultiVideoComponent inputMultiComponent,
                                     EditCallback callback,
                                     InputBean bean,
                                     String path, File dstVideoResFile) {
        VideoEditOptions.getResAbsolutePath(resDir, "img_to_video_wtp_" + inputMultiComponent.hashCode() + ".mp4");

        // A latch of one lets this background thread wait until the composer reports either its
        // end or an error.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        final VideoComposer editor = new VideoComposer(appContext);
        final float frameRate = 30;
        final MediaListener mediaListener = new MediaListener() {

            @Override
            public void onProgress(float v) {
                Logger.debug("InputMultiVideoHandler", "图片转视频进度: %.2f", v);
            }

            @Override
            public void onEnd() {
                countDownLatch.countDown();
            }

            @Override
            public void onError(int code, String msg) {
                callback.onFailure(inputMultiComponent, new VideoEditException("image to video fail", "" + msg));
                // The flag is set before the countdown, so the waiting thread sees the failure as
                // soon as await returns.
                inputFailed = true;
                countDownLatch.countDown();
            }

            @Override
            public void onExtraInfo(int code, String msg) {

            }
        };
        editor.setFrameRate(frameRate);
        editor.setMediaListener(mediaListener);

        // 输出尺寸取自模板中的视频资源
        RawMediaInfo rawMediaInfo = MediaProbe.probe(dstVideoResFile.getAbsolutePath(), false);
        List<NamedValue> namedValueList = new ArrayList<>();
        // A single segment: the image path, shown for the probed duration.
        namedValueList.add(new NamedValue(path, (float) rawMediaInfo.duration));
        editor.setSegments(namedValueList);
        editor.setSize(rawMediaInfo.width, rawMediaInfo.height);
        editor.setOutputPath(dstVideoResFile.getAbsolutePath());
        editor.start();

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag and returns without waiting further.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * 判断是否需要转码
     */
    public final boolean needsTranscode(File file) {
        // Any codec name other than exactly "h264" triggers transcoding.
        RawMediaInfo rawMediaInfo = MediaProbe.probe(file.getAbsolutePath(), false);
        if (!rawMediaInfo.videoCodec.equals("h264")) {
            return true;
        }

        return false;
    }

    /**
     * 视频转码
     */
    public final boolean transcodeVideo(File input, File output) {
        // A one-element array lets the lambdas store the result, since they cannot assign a local
        // variable; it stays false unless success arrives.
        final boolean[] retVal = new boolean[]{false};
        final CountDownLatch latch = new CountDownLatch(1);

        TranscodeHelper.Builder builder = TranscodeHelper.Builder.create();
        builder.paths(input.getAbsolutePath(), output.getAbsolutePath());
        TranscodeHelper transcodeHelper = builder.build();
        transcodeHelper.transcode2().subscribe(success -> {
            retVal[0] = success;
            latch.countDown();
        }, error -> {
            // The error path only releases the latch, so the method returns false.
            latch.countDown();
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // When interrupted, the method returns false unless a success has already been
            // recorded.
            Thread.currentThread().interrupt();
        }
        return retVal[0];
    }
}
