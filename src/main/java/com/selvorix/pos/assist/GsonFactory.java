/*
 * Builds a Gson instance that writes JSON pretty-printed, with indentation and line breaks.
 */
package com.selvorix.pos.assist;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class GsonFactory {

    public static Gson createPrettyGson() {
        return new GsonBuilder().setPrettyPrinting().create();
    }
}
