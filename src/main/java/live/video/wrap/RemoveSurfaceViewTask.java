/*
 * Runnable that removes the owner's surface view from its container and then clears the container
 * reference.
 */
package live.video.wrap;

public class RemoveSurfaceViewTask implements Runnable {
    public CustomVideoCamera owner;

    @Override
    public void run() {
        CustomVideoCamera.getContainer(this.owner).removeView(CustomVideoCamera.getSurfaceView(this.owner));
        CustomVideoCamera.setContainer(this.owner, null);
    }
}
