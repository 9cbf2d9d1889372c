/*
 * Preallocates frame data for the filter library with a face array of faceCount slots, which start
 * null. The array is sized once in the constructor, so changing faceCount later does not resize
 * it.
 */
package app.video.decode;

import com.orangefilter.OrangeFilterApi;

public class FrameDataBuffer {
    public OrangeFilterApi.OF_FrameData frameData;
    public int faceCount =1;

    public FrameDataBuffer() {
        frameData = new OrangeFilterApi.OF_FrameData();
        frameData.faceFrameDataArr = new OrangeFilterApi.OF_FaceFrameData[faceCount];
    }
}
