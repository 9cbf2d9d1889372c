package com.yy.skymedia.task;

import com.yy.skymedia.SkyEncodingCallback;
import com.yy.skymedia.SkyEncodingParams;
import com.yy.skymedia.SkyErrorCode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/*
 * Stand-in for the media SDK's export task (com.yy.skymedia.task.SkyExportTask). The maker's engine
 * (libskycore) can't be had; its stand-in (stubs/native/skycore.c) keeps the timeline, and this task
 * writes the timeline's video with the host's ffmpeg: a black canvas of the encoding size and the
 * timeline's duration, each clip of the visible video tracks (bottom track first) scaled into it at
 * its place for its trimmed length (still images held), and the clips of the unmuted audio tracks
 * mixed in at their places. Progress comes from ffmpeg's own progress report; the callback can
 * cancel. No effects are drawn. Without ffmpeg the task ends with SkyErrorCode.EngineUnavailable.
 */
public class SkyExportTask {
    public static final int TaskState_Idle = 0;
    public static final int TaskState_Running = 1;
    public static final int TaskState_Paused = 2;
    public static final int TaskState_Success = 3;
    public static final int TaskState_Error = 4;

    private final long timelineAddress;
    private volatile int state = TaskState_Idle;
    private SkyEncodingCallback callback;
    private String fileName;
    private SkyEncodingParams params;

    public SkyExportTask(long timelineAddress) {
        this.timelineAddress = timelineAddress;
    }

    public void start(String fileName, SkyEncodingParams params, SkyEncodingCallback callback) {
        this.fileName = fileName;
        this.params = params != null ? params : new SkyEncodingParams();
        this.callback = callback;
        run();
    }

    /** The export runs to its end inside start/resume, so a pause only marks the task paused. */
    public void pause() {
        if (state == TaskState_Running) {
            state = TaskState_Paused;
        }
    }

    /** Runs a paused (or never started) task's export again. */
    public void resume() {
        if ((state == TaskState_Paused || state == TaskState_Idle) && fileName != null) {
            run();
        }
    }

    public int getState() {
        return state;
    }

    public void destory() {
        callback = null;
    }

    private void run() {
        state = TaskState_Running;
        int code;
        try {
            code = export();
        } catch (Exception e) {
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            code = SkyErrorCode.Unknown;
        }
        SkyEncodingCallback cb = callback;
        if (code == SkyErrorCode.OK) {
            state = TaskState_Success;
            if (cb != null) cb.onFinish();
        } else {
            state = TaskState_Error;
            if (cb != null) cb.onError(code);
        }
    }

    private int export() throws Exception {
        String[][] plan = native_exportPlan(timelineAddress);
        if (plan.length == 0) {
            return SkyErrorCode.Unknown;
        }
        int width = params.videoParams.width > 0 ? params.videoParams.width : Integer.parseInt(plan[0][1]);
        int height = params.videoParams.height > 0 ? params.videoParams.height : Integer.parseInt(plan[0][2]);
        width += width % 2;
        height += height % 2;
        double fps = params.videoParams.frameRate > 0 ? params.videoParams.frameRate : Double.parseDouble(plan[0][3]);
        double duration = Double.parseDouble(plan[0][4]);
        if (duration <= 0) {
            return SkyErrorCode.Unknown;
        }
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-nostdin");
        cmd.add("-y");
        cmd.add("-v");
        cmd.add("error");
        StringBuilder graph = new StringBuilder(String.format(Locale.US, "color=c=black:s=%dx%d:r=%s:d=%s[b0]", width, height, num(fps), num(duration)));
        List<String> audio = new ArrayList<>();
        int inputs = 0;
        int layers = 0;
        for (int i = 1; i < plan.length; i++) {
            String[] r = plan[i];
            if (r == null || r[1].isEmpty() || !new File(r[1]).isFile()) continue;
            double begin = Double.parseDouble(r[2]);
            double length = Double.parseDouble(r[3]);
            double at = Double.parseDouble(r[4]);
            boolean still = "1".equals(r[5]);
            boolean audioOnly = "1".equals(r[6]);
            if (length <= 0) continue;
            if (r[0].equals("clip") && !audioOnly) {
                if (still) {
                    addAll(cmd, "-loop", "1", "-framerate", num(fps), "-t", num(length), "-i", r[1]);
                } else {
                    addAll(cmd, "-ss", num(begin), "-t", num(length), "-i", r[1]);
                }
                graph.append(String.format(Locale.US,
                        ";[%d:v]scale=%d:%d:force_original_aspect_ratio=decrease,pad=%d:%d:(ow-iw)/2:(oh-ih)/2,setsar=1,fps=%s,setpts=PTS-STARTPTS+%s/TB[v%d];[b%d][v%d]overlay=eof_action=pass[b%d]",
                        inputs, width, height, width, height, num(fps), num(at), layers, layers, layers, layers + 1));
                layers++;
                inputs++;
            } else if (r[0].equals("audio") && params.isAudioEnabled) {
                addAll(cmd, "-ss", num(begin), "-t", num(length), "-i", r[1]);
                long delayMs = Math.round(at * 1000);
                audio.add(String.format(Locale.US, "[%d:a]asetpts=PTS-STARTPTS,adelay=%d:all=1,volume=%s[a%d]",
                        inputs, delayMs, num(Double.parseDouble(r[7])), audio.size()));
                inputs++;
            }
        }
        if (!audio.isEmpty()) {
            StringBuilder mix = new StringBuilder();
            for (int k = 0; k < audio.size(); k++) {
                graph.append(';').append(audio.get(k));
                mix.append("[a").append(k).append(']');
            }
            graph.append(';').append(mix).append("amix=inputs=").append(audio.size()).append(":duration=longest:normalize=0[aout]");
        }
        addAll(cmd, "-filter_complex", graph.toString(), "-map", "[b" + layers + "]");
        if (!audio.isEmpty()) {
            addAll(cmd, "-map", "[aout]", "-c:a", "aac", "-b:a", String.valueOf(params.audioBitRate));
        }
        addAll(cmd, "-t", num(duration), "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p",
                "-b:v", String.valueOf(params.videoBitRate), "-progress", "pipe:1", "-f", "mp4", fileName);
        File out = new File(fileName);
        if (out.getParentFile() != null) out.getParentFile().mkdirs();
        Process process;
        try {
            process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        } catch (java.io.IOException e) {
            return SkyErrorCode.EngineUnavailable;
        }
        try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                SkyEncodingCallback cb = callback;
                if (cb != null && cb.shouldBeCancelled()) {
                    process.destroy();
                    out.delete();
                    return SkyErrorCode.Cancel;
                }
                if (line.startsWith("out_time_us=") && cb != null) {
                    try {
                        double t = Math.min(duration, Long.parseLong(line.substring(12)) / 1e6);
                        cb.onProgress(t / duration, t);
                    } catch (NumberFormatException ignore) {
                        // "N/A" before the first frame
                    }
                }
            }
        }
        if (process.waitFor() != 0 || !out.isFile()) {
            return SkyErrorCode.Unknown;
        }
        SkyEncodingCallback cb = callback;
        if (cb != null) cb.onProgress(1.0, duration);
        return SkyErrorCode.OK;
    }

    private static void addAll(List<String> list, String... values) {
        for (String v : values) list.add(v);
    }

    private static String num(double v) {
        return String.format(Locale.US, "%.3f", v);
    }

    private static native String[][] native_exportPlan(long timeline);
}
