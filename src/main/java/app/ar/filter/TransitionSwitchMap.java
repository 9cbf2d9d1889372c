/*
 * Builds a table from TransitionType ordinals to the integer codes 1 to 6 for six named types.
 */
package app.ar.filter;

import com.zalsaza.api.common.TransitionType;

public class TransitionSwitchMap {
    /**
     * Sized to the enum when the class loads; any type not assigned below keeps code 0.
     */
    public static final int[] transitionTypeMap = new int[TransitionType.values().length];

    static {
        // Each assignment has its own catch, so a constant absent from the loaded enum leaves only
        // its own slot at 0.
        try {
            transitionTypeMap[TransitionType.Fade.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            transitionTypeMap[TransitionType.Fold.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            transitionTypeMap[TransitionType.WaveGraffiti.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            transitionTypeMap[TransitionType.Crosswarp.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            transitionTypeMap[TransitionType.Radial.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            transitionTypeMap[TransitionType.PinWheel.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
    }
}
