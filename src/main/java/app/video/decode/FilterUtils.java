/*
 * Static helpers for the filter pipeline. They pack two ints into a long, look up time-keyed
 * rectangles and chained time ranges, read clip rectangles, a video list and an output size from
 * JSON with Gson, and describe GL texture ids as OF_Texture records. The time lookups walk maps in
 * insertion order and stop at the first later key, so they need keys in ascending order. Each
 * texture helper describes an RGBA 2D texture sized by its caller.
 */
package app.video.decode;

import android.graphics.Point;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.orangefilter.OrangeFilter.OF_Texture;
import com.zalsaza.svplayer.TimeRange;
import com.zalsaza.ymrmodel.YYMediaSample;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FilterUtils {
    /**
     * Takes the upper 32 bits; the shift keeps the sign, so packWords(5, -1) gives back -1 here.
     */
    public static int highWord(long l) {
        return (int) (l >> 32);
    }

    /**
     * Masks to the lower 32 bits, and the cast then reads bit 31 as the sign, so a packed low word
     * of -1 returns -1.
     */
    public static int lowWord(long l) {
        return (int) (l & 0xffffffffL);
    }

    /**
     * Masking l keeps its sign extension from overwriting h: packWords(-1, 2) is 0x2FFFFFFFF, and
     * highWord then gives 2.
     */
    public static long packWords(int l, int h) {
        return (l & 0xffffffffL) | ((long) h) << 32;
    }

    /**
     * Returns the rect of the last entry whose key is at or before time. With keys 0, 100 and 200
     * and time 150 it returns the rect at 100. A time before the first key, or an empty map,
     * yields null.
     */
    public static RectF findRectAt(LinkedHashMap<Integer, RectF> rects, int time) {
        if (rects == null) {
            return null;
        }

        RectF value = null;
        for (Map.Entry<Integer, RectF> entry : rects.entrySet()) {
            if (time < entry.getKey()) {
                break;
            }
            value = entry.getValue();
        }
        return value;
    }

    /**
     * Same walk as findRectAt, but it returns the zero-based position: time 150 with keys 0, 100
     * and 200 gives 1. It returns -1 when time precedes every key or the map is null or empty.
     */
    public static int findRectIndex(LinkedHashMap<Integer, RectF> rects, int time) {
        if (rects == null) {
            return -1;
        }

        int index = -1;
        for (Map.Entry<Integer, RectF> entry : rects.entrySet()) {
            if (time < entry.getKey()) {
                break;
            }
            index++;
        }
        return index;
    }

    /**
     * Lays the ranges end to end in new TimeRange objects and leaves the input as it is. The
     * offset grows by each entry's mEndDts, so each range is read as starting at zero: (0,100)
     * then (0,50) become (0,100) and (100,150).
     */
    public static LinkedHashMap<String, TimeRange> shiftTimeRanges(LinkedHashMap<String, TimeRange> sourceRanges) {
        if (sourceRanges == null) {
            return null;
        }
        LinkedHashMap<String, TimeRange> result = new LinkedHashMap<>();

        long baseTime = 0;
        for (Map.Entry<String, TimeRange> entry : sourceRanges.entrySet()) {
            TimeRange temp = new TimeRange();
            temp.mStartDts = entry.getValue().mStartDts + baseTime;
            temp.mEndDts = entry.getValue().mEndDts + baseTime;

            result.put(entry.getKey(), temp);
            baseTime += entry.getValue().mEndDts;
        }

        return result;
    }

    /**
     * Subtracts each range's mEndDts in turn, treating each one as a duration. With ends 100 and
     * 50, dts 120 lands in index 1, because 120-100=20 is at most 50. A dts equal to an end stays
     * in the earlier range, and a dts past the total returns -1.
     */
    public static int findRangeIndex(LinkedHashMap<String, TimeRange> ranges, long dts) {
        if (ranges == null) {
            return -1;
        }

        int indexInRange = 0;
        for (Map.Entry<String, TimeRange> entry : ranges.entrySet()) {
            if (dts <= entry.getValue().mEndDts) {
                return indexInRange;
            }
            indexInRange++;
            dts -= entry.getValue().mEndDts;
        }
        return -1;
    }

    /**
     * Converts the cliprects array into RectF objects and returns null when the key is absent; the
     * getAs calls throw if the root is not an object or the value is not an array.
     */
    public static ArrayList<RectF> parseClipRects(String json) {
        JsonParser parser = new JsonParser();
        JsonElement element = parser.parse(json);
        JsonObject object = element.getAsJsonObject();

        ArrayList<RectF> result = null;

        JsonElement elementRects = object.getAsJsonArray("cliprects");
        if (elementRects != null) {
            Type listType = new TypeToken<List<RectF>>() {
            }.getType();
            result = new Gson().fromJson(elementRects.toString(), listType);
        }

        return result;
    }

    /**
     * Same parsing as parseClipRects, applied to a videos array of strings.
     */
    public static ArrayList<String> parseVideoList(String json) {
        JsonParser parser = new JsonParser();
        JsonElement element = parser.parse(json);
        JsonObject object = element.getAsJsonObject();

        ArrayList<String> result = null;
        JsonElement elementRects = object.getAsJsonArray("videos");
        if (elementRects != null) {
            Type listType = new TypeToken<List<String>>() {
            }.getType();
            result = new Gson().fromJson(elementRects.toString(), listType);
        }

        return result;
    }

    /**
     * Returns null unless both outWidth and outHeight are present.
     */
    public static Point parseOutSize(String json) {
        JsonParser parser = new JsonParser();
        JsonElement element = parser.parse(json);
        JsonObject object = element.getAsJsonObject();

        if (object.get("outWidth") == null || object.get("outHeight") == null) {
            return null;
        }

        int width = object.get("outWidth").getAsInt();
        int height = object.get("outHeight").getAsInt();

        return new Point(width, height);
    }

    /**
     * Gives a one-element array describing the sample's own texture at the sample's size.
     */
    public static OF_Texture[] wrapSampleTexture(YYMediaSample sample) {
        if (sample == null) {
            return null;
        }

        return new OF_Texture[]{
                createTexture(sample.mTextureId, sample.mWidth, sample.mHeight)
        };
    }

    /**
     * Each video texture takes the sample's width and height, in input order, and one extra slot
     * is reserved for the sample's texture.
     */
    public static OF_Texture[] wrapSampleTextures(int[] videoTextures, YYMediaSample sample) {
        if (sample == null) {
            return null;
        }

        OF_Texture[] result = new OF_Texture[videoTextures.length + 1];

        int index = 0;
        for (int texture : videoTextures) {
            result[index] = createTexture(texture,
                    sample.mWidth, sample.mHeight);
            index++;
        }

        // A sample texture id of -1 leaves the last slot null.
        if (sample.mTextureId != -1) {
            // append the sample's own texture last
            result[index] = createTexture(sample.mTextureId,
                    sample.mWidth, sample.mHeight);
        }

        return result;
    }

    /**
     * Only fills in a descriptor for an existing GL texture id; no GL object is created or bound.
     */
    public static OF_Texture createTexture(int id, int width, int height) {
        OF_Texture texture = new OF_Texture();
        texture.format = GLES20.GL_RGBA;
        texture.width = width;
        texture.height = height;
        texture.target = 0x0DE1; /* GL_TEXTURE_2D */
        texture.textureID = id;

        return texture;
    }

    /**
     * Builds the same record as createTexture inside a one-element array, with the texture id as
     * the last argument.
     */
    public static OF_Texture[] createTextureArray(int width, int height, int texID) {
        OF_Texture[] texs = new OF_Texture[1];
        texs[0] = new OF_Texture();
        texs[0].format = GLES20.GL_RGBA;
        texs[0].width = width;
        texs[0].height = height;
        texs[0].target = 0x0DE1; /* GL_TEXTURE_2D */
        texs[0].textureID = texID;
        return texs;
    }
}
