package com.selvorix.base.common;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Gson serializer for strings that are later embedded as JSON text inside another message:
 * backslashes and double quotes are escaped once more so the outer document stays valid.
 */
public class EscapeStringSerializer implements JsonSerializer<String> {

    @Override
    public JsonElement serialize(String src, Type typeOfSrc, JsonSerializationContext context) {
        // A null string gives no element.
        if (src == null) return null;
        // Backslashes are escaped first; the other way round, the backslash added before each
        // quote would be doubled again. For example, say "hi" becomes say \"hi\" before Gson
        // writes it.
        return new JsonPrimitive(src.replace("\\", "\\\\").replace("\"", "\\\""));
    }
}
