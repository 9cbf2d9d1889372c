package app.db.schema;

/**
 * Mode values are plain ints: OFF is 0 and ON is 1.
 */
public class EffectMode {

    /** Mode of effect - OFF */
    public static final int MODE_OFF = 0;

    /** Mode of effect - ON */
    public static final int MODE_ON = 1;
}
