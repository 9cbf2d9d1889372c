package app.core.base.module.proto.type;

/**
 * The gender values of the WUP user structs (VF.UserBase.eGender); UNKNOWN is the default.
 */
public enum GenderType {
    UNKNOWN(0);

    private final int value;

    GenderType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
