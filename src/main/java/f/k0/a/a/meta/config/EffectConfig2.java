/*
 * Loads a JSON array of track descriptions from a file into a list of TrackItem records. Each
 * record holds a path, a sky track id and names, outer and inner point arrays, and an effect path
 * and id. load returns null when the file is absent or is not a regular file, and read and parse
 * errors propagate to the caller.
 */
package f.k0.a.a.meta.config;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import androidx.annotation.Nullable;

import app.media.util.GsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class EffectConfig2 {

    @Nullable
    public List<TrackItem> items;

    /**
     * The reader is closed by try-with-resources and decodes with the platform default charset.
     */
    public static EffectConfig2 load(@NotNull File basePath) throws Exception {
        if (!basePath.exists() || !basePath.isFile()) {
            return null;
        }
        try (InputStreamReader r = new InputStreamReader(new FileInputStream(basePath))) {
            Type type = new TypeToken<ArrayList<EffectConfig2.TrackItem>>() {
            }.getType();
            List<TrackItem> tracks = GsonUtils.fromJsonReader(r, type);
            EffectConfig2 config2 = new EffectConfig2();
            config2.items = tracks;
            return config2;
        }
    }

    /**
     * Returns 0 when items is null, so callers can size loops without a null check.
     */
    public int size() {
        return items != null ? items.size() : 0;
    }

    public static class TrackItem {

        @Nullable
        @SerializedName("path")
        public String path;
        @Nullable
        @SerializedName("sky_track_id")
        public String skyTrackId;
        @Nullable
        @SerializedName("sky_names")
        public List<String> skyNames;
        @SerializedName("outer")
        public float[] outerPoints;
        @SerializedName("inner")
        public float[] innerPoints;
        @Nullable
        @SerializedName("effect_path")
        public String effectPath;
        @Nullable
        @SerializedName("effect_item_id")
        public String effectItemId;

    }
}
