package app.video.decode;

/**
 * What the effect engine reports about effects.
 */
public class Effects {

    /** An effect's own settings as read from its files: how long one use lasts (ms, 0 = no limit). */
    public static class EffectInfo {
        public int duration;
    }
}
