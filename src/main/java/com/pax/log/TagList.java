/*
 * Holds the tag strings that the log wrapper and the file logger share.
 */
package com.pax.log;

import java.util.ArrayList;
import java.util.HashMap;

public final class TagList {
    public ArrayList<String> tags;

    public TagList() {
        new HashMap<>();
        tags = new ArrayList<>();
    }
}
