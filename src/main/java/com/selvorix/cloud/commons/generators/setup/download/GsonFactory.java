/*
 * Builds a Gson with default settings; each call returns a new instance.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class GsonFactory {
    public static Gson createGson() {
        return new GsonBuilder().create();
    }
}
