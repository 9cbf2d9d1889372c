/*
 * Holds the state shared by the surface-view tasks and the error listener: the surface view, the
 * container it sits in, the activity and the recorder. Other classes reach the fields through
 * static accessors that take the owner, and each setter returns the value it stored.
 */
package live.video.wrap;

import android.app.Activity;
import android.view.ViewGroup;

import com.zalsaza.api.videorecord.NewVideoRecord;
import com.zalsaza.api.videorecord.VideoSurfaceView;

import tv.athena.live.vsprotocol.IATHCustomVideoCamera;

public class CustomVideoCamera implements IATHCustomVideoCamera {
    public static Activity getActivity(CustomVideoCamera owner) {
        return owner.activity;
    }

    public static VideoSurfaceView getSurfaceView(CustomVideoCamera owner) {
        return owner.surfaceView;
    }

    public static VideoSurfaceView setSurfaceView(CustomVideoCamera owner, VideoSurfaceView surfaceView) {
        owner.surfaceView = surfaceView;
        return surfaceView;
    }

    public static ViewGroup getContainer(CustomVideoCamera owner) {
        return owner.container;
    }

    public static ViewGroup setContainer(CustomVideoCamera owner, ViewGroup container) {
        owner.container = container;
        return container;
    }

    public static NewVideoRecord getRecord(CustomVideoCamera owner) {
        return owner.record;
    }

    public VideoSurfaceView surfaceView;
    public Activity activity;
    /**
     * RemoveSurfaceViewTask sets this to null, so it must be set again before AddSurfaceViewTask
     * runs.
     */
    public ViewGroup container;
    public NewVideoRecord record;
}
