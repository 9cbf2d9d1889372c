// Stand-in for com.opensource.svgaplayer.SVGACallback of SVGAPlayer-Android 2.x (not served here).
package com.opensource.svgaplayer;

public interface SVGACallback {
    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
