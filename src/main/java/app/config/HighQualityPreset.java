/*
 * Preset with a 720x1280 encode size, higher bit rates and buffer, crf 18 and a 960x1280 preview.
 */
package app.config;

public class HighQualityPreset extends EncodeConfig{
    {
        this.encodeWidth = 720;
        this.encodeHeight = 1280;

        this.bitRate = 30_000_000;
        this.crf = 18;
        this.targetBitRate = 3_000_000;
        this.bufferSize = 30_000_000;

        this.previewWidth = 960;
        this.previewHeight = 1280;
    }
}
