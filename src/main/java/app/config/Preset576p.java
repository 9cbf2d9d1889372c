/*
 * Preset encoding at 576x1024 from a 720x1280 crop, which equals the base crop.
 */
package app.config;

public class Preset576p  extends EncodeConfig{
    {
        this.encodeWidth = 576;
        this.encodeHeight = 1024;

        this.cropWidth = 720;
        this.cropHeight = 1280;

    }
}
