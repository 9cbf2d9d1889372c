package app.video.main.camera.edit.effect.audio;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds the sound that comes with an effect: the audio files in the effect's folder.
 */
public final class MagicAudioUtil {

    private static final String[] AUDIO_EXTENSIONS = {".mp3", ".aac", ".m4a", ".wav", ".ogg"};

    private MagicAudioUtil() {
    }

    /** The audio files (sorted by name) in the effect folder; empty when it has none. */
    public static String[] getAudioPath(String effectPath) {
        List<String> paths = new ArrayList<>();
        File[] files = effectPath == null ? null : new File(effectPath).listFiles();
        if (files == null) {
            return new String[0];
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase();
            for (String ext : AUDIO_EXTENSIONS) {
                if (file.isFile() && name.endsWith(ext)) {
                    paths.add(file.getAbsolutePath());
                    break;
                }
            }
        }
        return paths.toArray(new String[0]);
    }
}
