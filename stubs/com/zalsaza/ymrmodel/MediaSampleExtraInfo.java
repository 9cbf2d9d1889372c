// Stand-in for the maker's media SDK per-frame sample info (com.zalsaza.ymrmodel.MediaSampleExtraInfo),
// which no registry serves: the extra data a rhythm callback attaches to one video frame (the audio
// spectrum the effect reads, and the beat quality and loudness ratios of the music at that frame).
// Called members only.
package com.zalsaza.ymrmodel;

public class MediaSampleExtraInfo {
    private byte[] rhythmFrequencyData;
    private float rhythmQuality;
    private float rhythmStrengthRatio;
    private float rhythmSmoothRatio;

    public void setRhythmFrequencyData(byte[] data) {
        this.rhythmFrequencyData = data;
    }

    public byte[] getRhythmFrequencyData() {
        return rhythmFrequencyData;
    }

    public void setRhythmQuality(float quality) {
        this.rhythmQuality = quality;
    }

    public float getRhythmQuality() {
        return rhythmQuality;
    }

    public void setRhythmStrengthRatio(float ratio) {
        this.rhythmStrengthRatio = ratio;
    }

    public float getRhythmStrengthRatio() {
        return rhythmStrengthRatio;
    }

    public void setRhythmSmoothRatio(float ratio) {
        this.rhythmSmoothRatio = ratio;
    }

    public float getRhythmSmoothRatio() {
        return rhythmSmoothRatio;
    }
}
