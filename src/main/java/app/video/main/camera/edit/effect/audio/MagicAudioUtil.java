package app.video.main.camera.edit.effect.audio;

import java.io.File;
import java.util.Arrays;

/**
 * Finds the sound that comes with an effect: an audio file in the effect's folder.
 */
public final class MagicAudioUtil {

    private static final String[] AUDIO_EXTENSIONS = {".mp3", ".aac", ".m4a", ".wav", ".ogg"};

    private MagicAudioUtil() {
    }

    /** The first audio file (by name) in the effect folder, or null when it has none. */
    public static String getAudioPath(String effectPath) {
        if (effectPath == null) {
            return null;
        }
        File[] files = new File(effectPath).listFiles();
        if (files == null) {
            return null;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase();
            for (String ext : AUDIO_EXTENSIONS) {
                if (file.isFile() && name.endsWith(ext)) {
                    return file.getAbsolutePath();
                }
            }
        }
        return null;
    }
}
