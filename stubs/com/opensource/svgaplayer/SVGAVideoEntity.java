// Stand-in for com.opensource.svgaplayer.SVGAVideoEntity of SVGAPlayer-Android 2.x (yyued), which no
// registry here serves. It holds the loaded .svga bytes and the playback timing (fps, frames); the
// stand-in does not decode the vector frames.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    private final byte[] data;
    private int FPS = 20;
    private int frames = 40;

    public SVGAVideoEntity(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public int getFPS() {
        return FPS;
    }

    public int getFrames() {
        return frames;
    }
}
