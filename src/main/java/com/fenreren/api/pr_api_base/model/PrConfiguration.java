/*
 * Configuration holding a single PrAction. The no-argument constructor leaves the action null
 * until setAction is called.
 */
package com.fenreren.api.pr_api_base.model;

import com.fenreren.api.integration.Configuration;

public class PrConfiguration implements Configuration {
    private PrAction action;

    public PrConfiguration() {
    }

    public PrConfiguration(PrAction action) {
        this.action = action;
    }

    public PrAction getAction() {
        return action;
    }

    public void setAction(PrAction action) {
        this.action = action;
    }
}
