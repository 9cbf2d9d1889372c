package app.component.holder;

import media.sdk.core.MediaResource;

public final class SimpleHolder extends Holder<MediaResource> {
    @Override
    public void release() {
        value.release();
    }

    /**
     * Always stores a null value; it is only reachable from this package or subclasses.
     */
    protected SimpleHolder() {
        super(null);
    }
}
