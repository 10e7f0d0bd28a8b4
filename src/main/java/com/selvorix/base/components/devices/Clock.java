package com.selvorix.base.components.devices;

/**
 * The wall clock the devices and data sources measure elapsed times with.
 */
public final class Clock {

    private Clock() {}

    /** Milliseconds since the epoch. */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Same value as currentTime. This is wall-clock time, so it jumps when the clock is set.
     */
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
