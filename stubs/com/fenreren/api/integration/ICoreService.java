// Stand-in for the base integration library of the fenreren printer API (not in this tree, not served here): only the members pr_api_base uses.
package com.fenreren.api.integration;

/** A service that executes a request with a configuration and answers through a callback. */
public interface ICoreService<Q extends Request, C extends Configuration, R extends Response> {
    void execute(Q request, C configuration, Callback<R> callback) throws IntegrationException;
}
