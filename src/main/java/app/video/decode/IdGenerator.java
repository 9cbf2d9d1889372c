/*
 * Process-wide counters hand out texture, frame and face ids. Each getAndIncrement is atomic, so
 * concurrent callers get distinct values, starting from 0.
 */
package app.video.decode;

import java.util.concurrent.atomic.AtomicInteger;

public class IdGenerator {
    public static AtomicInteger textureIdSource = new AtomicInteger(0);
    public static AtomicInteger frameIdSource = new AtomicInteger(0);
    public static AtomicInteger faceIdSource = new AtomicInteger(0);
    public static int defaultIndex = -1;

    public static int nextTextureId() {
        return textureIdSource.getAndIncrement();
    }

    public static int nextFaceId() {
        return faceIdSource.getAndIncrement();
    }

    public static int nextFrameId() {
        return frameIdSource.getAndIncrement();
    }

    /**
     * Later texture ids continue from base, so lowering it can hand out ids that were already
     * issued.
     */
    public static void setTextureIdBase(int base) {
        textureIdSource.set(base);
    }
}
