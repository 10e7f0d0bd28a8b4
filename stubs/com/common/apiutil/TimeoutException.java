// Stand-in for the Telpo device SDK (com.common, partly present here): only the members the SDK code calls.
package com.common.apiutil;

/** A device operation ran out of time. */
public class TimeoutException extends CommonException {
    public TimeoutException() {
        super();
    }

    public TimeoutException(String message) {
        super(message);
    }
}
