/*
 * An empty callback interface and a no-op default implementation of it.
 */
package app.sticker.edit;

public class StickerCallbacks {

    public interface Callback2 {
    }

    /**
     * Default implementation
     */
    public static class DefaultCallback implements Callback2 {
    }

}
