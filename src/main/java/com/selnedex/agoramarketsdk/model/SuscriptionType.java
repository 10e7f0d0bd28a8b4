/*
 * Two subscription kinds carrying integer codes 0 and 1.
 */
package com.selnedex.agoramarketsdk.model;

public enum SuscriptionType {
    SUSCRIPTION (0),
    UPGRADE     (1);
    private int code;

    SuscriptionType(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
    /**
     * Enum constants are shared single instances, so this changes the code seen by every user of
     * that constant.
     */
    public final void setCode(int code) {
        this.code = code;
    }
}
