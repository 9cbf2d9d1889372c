package app.server.config;

/**
 * Server group of the music store API (MusicServerApi): its servant is "commui" on the app's WUP server.
 */
public final class MusicStoreConfig {
    /** Servant that answers the music store's WUP calls. */
    public static final String SERVANT = "commui";

    private MusicStoreConfig() {
    }
}
