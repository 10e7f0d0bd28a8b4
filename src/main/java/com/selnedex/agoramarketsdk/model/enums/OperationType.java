/*
 * Two operation kinds with fixed values, TIP as 1 and SATISFACTION as 2; the values cannot change
 * after construction.
 */
package com.selnedex.agoramarketsdk.model.enums;

public enum OperationType {
    TIP(1),
    SATISFACTION(2);
    private final int value;

    OperationType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
