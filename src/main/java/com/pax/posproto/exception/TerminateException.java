/*
 * Unchecked exception whose message is always "Process is terminated".
 */
package com.pax.posproto.exception;

import androidx.annotation.Keep;

@Keep
public class TerminateException extends RuntimeException {
    public TerminateException() {
        super("Process is terminated");
    }
}
