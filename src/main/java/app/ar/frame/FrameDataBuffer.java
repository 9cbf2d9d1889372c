/*
 * Plain holder pairing a frame with point, normal and color arrays and a size; reset drops every
 * reference and zeroes the counts so the buffer can be refilled.
 */
package app.ar.frame;

import com.orangefilter.OrangeFilter;

public class FrameDataBuffer {
    public OrangeFilter.OF_FrameData frameData;
    public float[][] points = null;
    public int pointCount = 0;
    public float[][] normals = null;
    public float[][] colors = null;
    public int width = 0;
    public int height = 0;

    public void reset() {
        this.frameData = null;
        this.points = null;
        this.pointCount = 0;
        this.normals = null;
        this.colors = null;
        this.width = 0;
        this.height = 0;
    }
}
