// Stand-in for the maker's video SDK preview view (com.zalsaza.api.common.BaseVideoView), which no
// registry serves; the real one renders the template preview with the native engine. Called members
// only. supportAdaptivePlayback answers false: without the engine nothing is known about adaptive
// decoding, so callers take their safe path (they crop the clip to the needed size).
package com.zalsaza.api.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BaseVideoView extends FrameLayout {
    public BaseVideoView(Context context) {
        super(context);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the video at this path can be played with adaptive (resolution-changing) decoding. */
    public boolean supportAdaptivePlayback(String path) {
        return false;
    }
}
