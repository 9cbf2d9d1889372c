package app.ui.util;

/**
 * The constructor always throws UnsupportedOperationException, so no instance or subclass instance
 * can be created.
 */
public class NoInstanceUtil {

    /**
     * u can't instantiate me...
     */
    public NoInstanceUtil() {
        /* cannot be instantiated */
        throw new UnsupportedOperationException("u can't instantiate me...");
    }
}
