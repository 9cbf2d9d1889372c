package f.k0.a.a.meta.config;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import d.b.j0;

import app.media.util.GsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import r.e.a.c_2;

public class EffectConfig2 {

    @j0
    public List<TrackItem> items;

    /**
     * Returns null when the path is missing or is not a regular file. I/O errors while reading are
     * thrown.
     */
    public static EffectConfig2 load(@c_2 File basePath) throws Exception {
        if (!basePath.exists() || !basePath.isFile()) {
            return null;
        }
        // try-with-resources closes the reader and the file stream, even when parsing fails.
        try (InputStreamReader r = new InputStreamReader(new FileInputStream(basePath))) {
            // The file holds a top-level JSON array of tracks, not an object with an items field.
            Type type = new TypeToken<ArrayList<EffectConfig2.TrackItem>>() {
            }.getType();
            List<TrackItem> tracks = GsonUtils.fromJsonReader(r, type);
            EffectConfig2 config2 = new EffectConfig2();
            config2.items = tracks;
            return config2;
        }
    }

    /**
     * items may be null, and size() then reports 0.
     */
    public int size() {
        return items != null ? items.size() : 0;
    }

    public static class TrackItem {

        @j0
        @SerializedName("path")
        public String path;
        @j0
        @SerializedName("sky_track_id")
        public String skyTrackId;
        @j0
        @SerializedName("sky_names")
        public List<String> skyNames;
        /**
         * Gson leaves these arrays null when the key is absent.
         */
        @SerializedName("outer")
        public float[] outerPoints;
        @SerializedName("inner")
        public float[] innerPoints;
        @j0
        @SerializedName("effect_path")
        public String effectPath;
        @j0
        @SerializedName("effect_item_id")
        public String effectItemId;

    }
}
