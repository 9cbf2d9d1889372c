/*
 * Runnable that, while holding the owner's lock, makes sure the engine has an effect and then
 * pushes the tag and a fresh listener wrapper to it as parameters.
 */
package live.video.wrap;

import app.video.decode.IdGenerator;

import java.util.HashMap;
import java.util.Map;

public class EffectUpdateTask implements Runnable {
    @Override
    public void run() {
        synchronized (CustomVideoEffectHandler.getLock(this.owner)) {
            // With no engine there is nothing to update, and the id stays unchanged.
            if (CustomVideoEffectHandler.getEngine(this.owner) == null) {
                return;
            }
            // create the effect once, when no id has been assigned yet
            if (CustomVideoEffectHandler.getState(this.owner) == IdGenerator.INVALID_ID) {
                // For example, if addEffect returns 5, state becomes 5, and later runs skip
                // creation and update effect 5.
                CustomVideoEffectHandler.setState(this.owner, CustomVideoEffectHandler.getEngine(this.owner).addEffect(30, "-1"));
            }
            Map<Integer, Object> effectMap = new HashMap<>();
            effectMap.put(1, CustomVideoEffectHandler.getTag(this.owner));
            // Each run builds a new wrapper, with the start listener as primary and the stop
            // listener as fallback.
            effectMap.put(32, new ArGiftEffectListenerWrap(CustomVideoEffectHandler.getHandler(this.owner), CustomVideoEffectHandler.getStartListener(this.owner), CustomVideoEffectHandler.getStopListener(this.owner)));
            CustomVideoEffectHandler.getEngine(this.owner).setEffectParams(CustomVideoEffectHandler.getState(this.owner), effectMap);
        }
    }

    public CustomVideoEffectHandler owner;
}
