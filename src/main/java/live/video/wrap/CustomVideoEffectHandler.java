/*
 * Holds the state that EffectUpdateTask works on: the effect engine, the effect id, the tag, and
 * the two gift-effect listeners passed to the engine. It also holds the Handler that their
 * callbacks are posted to and the lock that serializes engine updates. Static accessors that take
 * the owner expose each field, and setState stores and returns the new id.
 */
package live.video.wrap;

import android.os.Handler;

import app.ar.filter.EffectEngine2;

import tv.athena.live.vsprotocol.IATHCustomVideoEffectHandler;
import tv.athena.live.vsprotocol.IATHPlayARGiftEffectListener;

public class CustomVideoEffectHandler implements IATHCustomVideoEffectHandler {
    public static int getState(CustomVideoEffectHandler owner) {
        return owner.state;
    }

    public static int setState(CustomVideoEffectHandler owner, int owningstate) {
        owner.state = owningstate;
        return owningstate;
    }

    public static EffectEngine2 getEngine(CustomVideoEffectHandler owner) {
        return owner.engine;
    }

    public static IATHPlayARGiftEffectListener getStartListener(CustomVideoEffectHandler owner) {
        return owner.startListener;
    }

    public static Object getLock(CustomVideoEffectHandler owner) {
        return owner.lock;
    }

    public static String getTag(CustomVideoEffectHandler owner) {
        return owner.tag;
    }

    public static Handler getHandler(CustomVideoEffectHandler owner) {
        return owner.handler;
    }

    public static IATHPlayARGiftEffectListener getStopListener(CustomVideoEffectHandler owner) {
        return owner.stopListener;
    }

    /**
     * The effect id. EffectUpdateTask creates a new effect only while this equals
     * IdGenerator.INVALID_ID.
     */
    public int state;
    public EffectEngine2 engine;
    public IATHPlayARGiftEffectListener startListener;
    public IATHPlayARGiftEffectListener stopListener;
    public String tag;
    public Handler handler;
    /**
     * Code that touches engine or state synchronizes on this object, as EffectUpdateTask does.
     */
    public Object lock;
}
