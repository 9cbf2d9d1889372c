package app.ar.filter;

/**
 * The effect engine of a player or export session (the object the editors hand to the watermark
 * and export code). It keeps the session's effects as {@link FilterEngine} does.
 */
public class EffectEngine extends FilterEngine {
}
