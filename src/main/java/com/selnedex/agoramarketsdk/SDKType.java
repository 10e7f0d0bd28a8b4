/*
 * An enum of two kinds, STORE_SDK (ordinal 0) and CLIENT_SDK (ordinal 1).
 */
package com.selnedex.agoramarketsdk;

public enum SDKType {
    STORE_SDK, CLIENT_SDK
}
