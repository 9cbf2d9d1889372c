package live.video.wrap;

import tv.athena.live.vsprotocol.IATHPlayARGiftEffectListener;

/**
 * Listener with no behaviour of its own in this class.
 */
public class ArGiftEffectStub implements IATHPlayARGiftEffectListener {
}
