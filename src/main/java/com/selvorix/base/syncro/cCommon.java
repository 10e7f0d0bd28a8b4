package com.selvorix.base.syncro;

/**
 * Settings of the synchronisation with the embedded server of another terminal: the address of
 * that server (its REST port, host:8080, from the host that the server assistant stores) and the
 * key that the server's routes require in the "apiKey" header and that its clients send.
 */
public final class cCommon {

    private cCommon() {}

    public enum SyncKindEnum {
        NONE,
        ANDROID
    }

    /** Key shared by the embedded server and its client terminals. */
    public static final String apiKey = "SelvoRixAndroidServer";

    /** Address of the embedded server's REST port, without scheme: callers write "http://" + URL + route. */
    public static String URL = "";

    public static SyncKindEnum SyncKind = SyncKindEnum.NONE;

    /**
     * Sets the server address from what the server assistant stores in CAJA/ANDROIDSERVER (the
     * host and "/"): the server's routes answer on port 8080 of that host (its websocket, which
     * ClientServiceV2 reaches from the same setting, on 8081).
     */
    public static void setURL(String url) {
        // Null counts as empty. Trailing slashes are stripped, so "srv/" and "srv//" both give
        // "srv:8080".
        String host = url == null ? "" : url.trim();
        while (host.endsWith("/")) host = host.substring(0, host.length() - 1);
        // An empty host leaves URL empty rather than ":8080".
        URL = host.isEmpty() ? "" : host + ":8080";
    }

    /**
     * Cleans a JSON text that failed to parse: drops a byte-order mark and control characters,
     * and unwraps a JSON document that arrived as a quoted, escaped string.
     */
    public static String ClearJSONString(String json) {
        if (json == null) return null;
        String result = json.trim();
        // trim does not remove U+FEFF, so a leading byte-order mark is dropped here.
        if (result.startsWith("\uFEFF")) result = result.substring(1);
        if (result.length() >= 2 && result.startsWith("\"") && result.endsWith("\"")) {
            // Only \" and \\ are unescaped. Other escapes such as \n stay as written.
            result = result.substring(1, result.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
        }
        StringBuilder sb = new StringBuilder(result.length());
        for (char c : result.toCharArray()) {
            // Keeps newline, carriage return and tab, and drops every other character below 0x20.
            if (c >= 0x20 || c == '\n' || c == '\r' || c == '\t') sb.append(c);
        }
        return sb.toString();
    }
}
