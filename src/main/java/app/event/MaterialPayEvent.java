package app.event;

/**
 * Posted on the EventBus when a template (or its watermark removal, by its water-pay id) has been
 * bought.
 */
public class MaterialPayEvent {
    public final String materialId;

    public MaterialPayEvent(String materialId) {
        this.materialId = materialId;
    }
}
