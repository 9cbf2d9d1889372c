/*
 * Preset that only lowers the encode size to 384x640.
 */
package app.config;

public class LowResPreset extends EncodeConfig{
    {
        this.encodeWidth = 384;
        this.encodeHeight = 640;
    }
}
