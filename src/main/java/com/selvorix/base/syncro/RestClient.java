package com.selvorix.base.syncro;

/**
 * Requests of the licence layer. The HTTP work is done by the components' RestClient.
 */
public final class RestClient {

    private RestClient() {}

    /** GET to the licence server; the answer's body, or "IOERROR" when it cannot be reached. */
    public static String doGetLicenses(String url) {
        // The URL and the answer pass through unchanged, so the "IOERROR" value comes from the
        // components' client.
        return com.selvorix.components.communications.RestClient.doGet(url);
    }
}
