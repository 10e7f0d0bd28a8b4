package com.selvorix.pos.exporters.edr.payCompleteComponents;

import com.selvorix.base.common.psCommon;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

// Host name verifier that checks every host name with the platform's default verifier
public class NullHostNameVerifier implements HostnameVerifier {

    /**
     * Captured once at class load; later changes to the default verifier are not seen.
     */
    private static final HostnameVerifier DEFAULT_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session) {
        psCommon.INSTANCE.isExtendedLog();
        // The host name check is left entirely to the platform default verifier.
        return DEFAULT_VERIFIER.verify(hostname, session);
    }
}
