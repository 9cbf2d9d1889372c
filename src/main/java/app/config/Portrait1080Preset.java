/*
 * Preset using 1080x1920 for encode, crop and preview, with other values at base defaults.
 */
package app.config;

public class Portrait1080Preset extends EncodeConfig{
    {
        this.encodeWidth = 1080;
        this.encodeHeight = 1920;

        this.cropWidth = 1080;
        this.cropHeight = 1920;
        this.previewWidth = 1080;
        this.previewHeight = 1920;
    }
}
