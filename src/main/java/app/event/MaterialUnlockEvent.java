package app.event;

/**
 * Posted on the EventBus when a locked template has been unlocked (by pay, share, comment or app
 * install); materialId may also be a global unlock id.
 */
public class MaterialUnlockEvent {
    public final String materialId;

    public MaterialUnlockEvent(String materialId) {
        this.materialId = materialId;
    }
}
