// Stand-in for the maker's media SDK stream-copy clipper (MuxerClipper of its video utils), which no
// registry serves: cuts [startMs, endMs] of a video without re-encoding, with an ffmpeg program on the
// host's PATH (through MediaBase), keeping the audio and/or video stream as asked. Blocks until done;
// a failure is an IOException. Called members only.
package com.zalsaza.mediarecord;

import java.io.IOException;
import java.util.Locale;

import io.reactivex.ObservableEmitter;

public final class MuxerClipper {
    private MuxerClipper() {
    }

    /**
     * @param withAudio keep the audio stream
     * @param withVideo keep the video stream
     * @param emitter   the caller's running task; a disposed one skips the work
     */
    public static void clip(String src, String dst, int startMs, int endMs, boolean withAudio, boolean withVideo,
                            ObservableEmitter<?> emitter) throws IOException {
        if (emitter != null && emitter.isDisposed()) {
            return;
        }
        StringBuilder cmd = new StringBuilder("ffmpeg -y");
        cmd.append(String.format(Locale.US, " -ss %.3f", startMs / 1000f));
        cmd.append(" -i ").append('"').append(src).append('"');
        if (endMs > startMs) {
            cmd.append(String.format(Locale.US, " -t %.3f", (endMs - startMs) / 1000f));
        }
        if (!withAudio) cmd.append(" -an");
        if (!withVideo) cmd.append(" -vn");
        cmd.append(" -c copy ").append('"').append(dst).append('"');
        final String[] error = {null};
        MediaBase runner = new MediaBase();
        runner.setMediaListener(new MediaListener() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onError(int code, String message) {
                error[0] = code + ": " + message;
            }

            @Override
            public void onEnd() {
            }

            @Override
            public void onExtraInfo(int what, String message) {
            }
        });
        if (!runner.executeCmd(cmd.toString())) {
            throw new IOException("clip failed " + error[0]);
        }
    }
}
