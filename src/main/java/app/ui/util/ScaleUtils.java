package app.ui.util;

/**
 * scaleValue multiplies val by max/base and rounds, so (5, 10, 20) gives 10; when max is not above
 * base, val comes back unchanged.
 */
public class ScaleUtils {
    public static int scaleValue(int val, int base, int max) {
        if (max <= base) {
            return val;
        }
        return Math.round((float) max / base * val);
    }

    /**
     * Adds half a step plus one and caps at max - 1, so (5, 10, 20) gives min(19, round(10 + 1 +
     * 1)) = 12.
     */
    public static int scaleValueWithOffset(int val, int base, int max) {
        if (max <= base) {
            return val;
        }
        float scale = (float) max / base;
        return Math.min(max - 1,
                Math.round(scale * val + scale / 2f + 1));
    }
}
