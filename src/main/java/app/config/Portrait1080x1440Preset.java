/*
 * Preset using 1080x1440 for encode, crop and preview, with other values at base defaults.
 */
package app.config;

public class Portrait1080x1440Preset extends EncodeConfig{
    {
        this.encodeWidth = 1080;
        this.encodeHeight = 1440;

        this.cropWidth = 1080;
        this.cropHeight = 1440;
        this.previewWidth = 1080;
        this.previewHeight = 1440;
    }
}
