// Stand-in for the maker's media SDK audio transcoder (imported as media.sdk.audio.transcode.AudioTranscoder),
// which no registry serves. It cuts a range of an audio file with the host's ffmpeg through MediaBase.executeCmd,
// on a background thread; the listener hears onEnd or onError. The second value of setTimeRange is taken as the
// length of the cut (the app's callers pass the clip duration there), in seconds.
package com.zalsaza.mediarecord;

public class AudioTranscoder extends MediaBase {
    private float start;
    private float length = -1f;
    private String src;
    private String dest;

    public void setTimeRange(float startTime, float endTime) {
        this.start = Math.max(0f, startTime);
        this.length = endTime;
    }

    public void setPath(String sourcePath, String destPath) {
        this.src = sourcePath;
        this.dest = destPath;
    }

    /** Starts the cut in the background; returns at once. */
    public void transcode() {
        final StringBuilder cmd = new StringBuilder("ffmpeg -y -ss ").append(start).append(" -i ").append('"').append(src).append('"');
        if (length > 0) cmd.append(" -t ").append(length);
        cmd.append(' ').append('"').append(dest).append('"');
        Thread t = new Thread(() -> executeCmd(cmd.toString()), "AudioTranscoder");
        t.setDaemon(true);
        t.start();
    }
}
