/*
 * Edit inputs for export; video plays at full volume and any added audio stays muted unless these
 * values are changed.
 */
package app.video.export;

public class VideoEditBean2 {
    public float videoVolume = 1.0F;
    public float audioVolume = 0.0F;
    public String audioPath;

    public String inputPath;
}
