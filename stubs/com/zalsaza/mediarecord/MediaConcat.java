// Stand-in for the maker's media SDK video joiner (MediaConcat, imported by the app as
// app.media.transcode.MediaConcat), which no registry serves. It joins the given videos end to end
// into one file with the concat demuxer of an ffmpeg program on the host's PATH (through
// MediaBase), in the background, and tells the listener onEnd or onError. Called members only.
package com.zalsaza.mediarecord;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

public class MediaConcat extends MediaBase {
    private final List<String> inputs;
    private final String outputPath;

    public MediaConcat(Context context, List<String> inputs, String outputPath) {
        this.inputs = new ArrayList<>(inputs);
        // The joiner writes MP4: an output named without an extension is written as "<name>.mp4"
        // (the record screen names its take so, and the editor reads "<name>.mp4").
        this.outputPath = new File(outputPath).getName().contains(".") ? outputPath : outputPath + ".mp4";
    }

    public void setListener(MediaListener listener) {
        setMediaListener(listener);
    }

    /** Starts joining in the background; returns at once. */
    public void start() {
        Thread t = new Thread(this::concat, "MediaConcat");
        t.setDaemon(true);
        t.start();
    }

    /** Joins the inputs; blocks until done. */
    public boolean concat() {
        File out = new File(outputPath);
        if (out.getParentFile() != null) out.getParentFile().mkdirs();
        File list = new File(outputPath + ".concat.txt");
        try (FileWriter w = new FileWriter(list)) {
            for (String in : inputs) {
                w.write("file '" + new File(in).getAbsolutePath().replace("'", "'\\''") + "'\n");
            }
        } catch (Exception e) {
            // An unwritten list makes ffmpeg fail below, which reaches the listener as onError.
        }
        try {
            return executeCmd("ffmpeg -y -f concat -safe 0 -i " + list.getPath() + " -c copy " + outputPath);
        } finally {
            list.delete();
        }
    }
}
