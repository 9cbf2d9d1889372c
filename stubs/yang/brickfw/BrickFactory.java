// Stand-in for yang.brickfw.BrickFactory of the "brickfw" list-view library (no registry serves it):
// the real one registers the generated brick (list cell) builders once per process; this one
// records that it was initialised.
package yang.brickfw;

public final class BrickFactory {
    private static volatile boolean initialized;

    private BrickFactory() {
    }

    public static void init() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
