/*
 * Holder for a SnapshotBuilder whose release frees the builder. wrap returns it typed as the raw
 * Holder base.
 */
package app.component.holder;

import com.zalsaza.mediarecord.SnapshotBuilder;

public class VideoHolder extends Holder<SnapshotBuilder> {

    public VideoHolder(SnapshotBuilder value) {
        super(value);
    }

    public static Holder wrap(SnapshotBuilder value) {
        return new VideoHolder(value);
    }

    @Override public void release() {
        value.release();
    }
}
