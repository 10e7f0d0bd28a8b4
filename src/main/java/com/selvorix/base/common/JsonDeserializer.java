package com.selvorix.base.common;

import com.google.gson.Gson;

/**
 * Reads a JSON text into an object of the given class with a default Gson; the caller casts the
 * result.
 */
public final class JsonDeserializer {

    private JsonDeserializer() {
    }

    public static Object fromJson(String json, Class<?> type) {
        // A new Gson is built on each call. A null or empty text gives null.
        return new Gson().fromJson(json, type);
    }
}
