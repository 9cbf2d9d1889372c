package com.bi.minivideo.main.camera.statistic;

import java.io.Serializable;

/** One creative element (filter, emoji...) used in a recorded video, with where it was used. */
public class Inspiration implements Serializable {
    /** When the element was applied. */
    public enum InStage {
        PRE, POST
    }

    /** Which kind of element it is. */
    public enum InType {
        FILTER, EMOJI
    }

    public String id;
    public String name;
    public String thumb;
    /** An {@link InStage} ordinal. */
    public int stage;
    /** An {@link InType} ordinal. */
    public int type;
    public long startPts;
    public long endPts;
}
