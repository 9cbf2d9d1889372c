// Stand-in for the maker's media SDK rhythm callback (the listener a player or exporter asks for each
// frame's extra info), which no registry serves. The app imports it under many invented packages
// (app.media.engine.sample, app.mediasdk.api.rhythm, sdk.media.common.listener, ...); this is the one
// class. onSample asks for a frame's info; onSampleTimed does the same with the frame's time in ms.
package app.media.sdk.rhythm;

import com.zalsaza.ymrmodel.MediaSampleExtraInfo;

public interface RhythmCallback {
    void onSample(MediaSampleExtraInfo info);

    void onSampleTimed(MediaSampleExtraInfo info, long timeMs);
}
