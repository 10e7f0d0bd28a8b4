package com.selvorix.pos.exporters.edr.vneComponents;

import com.selvorix.base.common.psCommon;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

// Host name verifier that checks every host name with the platform's default verifier
public class NullHostNameVerifier implements HostnameVerifier {

    /**
     * Read once when the class loads; a default verifier set afterwards is ignored.
     */
    private static final HostnameVerifier DEFAULT_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session) {
        psCommon.INSTANCE.isExtendedLog();
        // Accepts a host exactly when the platform default verifier does.
        return DEFAULT_VERIFIER.verify(hostname, session);
    }
}
