// Stand-in for the maker's media SDK per-frame sample info (com.zalsaza.ymrmodel.MediaSampleExtraInfo),
// which no registry serves: the extra data a rhythm callback attaches to one video frame (the audio
<<<<<<< HEAD
// spectrum the effect reads, and the beat quality and loudness ratios of the music at that frame).
// Called members only.
=======
// spectrum and the music's beat and loudness the effect reads). Called members only.
>>>>>>> r7-edita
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

<<<<<<< HEAD
=======
    private float rhythmQuality;
    private float rhythmStrengthRatio;
    private float rhythmSmoothRatio;

    /** The beat quality of the music at this frame (0 when not on a beat). */
>>>>>>> r7-edita
    public void setRhythmQuality(float quality) {
        this.rhythmQuality = quality;
    }

    public float getRhythmQuality() {
        return rhythmQuality;
    }

<<<<<<< HEAD
=======
    /** The music's loudness at this frame relative to its peak, raw and smoothed. */
>>>>>>> r7-edita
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
