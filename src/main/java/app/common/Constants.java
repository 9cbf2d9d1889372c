package app.common;

public final class Constants {
    /**
     * Suppress default constructor for noninstantiability
     */
    public Constants() {
        // Any call throws AssertionError, so no instance of this class can exist.
        throw new AssertionError("shouldn't be instantiated");
    }
}
