package com.ai.fly.launch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The host's media decoder (a Robolectric shadow named in robolectric.properties, for the start
 * command and the tests): Robolectric's media retriever knows only what a test registers, so a
 * phone's video files gave no size, length or frame (no cover for a post). For a media file nothing
 * was registered for, this one asks the host's ffprobe for its size and length and has the host's
 * ffmpeg decode the frame asked for; what a test registers still comes first.
 */
@Implements(MediaMetadataRetriever.class)
public class HostMediaRetriever extends ShadowMediaMetadataRetriever {

    private String path;
    private Map<Integer, String> probed;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        super.setDataSource(path);
        this.path = path;
    }

    @Implementation
    @Override
    protected String extractMetadata(int keyCode) {
        String value = super.extractMetadata(keyCode);
        return value != null || !onHost() ? value : probe().get(keyCode);
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        Bitmap frame = super.getFrameAtTime(timeUs, option);
        return frame != null || !onHost() ? frame : decode(timeUs, -1, -1);
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
        Bitmap frame = super.getFrameAtTime(timeUs, option, params);
        return frame != null || !onHost() ? frame : decode(timeUs, -1, -1);
    }

    @Implementation
    @Override
    protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight) {
        Bitmap frame = super.getScaledFrameAtTime(timeUs, option, dstWidth, dstHeight);
        return frame != null || !onHost() ? frame : decode(timeUs, dstWidth, dstHeight);
    }

    /** Where the framework's own frame calls end (getScaledFrameAtTime with bitmap parameters). */
    @Implementation
    protected Bitmap _getFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight,
                                     MediaMetadataRetriever.BitmapParams params) {
        return onHost() ? decode(timeUs, dstWidth, dstHeight) : null;
    }

    /** A file of the host that a test registered nothing for. */
    private boolean onHost() {
        return path != null && new File(path).isFile() && super.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) == null;
    }

    private Map<Integer, String> probe() {
        if (probed != null) return probed;
        probed = new HashMap<>();
        String out = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
            "stream=width,height:format=duration", "-of", "default=nw=1", path);
        if (out == null) return probed;
        for (String line : out.split("\n")) {
            String[] pair = line.trim().split("=", 2);
            if (pair.length < 2) continue;
            switch (pair[0]) {
                case "width":
                    probed.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, pair[1]);
                    probed.put(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
                    probed.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
                    break;
                case "height":
                    probed.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, pair[1]);
                    break;
                case "duration":
                    try {
                        probed.put(MediaMetadataRetriever.METADATA_KEY_DURATION,
                            String.valueOf(Math.round(Double.parseDouble(pair[1]) * 1000)));
                    } catch (NumberFormatException ignored) {
                        // no length known
                    }
                    break;
                default:
                    break;
            }
        }
        return probed;
    }

    /** The frame at timeUs (the first one past the end), fitted into dstWidth x dstHeight when given. */
    private Bitmap decode(long timeUs, int dstWidth, int dstHeight) {
        try {
            File png = File.createTempFile("frame", ".png");
            try {
                for (long at : new long[]{Math.max(0, timeUs), 0}) {
                    String scale = dstWidth > 0 && dstHeight > 0
                        ? "scale=" + dstWidth + ":" + dstHeight + ":force_original_aspect_ratio=decrease" : "null";
                    run("ffmpeg", "-v", "error", "-nostdin", "-y", "-ss", String.format(Locale.US, "%.3f", at / 1e6),
                        "-i", path, "-frames:v", "1", "-vf", scale, png.getAbsolutePath());
                    if (png.length() > 0) return BitmapFactory.decodeFile(png.getAbsolutePath());
                }
                return null;
            } finally {
                png.delete();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** The command's output, or null when it fails or the host lacks it. */
    private static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            byte[] out = process.getInputStream().readAllBytes();
            if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) return null;
            return new String(out, StandardCharsets.UTF_8);
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }
}
