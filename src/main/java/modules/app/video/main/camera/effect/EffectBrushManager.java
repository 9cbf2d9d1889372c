package modules.app.video.main.camera.effect;

/**
 * Remembers the brush effect currently chosen on the edit screen, so the panels agree on it; the
 * edit screen clears it when it closes.
 */
public final class EffectBrushManager {

    private static final EffectBrushManager INSTANCE = new EffectBrushManager();

    private volatile Object currentEffect;

    public static EffectBrushManager getInstance() {
        return INSTANCE;
    }

    public Object getCurrentEffect() {
        return currentEffect;
    }

    public void setCurrentEffect(Object effect) {
        currentEffect = effect;
    }
}
