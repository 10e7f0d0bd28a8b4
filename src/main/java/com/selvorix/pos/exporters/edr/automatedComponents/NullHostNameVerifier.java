package com.selvorix.pos.exporters.edr.automatedComponents;

import com.selvorix.base.common.psCommon;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

// Host name verifier that checks every host name with the platform's default verifier
public class NullHostNameVerifier implements HostnameVerifier {

    /**
     * Captured once when the class loads, so a default verifier installed later through
     * HttpsURLConnection is not picked up here.
     */
    private static final HostnameVerifier DEFAULT_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session) {
        psCommon.INSTANCE.isExtendedLog();
        // The result is exactly the platform default's decision for this host name and session.
        return DEFAULT_VERIFIER.verify(hostname, session);
    }
}
