/*
 * Two service billing kinds: a subscription, and payment for each use.
 */
package com.selnedex.agoramarketsdk.model.enums;

public enum ServiceType {
    SUBSCRIPTION,
    PAY_PER_USE
}
