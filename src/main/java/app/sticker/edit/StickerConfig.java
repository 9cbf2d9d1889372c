/*
 * Holds a sticker's frame files, an index and its transform, whose defaults are identity: no
 * translation, scale 1, no rotation.
 */
package app.sticker.edit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerConfig {

    public static class TransformValues {
        public float translateX = 0.0f;
        public float translateY = 0.0f;
        public float scale = 1.0f;
        public float rotation = 0.0f;
    }

    public List<File> files = new ArrayList<>();
    public int index;
    public TransformValues transform;
}
