// Stand-in for the marketplace SDK's AgoraException (absent from the SDK sources here): the error
// the SDK hands to its listeners, built from a message (cAgora.kt, AgoraClientSDK.kt).
package com.selnedex.agoramarketsdk.exceptions;

public class AgoraException extends Exception {
    public AgoraException(String message) {
        super(message);
    }
}
