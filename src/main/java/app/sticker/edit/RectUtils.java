/*
 * Geometry helpers that turn a RectF into its center point or its four corners as flat x,y arrays,
 * and turn such points back into an axis-aligned bounding box.
 */
package app.sticker.edit;

import android.graphics.RectF;

/**
 * Rect utils for stickers.
 */
public class RectUtils {

    public static float[] getCenter(RectF rect) {
        return new float[] {
                rect.centerX(),
                rect.centerY()
        };
    }

    public static float[] toCorners(RectF rect) {
        // Corners run top-left, top-right, bottom-right, bottom-left, as eight floats.
        float[] result = new float[] {
                rect.left, rect.top,
                rect.right, rect.top,
                rect.right, rect.bottom,
                rect.left, rect.bottom
        };
        return result;
    }

    public static RectF boundingRect(float[] points) {
        float minX = Float.POSITIVE_INFINITY;
        float minY = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;
        float attrValuesCount = 2;
        // Walks x,y pairs; a trailing unpaired value is ignored.
        for (int valueIndex = 1; valueIndex < points.length; valueIndex += attrValuesCount) {
            // round to one decimal place
            float x = Math.round(points[valueIndex - 1] * 10.0f) / 10.0f;
            // For example 12.34 becomes 12.3 and 12.36 becomes 12.4.
            float y = Math.round(points[valueIndex] * 10.0f) / 10.0f;
            minX = Math.min(minX, x);
            minY = Math.min(minY, y);
            maxX = Math.max(maxX, x);
            maxY = Math.max(maxY, y);
        }
        // With no points the bounds stay infinite, and sort swaps them into a rect from negative
        // to positive infinity.
        RectF rect = new RectF(minX, minY, maxX, maxY);
        rect.sort();
        return rect;
    }
}
