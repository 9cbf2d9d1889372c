/*
 * Builds ffmpeg command lines for thumbnails, frame extraction, image-to-video, clipping and gif
 * conversion, and runs them through the inherited executeCmd. Each builder method formats its
 * command with Locale.US so decimals keep a dot, stores it in lastCommand, logs it and submits it
 * to one lazily created single-thread executor. Jobs therefore run one after another in submission
 * order on a background thread, and the caller gets no result. release calls shutdownNow on that
 * executor before releasing the base; the field is not cleared, so later submissions are rejected
 * and release must be the last call.
 */
package app.video.editor;

import com.zalsaza.mediarecord.MediaBase;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.log.Logger;

/**
 * ffmpeg帮助封住
 */

public class FfmpegHelper extends MediaBase {
    public String lastCommand;
    public ExecutorService executor;

    public String getLastCommand() {
        return lastCommand;
    }

    public void extractThumbnail(String videoPath, int second, String imagePath) {
        String cmd = String.format(Locale.US, "ffmpeg -y -i \"%s\" -ss %d -vframes 1 \"%s\"", videoPath, second, imagePath);
        lastCommand = cmd;
        Logger.info("VeFFMpegHelper", "getThumbnailImage : " + cmd);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.submit(() -> runThumbnailCmd(cmd));
    }

    private void runThumbnailCmd(String ffmpegCmd) {
        executeCmd(ffmpegCmd);
    }

    public void extractFpsFrames(String param, float fpsValue, String fpsResultDir) {
        // The filter keeps one frame every fpsValue seconds; for example, fpsValue 2 gives
        // fps=1/2.000000. %%10d becomes %10d, which ffmpeg uses to number the png files in
        // fpsResultDir.
        String cmd = String.format(Locale.US, "ffmpeg -y -i \"%s\" -f image2 -vf fps=fps=1/%f \"%s/%%10d.png\"", param, fpsValue, fpsResultDir);
        lastCommand = cmd;
        Logger.info("VeFFMpegHelper", "getFpsImg format getThumbnailImage : " + cmd);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.submit(() -> runFpsCmd(cmd));
    }

    private void runFpsCmd(String ffmpegCmd) {
        executeCmd(ffmpegCmd);
    }

    public void imageToVideo(String inputPath, int width, int height, int speedTime, String outputPath) {
        // speedTime is in milliseconds and becomes the -t length in seconds, e.g. 2500 gives
        // "2.5". -loop 1 repeats the still image until that length.
        String cmd = String.format(Locale.US, "ffmpeg -loop 1 -i \"%s\" -r 1 -pix_fmt yuv420p -vcodec libx264 -vf 'scale=%d:%d' -t %s -y \"%s\"", inputPath, width, height, String.valueOf(speedTime / 1000f), outputPath);
        lastCommand = cmd;
        Logger.info("VeFFMpegHelper", "imageToVideo: " + cmd);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.submit(() -> runImageToVideoCmd(cmd));

    }

    private void runImageToVideoCmd(String ffmpegCmd) {
        executeCmd(ffmpegCmd);
    }

    @Override
    public void release() {
        if (executor != null) {
            executor.shutdownNow();
        }
        super.release();
    }

    public void clipVideo(String inputPath, int startTime, int endTime, String outputPath) {
        // Times are milliseconds: start 1500 and end 4000 give -ss 1.5 -t 2.5. -c copy cuts
        // without re-encoding.
        String cmd = String.format(Locale.US, "ffmpeg -i \"%s\" -ss %s -t %s -c copy \"%s\""
                , inputPath, String.valueOf(startTime / 1000f), String.valueOf((endTime - startTime) / 1000f), outputPath);
        lastCommand = cmd;
        Logger.info("VeFFMpegHelper", "clip video duraiton : " + cmd);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.submit(() -> runClipCmd(cmd));
    }

    private void runClipCmd(String ffmpegCmd) {
        executeCmd(ffmpegCmd);
    }

    public void videoToGif(String inputPath, String outputPath) {
        String cmd = String.format(Locale.US, "ffmpeg -y -i \"%s\" \"%s\"", inputPath, outputPath);
        lastCommand = cmd;
        Logger.info("VeFFMpegHelper", "videoToGif: " + cmd);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.submit(() -> runGifCmd(cmd));
    }

    private void runGifCmd(String ffmpegCmd) {
        executeCmd(ffmpegCmd);
    }
    /**
     * Both static runners call executeCmd directly on the current thread and return its boolean.
     */
    public static boolean runCommandAsync(FfmpegHelper ffmpegHelper, String ffmpegCmd) {
        return ffmpegHelper.executeCmd(ffmpegCmd);
    }

    public static boolean runCommandSync(FfmpegHelper ffmpegHelper, String ffmpegCmd) {
        return ffmpegHelper.executeCmd(ffmpegCmd);
    }
}
