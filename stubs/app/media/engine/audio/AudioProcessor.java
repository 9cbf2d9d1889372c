// Stand-in for the maker's media SDK audio processor (AudioProcessor), which no registry serves.
// extractAudio writes a video's audio track to a WAV file with the host's ffmpeg (through
// com.zalsaza.mediarecord.MediaBase); it blocks until done. Called members only.
package app.media.engine.audio;

import com.zalsaza.mediarecord.MediaBase;

public class AudioProcessor extends MediaBase {
    /** Returns true when the audio was written to outPath. */
    public boolean extractAudio(String videoPath, String outPath) {
        if (videoPath == null || outPath == null) return false;
        return executeCmd("ffmpeg -y -i \"" + videoPath + "\" -vn -acodec pcm_s16le -ar 44100 -ac 2 \"" + outPath + "\"");
    }
}
