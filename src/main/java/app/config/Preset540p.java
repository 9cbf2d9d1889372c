/*
 * Preset that sets encode and crop to 540x720; preview stays 720x960.
 */
package app.config;

public class Preset540p extends EncodeConfig {
    {
        this.encodeWidth = 540;
        this.encodeHeight = 720;

        this.cropWidth = 540;
        this.cropHeight = 720;
    }
}
