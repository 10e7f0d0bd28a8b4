/*
 * Four names for components whose version is reported; the trailing comma after the last constant
 * is legal Java.
 */
package com.selnedex.agoramarketsdk.model.enums;

public enum VersionInfoName {
    AGORA_APP,
    AGORA_SDK_SERVICE,
    AGORA_SDK_STORE,
    AGORA_SDK_CLIENT,
}
