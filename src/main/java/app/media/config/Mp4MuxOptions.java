/*
 * Holds MP4 muxer fragment options, which are off and zero by default, and renders all three as
 * one line through toString.
 */
package app.media.config;

/**
 * The MP4 multiplexer options.
 */
public class Mp4MuxOptions {
    public boolean fragmentEnable = false;
    public int fragDuration = 0;
    public int fragInterleave =0;

    @Override
    public String toString() {
        return "MP4MuxOptions: mFragmentEnable=" + fragmentEnable
               + " mFragDuation=" + fragDuration
               + " mFragInterleave=" + fragInterleave;
    }
}
