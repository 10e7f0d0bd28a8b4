// Stand-in for the base integration library of the fenreren printer API (not in this tree, not served here): only the members pr_api_base uses.
package com.fenreren.api.integration;

/** Marker type of a service response. */
public interface Response {
}
