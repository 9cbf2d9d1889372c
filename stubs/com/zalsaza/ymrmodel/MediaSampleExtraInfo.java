// Stand-in for the maker's media SDK per-frame sample info (com.zalsaza.ymrmodel.MediaSampleExtraInfo),
// which no registry serves: the extra data a rhythm callback attaches to one video frame (the audio
// spectrum the effect reads). Called members only.
package com.zalsaza.ymrmodel;

public class MediaSampleExtraInfo {
    private byte[] rhythmFrequencyData;

    public void setRhythmFrequencyData(byte[] data) {
        this.rhythmFrequencyData = data;
    }

    public byte[] getRhythmFrequencyData() {
        return rhythmFrequencyData;
    }
}
