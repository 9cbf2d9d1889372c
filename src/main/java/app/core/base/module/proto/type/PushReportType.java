package app.core.base.module.proto.type;

/**
 * The push-status values the server's reportPushStatus request carries.
 */
public enum PushReportType {
    E_PUSH_DISPLAYED(0),
    E_PUSH_CLICKED(1),
    E_PUSH_NOT_DISPLAYED(2);

    private final int value;

    PushReportType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
