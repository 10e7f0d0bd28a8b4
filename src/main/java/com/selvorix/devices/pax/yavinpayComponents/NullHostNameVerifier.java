/*
 * Accepts a host name exactly when the platform's default HttpsURLConnection verifier accepts it.
 * getHttpsConnection installs it on every HTTPS connection, so the host name checks stay the
 * default ones.
 */
package com.selvorix.devices.pax.yavinpayComponents;

import com.selvorix.base.common.psCommon;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class NullHostNameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        boolean allowHostName = HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        psCommon.INSTANCE.isExtendedLog();
        return allowHostName;
    }

}
