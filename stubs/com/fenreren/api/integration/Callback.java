// Stand-in for the base integration library of the fenreren printer API (not in this tree, not served here): only the members pr_api_base uses.
package com.fenreren.api.integration;

/** Receives the outcome of an asynchronous call: a result or an error. */
public interface Callback<T> {
    void onSuccess(T result);

    void onError(Error error);
}
