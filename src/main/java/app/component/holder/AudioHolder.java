/*
 * Holder for a MediaTranscoder whose release frees the transcoder. wrap returns it typed as the
 * raw Holder base.
 */
package app.component.holder;

import com.zalsaza.mediarecord.MediaTranscoder;

public class AudioHolder extends Holder<MediaTranscoder> {

    public AudioHolder(MediaTranscoder value) {
        super(value);
    }

    public static Holder wrap(MediaTranscoder value) {
        return new AudioHolder(value);
    }

    @Override public void release() {
        value.release();
    }
}
