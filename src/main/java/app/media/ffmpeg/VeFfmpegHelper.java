/*
 * Builds ffmpeg command lines and runs them through the inherited executeCmd. scaleVideo formats a
 * scale command and runs it on a lazily created single-thread executor, so scale jobs run one at a
 * time in submission order. release stops that executor before the base release.
 */
package app.media.ffmpeg;

import app.log.Logger2;

import com.zalsaza.mediarecord.MediaBase;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VeFfmpegHelper extends MediaBase {
    public ExecutorService executor;

    // Static entry points that let the command tasks run a command on a helper.
    public static boolean runCommand(VeFfmpegHelper ffmpegHelper, String prefixContent) {
        // Returns executeCmd's result; runCommandAlt does the same.
        return ffmpegHelper.executeCmd(prefixContent);
    }

    public static boolean runCommandAlt(VeFfmpegHelper ffmpegHelper, String prefixContent) {
        return ffmpegHelper.executeCmd(prefixContent);
    }
    private void runScaleCommand(String prefixContent) {
        executeCmd(prefixContent);
    }

    public void scaleVideo(String inputVideo, int width, int height, String outputVideo) {
        // Locale.US keeps the digits ASCII; for example 640 by 360 gives scale=640:360, with both
        // paths in quotes.
        String scaleCommand = String.format(Locale.US,"ffmpeg -i \"%s\" -vf scale=%d:%d \"%s\"", inputVideo, width, height, outputVideo);
        Logger2.log("VeFFMpegHelper", "scaleVideo: " + scaleCommand);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        // Runs in the background; executeCmd's result is dropped, so the caller is not told
        // whether scaling succeeded.
        executor.submit(() -> {
            runScaleCommand(scaleCommand);
        });

    }

    @Override
    public void release() {
        if (executor != null) {
            // shutdownNow interrupts any running job and drops queued ones before the base
            // resources are released.
            executor.shutdownNow();
        }
        super.release();
    }
}
