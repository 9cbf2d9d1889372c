package app.video.decode;

/** Keys of the parameter maps sent to effects. */
public final class EffectConfig {
    /** The lens (record mode) stage, sent to sticker and music effects. */
    public static final String EF_CONFIG_KEY_LENS_STAGE = "lensStage";

    private EffectConfig() {
    }
}
