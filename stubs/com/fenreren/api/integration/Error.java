// Stand-in for the base integration library of the fenreren printer API (not in this tree, not served here): only the members pr_api_base uses.
package com.fenreren.api.integration;

/** A failure handed to Callback.onError: a message and the exception behind it. */
public class Error {
    private final String message;
    private final Throwable cause;

    public Error(String message, Throwable cause) {
        this.message = message;
        this.cause = cause;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getCause() {
        return cause;
    }
}
