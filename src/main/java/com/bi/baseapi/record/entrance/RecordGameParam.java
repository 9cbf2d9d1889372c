package com.bi.baseapi.record.entrance;

import java.io.Serializable;

/**
 * What the record screen was opened with for a game (expression) recording: the material (or
 * materials) to preload, the music to download and how the maximum recording time is chosen.
 */
public class RecordGameParam implements Serializable {
    /** The material to preload; 0 or less means none. */
    public int materialId;
    /** Several materials to preload; when non-empty it takes the place of materialId. */
    public int[] mArrayMaterialIds;
    /** The music to prepare for the recording; 0 means none. */
    public int musicId;
    /** Maximum-time mode for the top bar: negative keeps the current one, otherwise 0 or 1. */
    public int recordTimeMode = -1;
}
