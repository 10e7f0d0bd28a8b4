/*
 * Supplies the licence server base URL and the login values that cJsonIdentity uses. The server
 * comes from a system property when set, otherwise from the test or production URL chosen by
 * psCommon.currentPragma.isTestLicenses. The user and password getters return the same stored
 * strings in either mode, and cJsonIdentity decrypts them through pSecureVault.
 */
package com.selvorix.base.jsonlicense;

import com.selvorix.base.common.psCommon;

public class cServers {

    public static String testServer = "https://testlicenses.vendor.example/cloud/public/rest/";
    public static String productionServer = "https://licenses.vendor.example/cloud/public/rest/";

    public static String licensesUser = "cTdIWXhveSt1LzcrYXhsTlhvTUNwNy9haVkwajNrVjJVcGVjSTQxb2wzZGJiMktMCg==";
    public static String licensesPassword = "cnJwKIGMlmr8HyDfH0m4CSLgCXR7WofMNhIJwqFMXvVvXQGNy4PUC3JmBpgPEWHTWh==";

    /**
     * Callers append paths such as "login/login/" directly, so a configured URL needs a trailing
     * slash.
     */
    public static String getLicensesServer() {
        // The setting selvorix.licenses.server (a system property) points the requests at another
        // licence server, e.g. the one on this machine.
        String configured = System.getProperty("selvorix.licenses.server");
        if (configured != null && !configured.isEmpty()) return configured;
        if (psCommon.currentPragma.isTestLicenses) return testServer;
        return productionServer;
    }

    public static String getLicensesUser() {
        if (psCommon.currentPragma.isTestLicenses) return licensesUser;
        return licensesUser;
    }

    public static String getLicensesPassword() {
        if (psCommon.currentPragma.isTestLicenses) return licensesPassword;
        return licensesPassword;
    }

}
