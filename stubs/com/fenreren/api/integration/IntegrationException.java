// Stand-in for the base integration library of the fenreren printer API (not in this tree, not served here): only the members pr_api_base uses.
package com.fenreren.api.integration;

/** Thrown when a service is used wrongly (not initialised, invalid parameters or action). */
public class IntegrationException extends Exception {
    public IntegrationException(String message) {
        super(message);
    }
}
