/*
 * The export request that travels through the export pipeline. The handler reads the paths, mode
 * and rhythm flag from it, and writes the filter session id and the watermark filter ids back into
 * it.
 */
package app.video.export;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;

public class VideoExportBean2 {

    public long startTime;
    @NonNull
    public List<Integer> filterIds = Collections.emptyList();
    public int exportMode;
    // 导出给定时间的视频后停止
    public int durationMs;
    // 实时节奏
    public boolean withRhythm = false;
    public String filterSessionId;

    public VideoEditBean2 editBean;
    public int audioType;
    public String bgMusicPath = "";
    public String outputPath;
    // The exporting user and the video length (ms).
    public long uid;
    public int duration;

    /**
     * Falls back to 1200 when durationMs is zero or negative. A value of 5000 is returned as is,
     * and the handler passes it to the processor as 5.0 seconds.
     */
    public int getDurationMs() {
        if (durationMs > 0) {
            return durationMs;
        } else {
            return 1200;
        }
    }

    public void setDurationMs(int durationMs) {
        this.durationMs = durationMs;
    }
}
