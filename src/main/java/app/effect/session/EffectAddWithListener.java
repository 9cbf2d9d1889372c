package app.effect.session;

import com.ai.material.pro.session.ProEditSession;

import app.timeline.TimelineController;
import io.reactivex.functions.Function;

/** Runs a session step on the effect params and passes the same params on. */
public final class EffectAddWithListener implements Function<ProEditSession.AddEffectParams, ProEditSession.AddEffectParams> {

    public final ProEditSession session;

    public final TimelineController listener;

    public EffectAddWithListener(ProEditSession session, TimelineController listener){
        this.session = session;
        this.listener = listener;
    }

    /** Returns the same object so the next step receives it unchanged. */
    @Override
    public final ProEditSession.AddEffectParams apply(ProEditSession.AddEffectParams effectParams) throws Exception {
        session.prepareEffectParams(listener, effectParams);
        return effectParams;
    }
}
