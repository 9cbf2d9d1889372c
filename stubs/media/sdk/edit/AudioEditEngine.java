// Stand-in for media.sdk.edit.AudioEditEngine of the maker's media SDK, which no registry serves:
// the audio track's segments, kept as SegmentEditEngine keeps them.
package media.sdk.edit;

public class AudioEditEngine extends SegmentEditEngine {
    private static final AudioEditEngine INSTANCE = new AudioEditEngine();

    public static AudioEditEngine getInstance() {
        return INSTANCE;
    }
}
