/*
 * Runnable that builds a VideoSurfaceView from the container's context and stores it on the owner.
 * It then adds the view to the container and passes it to the owner's record through d0.
 */
package live.video.wrap;

import android.view.ViewGroup;

import com.zalsaza.api.videorecord.VideoSurfaceView;

public class AddSurfaceViewTask implements Runnable {
    public CustomVideoCamera owner;

    @Override
    public void run() {
        CustomVideoCamera.setSurfaceView(this.owner, new VideoSurfaceView(CustomVideoCamera.getContainer(this.owner).getContext()));
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the view fills the container in both
        // directions.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
        CustomVideoCamera.getContainer(this.owner).addView(CustomVideoCamera.getSurfaceView(this.owner), layoutParams);
        CustomVideoCamera.getRecord(this.owner).d0(CustomVideoCamera.getSurfaceView(this.owner));
    }
}
