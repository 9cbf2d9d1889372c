package app.effect.session;

import com.ai.material.pro.session.ProEditSession;

import app.timeline.TimelineController;
import io.reactivex.functions.Function;

/** Runs a session step on the effect params and passes the same params on. */
public final class EffectAddWithListener implements Function {

    public final ProEditSession session;

    public final TimelineController listener;

    public EffectAddWithListener(ProEditSession session, TimelineController listener){
        this.session = session;
        this.listener = listener;
    }

    /**
     * Throws ClassCastException unless params is an AddEffectParams. Returns the same object so
     * the next step receives it unchanged.
     */
    @Override
    public final Object apply(Object params) {
        ProEditSession.AddEffectParams effectParams = (ProEditSession.AddEffectParams) params;
        session.prepareEffectParamsUnchecked(listener, effectParams);
        return effectParams;
    }
}
