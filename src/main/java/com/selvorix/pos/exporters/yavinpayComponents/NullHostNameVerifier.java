/*
 * Checks HTTPS host names by handing each check to the platform's default verifier, after reading
 * the shared extended-log flag.
 */
package com.selvorix.pos.exporters.yavinpayComponents;

import com.selvorix.base.common.psCommon;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class NullHostNameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        psCommon.INSTANCE.isExtendedLog();
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

}
