package com.telbelia.android.rxmessenger.client;

/**
 * Exception thrown for invalid service
 */
public class NoSuchServiceException extends RuntimeException {

    /**
     * Unchecked, so it can propagate without a throws clause.
     */
    public NoSuchServiceException(String message) {
        super(message);
    }

}
