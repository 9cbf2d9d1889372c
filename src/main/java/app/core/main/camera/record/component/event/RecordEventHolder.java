/*
 * Holds one integer event code in a public mutable field.
 */
package app.core.main.camera.record.component.event;

/**
 * 事件数据
 */
public class RecordEventHolder {

    public int event;
}
