package com.ai.fly.launch;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The host's media decoder (a Robolectric shadow named in robolectric.properties, for the start
 * command and the tests): Robolectric's media retriever knows only what a test registers, so a
 * phone's video files gave no size, length or frame (no cover for a post). For a media file nothing
 * was registered for, given by path, by a file or content URI (the media library's row) or by a
 * descriptor open on it, this one asks the host's ffprobe for its size, length, bit rate, tracks and
 * tags and has the host's ffmpeg decode the frame asked for; what a test registers still comes first.
 * The host's media player (HostDevice) learns a file's (also one given by its descriptor) or URL's
 * length here too.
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
    protected void setDataSource(Context context, Uri uri) {
        super.setDataSource(context, uri);
        this.path = localPath(context, uri);
    }

    /** A descriptor (as the image loader opens a video) is read as the file it is open on. */
    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
        super.setDataSource(fd, offset, length);
        if (offset == 0) this.path = descriptorSource(fd, 0);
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
        if (probed == null) probed = probe(path);
        return probed;
    }

    /** A media file's metadata as the phone's decoder reports it (empty where ffprobe can't read it). */
    static Map<Integer, String> probe(String path) {
        Map<Integer, String> probed = new HashMap<>();
        String out = run("ffprobe", "-v", "error", "-show_entries",
            "stream=codec_type,width,height:format=duration,bit_rate:format_tags=title,artist,album", "-of", "default=nw=1", path);
        if (out == null) return probed;
        for (String line : out.split("\n")) {
            String[] pair = line.trim().split("=", 2);
            if (pair.length < 2 || pair[1].equals("N/A")) continue;
            switch (pair[0]) {
                case "codec_type":
                    if (pair[1].equals("audio")) probed.put(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
                    if (pair[1].equals("video")) {
                        probed.put(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
                        probed.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
                    }
                    break;
                case "width":
                    probed.putIfAbsent(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, pair[1]);
                    break;
                case "height":
                    probed.putIfAbsent(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, pair[1]);
                    break;
                case "TAG:title":
                    probed.put(MediaMetadataRetriever.METADATA_KEY_TITLE, pair[1]);
                    break;
                case "TAG:artist":
                    probed.put(MediaMetadataRetriever.METADATA_KEY_ARTIST, pair[1]);
                    break;
                case "TAG:album":
                    probed.put(MediaMetadataRetriever.METADATA_KEY_ALBUM, pair[1]);
                    break;
                case "bit_rate":
                    probed.put(MediaMetadataRetriever.METADATA_KEY_BITRATE, pair[1]);
                    break;
                case "duration":
                    long ms = millis(pair[1]);
                    if (ms >= 0) probed.put(MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
                    break;
                default:
                    break;
            }
        }
        return probed;
    }

    /**
     * What the host's media player knows of a source no test registered: its real length (ffprobe),
     * for a path, a file or content URI or a URL; null (the player refuses it) for what ffprobe can't read.
     */
    static ShadowMediaPlayer.MediaInfo playerInfo(DataSource source) {
        String where = ReflectionHelpers.getField(source, "dataSource");
        String local = where.contains("://") ? localPath(RuntimeEnvironment.getApplication(), Uri.parse(where)) : where;
        String out = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "default=nw=1:nk=1",
            local != null ? local : where);
        long ms = out == null ? -1 : millis(out.trim());
        return ms < 0 ? null : new ShadowMediaPlayer.MediaInfo((int) ms, 0);
    }

    /** Each stream of a media file with ffprobe's fields (codec_type, codec_name, width, height, sample_rate, channels). */
    static List<Map<String, String>> streams(String path) {
        List<Map<String, String>> streams = new ArrayList<>();
        String out = run("ffprobe", "-v", "error", "-show_entries",
            "stream=codec_type,codec_name,width,height,sample_rate,channels", "-of", "default", path);
        if (out == null) return streams;
        for (String line : out.split("\n")) {
            String[] pair = line.trim().split("=", 2);
            if (pair[0].equals("[STREAM]")) streams.add(new HashMap<>());
            else if (pair.length == 2 && !streams.isEmpty()) streams.get(streams.size() - 1).put(pair[0], pair[1]);
        }
        return streams;
    }

    /** The file a descriptor is open on (Linux's /proc/self/fd), as the source of a player given the descriptor. */
    static String descriptorSource(FileDescriptor fd, long offset) {
        try {
            int number = ReflectionHelpers.getField(fd, "fd");
            return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + number)) + (offset == 0 ? "" : "@" + offset);
        } catch (RuntimeException | IOException e) {
            return fd.toString() + offset;
        }
    }

    /** The file a path-like URI names: a file URI's path, a content URI's row's file; null for others. */
    private static String localPath(Context context, Uri uri) {
        if (uri == null) return null;
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) return null;
        try (Cursor row = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            return row != null && row.moveToFirst() ? row.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Seconds as ffprobe prints them, in whole milliseconds; -1 when it printed none. */
    private static long millis(String seconds) {
        try {
            return Math.round(Double.parseDouble(seconds) * 1000);
        } catch (NumberFormatException e) {
            return -1;
        }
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
