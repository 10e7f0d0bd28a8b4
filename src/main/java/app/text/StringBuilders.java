package app.text;

import cachedElement.StringBuilderFactory;

public class StringBuilders {

    /**
     * Construction is handed to StringBuilderFactory; this class adds no behavior.
     */
    public static StringBuilder newStringBuilder(String initial) {
        return StringBuilderFactory.create(initial);
    }

}
