package com.huawei.ohos.localability;

/**
 * State of a form provider reported to acquireFormState callers.
 */
public enum FormState {
    UNKNOWN(-1),
    DEFAULT(0),
    READY(1);

    private final int value;

    FormState(int value) {
        this.value = value;
    }

    /**
     * get value
     *
     * @return int value
     */
    public int getValue() {
        return value;
    }

    /**
     * Maps a state value to its enum; unknown values give UNKNOWN.
     *
     * @param value state value
     * @return FormState
     */
    public static FormState intToEnum(int value) {
        for (FormState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return UNKNOWN;
    }
}
