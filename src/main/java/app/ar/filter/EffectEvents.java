package app.ar.filter;

/**
 * Events an effect of the record session reports back (for example a game script's messages).
 */
public class EffectEvents {

    /** Hears the events of one effect: its id and the event payload (JSON). */
    public interface Listener {
        void onEffectEvent(int effectId, String event);
    }
}
