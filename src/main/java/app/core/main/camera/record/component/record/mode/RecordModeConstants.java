/*
 * Holds five mode codes, 10 through 14, as mutable static ints; describe serializes an instance to
 * JSON through GsonProvider.
 */
package app.core.main.camera.record.component.record.mode;

import app.core.util.GsonProvider;

public class RecordModeConstants {

    public static int MODE_ONE = 10;
    public static int MODE_TWO = 11;
    public static int MODE_THREE = 12;
    public static int MODE_FOUR = 13;
    public static int MODE_FIVE = 14;

    public String describe() {
        return GsonProvider.toJson(this);
    }
}
