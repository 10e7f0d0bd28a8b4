/*
 * Unchecked exception carrying only a message, so no throws clause is needed.
 */
package com.pax.posproto.exception;

public class ProtoException extends RuntimeException {
    public ProtoException(String msg) {
        super(msg);
    }
}
