package app.video.decode;

/**
 * What the effect engine reports about one running filter: its id and the effect's info.
 */
public class FilterInfo {
    public int filterId;
    public Effects.EffectInfo effectInfo = new Effects.EffectInfo();
}
