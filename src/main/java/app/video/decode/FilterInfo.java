package app.video.decode;

/**
 * What the effect engine reports about one running filter: its id, its layer order and the effect's info.
 */
public class FilterInfo {
    public int filterId;
    /** The filter's layer: filters are drawn in ascending order. */
    public int order;
    public Effects.EffectInfo effectInfo = new Effects.EffectInfo();
}
