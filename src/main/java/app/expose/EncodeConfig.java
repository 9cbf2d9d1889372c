package app.expose;

import com.google.gson.annotations.SerializedName;

public class EncodeConfig {
    /**
     * crf for high quality.
     */
    @SerializedName("crfForHighH264")
    public int highH264Crf = 18;

    /**
     * bitrate for soft encode.
     */
    @SerializedName("softEncBitRateForHighH264")
    public int highH264SoftEncBitRate = 2500;
}
