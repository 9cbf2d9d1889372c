// Stand-in for the maker's media SDK audio reader (AudioReader), which no registry serves. open()
// decodes the file once to 44.1 kHz stereo 16-bit PCM with the host's ffmpeg (through
// com.zalsaza.mediarecord.MediaBase) into a temp file; read() copies bytes from a position given in
// ms. Without ffmpeg or on a decode error, reads return 0. Called members only.
package app.mediasdk.audio;

import com.zalsaza.mediarecord.MediaBase;

import java.io.File;
import java.io.RandomAccessFile;

public class AudioReader {

    private final int maxBytes;
    private File pcm;
    private RandomAccessFile in;
    private long positionMs;

    public AudioReader(int maxBytes) {
        this.maxBytes = maxBytes;
    }

    /** Decodes path from startMs to endMs (endMs < 0: to the end). Returns true when PCM is ready. */
    public boolean open(String path, long startMs, long endMs, boolean loop) {
        close();
        if (path == null || !new File(path).isFile()) return false;
        try {
            pcm = File.createTempFile("audioreader", ".pcm");
            StringBuilder cmd = new StringBuilder("ffmpeg -y");
            if (startMs > 0) cmd.append(" -ss ").append(startMs / 1000.0);
            cmd.append(" -i ").append('"').append(path).append('"');
            if (endMs > startMs) cmd.append(" -t ").append((endMs - startMs) / 1000.0);
            cmd.append(" -vn -f s16le -acodec pcm_s16le -ar 44100 -ac 2 ").append('"').append(pcm.getPath()).append('"');
            if (!new MediaBase().executeCmd(cmd.toString())) return false;
            in = new RandomAccessFile(pcm, "r");
            return true;
        } catch (Exception e) {
            close();
            return false;
        }
    }

    public void seek(long ms) {
        positionMs = Math.max(0, ms);
    }

    /** Reads up to len bytes starting at positionMs; returns the byte count, 0 or less at the end. */
    public int read(byte[] buffer, int len, long positionMs) {
        if (in == null || buffer == null) return 0;
        try {
            long offset = (long) (positionMs * 176.4);
            offset -= offset % 4;
            if (offset >= in.length() || offset >= maxBytes) return 0;
            in.seek(offset);
            int n = in.read(buffer, 0, Math.min(len, buffer.length));
            this.positionMs = positionMs + (long) (Math.max(n, 0) / 176.4);
            return n;
        } catch (Exception e) {
            return 0;
        }
    }

    public void close() {
        try {
            if (in != null) in.close();
        } catch (Exception ignored) {
        }
        in = null;
        if (pcm != null) pcm.delete();
        pcm = null;
    }
}
