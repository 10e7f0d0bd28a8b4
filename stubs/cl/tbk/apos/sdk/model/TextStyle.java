// Stand-in for the Transbank POS SDK models (cl.tbk.apos.sdk.model, partly present here): only the members the code calls.
package cl.tbk.apos.sdk.model;

/** The weight of a printed line; it crosses a Parcel as its intValue code. */
public enum TextStyle {
    NORMAL(0),
    BOLD(1);

    private final int intValue;

    TextStyle(int intValue) {
        this.intValue = intValue;
    }

    public int getIntValue() {
        return intValue;
    }

    /** Unknown codes give NORMAL. */
    public static TextStyle getTextStyleForInt(int intValue) {
        return intValue == 1 ? BOLD : NORMAL;
    }
}
