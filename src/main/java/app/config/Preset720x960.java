/*
 * Preset using 720x960 for encode and crop and raising crf from 15 to 21.
 */
package app.config;

public class Preset720x960  extends EncodeConfig{
    {
        this.encodeWidth = 720;
        this.encodeHeight = 960;

        this.cropWidth = 720;
        this.cropHeight = 960;

        this.crf = 21;
    }
}
