/*
 * Six payment states, from started and in progress through completed, failure, timeout and
 * unknown.
 */
package com.selnedex.agoramarketsdk.model.enums;

public enum PaymentStatus {
    STARTED,
    IN_PROGRESS,
    COMPLETED,
    FAILURE,
    TIMEOUT,
    UNKNOWN
}
