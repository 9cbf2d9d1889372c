// Stand-in for the maker's media SDK command runner (com.zalsaza.mediarecord.MediaBase), which no
// registry serves; the real one runs ffmpeg command lines in a bundled native ffmpeg. This one runs
// them with an ffmpeg program found on the host's PATH (none bundled; quoted words such as
// "a path" or 'scale=1:2' are one argument): executeCmd blocks until the
// command ends and tells the listener onEnd, or onError when there is no ffmpeg, the command fails
// or it was cancelled. Called members only.
package com.zalsaza.mediarecord;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MediaBase {
    public static final int ERROR_NO_FFMPEG = -1;
    public static final int ERROR_FAILED = -2;
    public static final int ERROR_CANCELLED = -3;

    private volatile MediaListener mediaListener;
    private volatile Process process;
    private volatile boolean cancelled;

    public void setMediaListener(MediaListener listener) {
        this.mediaListener = listener;
    }

    /** The ffmpeg program on PATH, or null. */
    static String findFfmpeg() {
        String path = System.getenv("PATH");
        if (path == null) {
            return null;
        }
        for (String dir : path.split(File.pathSeparator)) {
            File f = new File(dir, "ffmpeg");
            if (f.isFile() && f.canExecute()) {
                return f.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Runs one ffmpeg command line ("ffmpeg -y -i in.mp4 ... out.mp4"; the leading "ffmpeg" is
     * optional). Returns true when it ran to a zero exit code.
     */
    public boolean executeCmd(String cmd) {
        cancelled = false;
        MediaListener listener = mediaListener;
        String ffmpeg = findFfmpeg();
        if (ffmpeg == null) {
            if (listener != null) listener.onError(ERROR_NO_FFMPEG, "no ffmpeg program on this host");
            return false;
        }
        List<String> args = new ArrayList<>();
        args.add(ffmpeg);
        List<String> parts = split(cmd == null ? "" : cmd.trim());
        for (int i = 0; i < parts.size(); i++) {
            if (i == 0 && parts.get(i).equals("ffmpeg")) continue;
            args.add(parts.get(i));
        }
        args.add(1, "-nostdin");
        try {
            Process p = new ProcessBuilder(args).redirectErrorStream(true).start();
            process = p;
            StringBuilder tail = new StringBuilder();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String line;
                while ((line = r.readLine()) != null) {
                    if (tail.length() > 2000) tail.delete(0, tail.length() - 1000);
                    tail.append(line).append('\n');
                }
            }
            int code = p.waitFor();
            process = null;
            if (cancelled) {
                if (listener != null) listener.onError(ERROR_CANCELLED, "cancelled");
                return false;
            }
            if (code != 0) {
                if (listener != null) listener.onError(ERROR_FAILED, "ffmpeg exit " + code + ": " + tail);
                return false;
            }
            if (listener != null) {
                listener.onProgress(1f);
                listener.onEnd();
            }
            return true;
        } catch (Exception e) {
            process = null;
            if (listener != null) listener.onError(ERROR_FAILED, String.valueOf(e));
            return false;
        }
    }

    /** The command line's words: split at spaces; a quoted part ("a b" or 'a b') is one word without its quotes. */
    static List<String> split(String cmd) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        char quote = 0;
        boolean any = false;
        for (char c : cmd.toCharArray()) {
            if ((c == '"' || c == '\'') && (quote == 0 || quote == c)) {
                quote = quote == 0 ? c : 0;
                any = true;
            } else if (Character.isWhitespace(c) && quote == 0) {
                if (any) words.add(word.toString());
                word.setLength(0);
                any = false;
            } else {
                word.append(c);
                any = true;
            }
        }
        if (any) words.add(word.toString());
        return words;
    }

    /** Stops the running command, if any. */
    public void cancel() {
        cancelled = true;
        Process p = process;
        if (p != null) p.destroy();
    }

    public void release() {
        cancel();
        mediaListener = null;
    }
}
