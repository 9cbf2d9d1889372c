/*
 * Forwards frames to an IATHCustomVideoFrameConsumer. onFeeding passes along each NV21 frame's
 * backing byte array, its size, the stored rotation and the timestamp. Width and height are
 * atomic, so they can be set and read from different threads, and each change is logged.
 */
package live.video.wrap;

import com.zalsaza.mediafilters.FrameConsumer;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import tv.athena.live.vsprotocol.IATHCustomVideoFrameConsumer;

import app.log.Logger;

public class VideoFrameConsumerWrap implements FrameConsumer {
    @Override
    public int getWidth() {
        return this.width.get();
    }

    @Override
    public void setWidth(int width) {
        this.width.set(width);
        Logger.debug("ATHVideoFrameConsumerWrapper", "Change width:" + width);
    }

    @Override
    public int getHeight() {
        return this.height.get();
    }

    @Override
    public void setHeight(int height) {
        this.height.set(height);
        Logger.debug("ATHVideoFrameConsumerWrapper", "Change height:" + height);
    }

    @Override
    public int getRotation() {
        return this.rotation;
    }

    @Override
    public void onFeeding(ByteBuffer NV21FrameData, long timestampInHns, int width, int height) {
        // The field is read once into a local, so the null check and the call use the same
        // reference.
        IATHCustomVideoFrameConsumer consumer = this.consumer;
        if (consumer != null) {
            // array() requires an array-backed buffer. The size comes from the arguments, not from
            // the stored width and height.
            consumer.consumeByteArrayFrame(NV21FrameData.array(), 1, width, height, this.rotation, timestampInHns);
        }
    }

    public IATHCustomVideoFrameConsumer consumer;
    public AtomicInteger width = new AtomicInteger(0);
    public AtomicInteger height = new AtomicInteger(0);
    public int rotation = 0;
}
