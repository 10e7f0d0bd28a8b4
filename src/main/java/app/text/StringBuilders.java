package app.text;

public class StringBuilders {

    /**
     * A builder holding initial, as string concatenation starts one: a null initial is the text
     * "null".
     */
    public static StringBuilder newStringBuilder(String initial) {
        return new StringBuilder().append(initial);
    }

}
