package common.media.base;

/**
 * Keys of the media module's entries in CommonPref.
 */
public final class PrefKeys {

    /** Set while a draft is being copied; the next saveVideo clears it and skips its export. */
    public static final String DRAFT_COPING = "draft_coping";

    private PrefKeys() {
    }
}
