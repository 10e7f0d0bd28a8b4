// Stand-in for the marketplace SDK's UnauthorizedAgoraException (absent from the SDK sources
// here): the error for a terminal the store does not authorise, carrying the terminal alias.
package com.selnedex.agoramarketsdk.exceptions;

public class UnauthorizedAgoraException extends AgoraException {
    public UnauthorizedAgoraException(String message) {
        super(message);
    }
}
