// Stand-in for the maker's media SDK cover grabber (VideoSnapshot), which no registry serves; the
// real one decodes a frame natively. This one has the host's ffmpeg (see MediaBase) write the frame
// at the chosen time of the video to the cover path (PNG or JPEG by its name), at the video's own
// size when the size is 0,0, and tells the listener onEnd or onError. Blocks until done.
package app.media.tools;

import com.zalsaza.mediarecord.MediaBase;

import java.io.File;
import java.util.Locale;

public class VideoSnapshot extends MediaBase {
    private String videoPath;
    private String coverPath;
    private double timeSeconds;
    private int width;
    private int height;

    public void setPath(String videoPath, String coverPath) {
        this.videoPath = videoPath;
        this.coverPath = coverPath;
    }

    public void setSnapshotTime(double seconds) {
        this.timeSeconds = seconds;
    }

    public void setSnapshotSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean snapshot() {
        File parent = new File(coverPath).getParentFile();
        if (parent != null) parent.mkdirs();
        StringBuilder cmd = new StringBuilder("ffmpeg -y");
        cmd.append(String.format(Locale.US, " -ss %.3f -i ", Math.max(0, timeSeconds))).append('"').append(videoPath).append('"');
        if (width > 0 && height > 0) cmd.append(" -vf scale=").append(width).append(':').append(height);
        cmd.append(" -frames:v 1 ").append('"').append(coverPath).append('"');
        return executeCmd(cmd.toString());
    }
}
