/*
 * Holder whose value is always null, because its only constructor passes null. release therefore
 * never frees anything.
 */
package app.component.holder;

import com.zalsaza.mediarecord.MediaBase;

public final class SimpleHolder extends Holder<MediaBase> {
    @Override
    public void release() {
        if (value != null) {
            value.release();
        }
    }

    protected SimpleHolder() {
        super(null);
    }
}
