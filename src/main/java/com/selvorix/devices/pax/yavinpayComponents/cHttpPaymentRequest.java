/*
 * Performs one blocking HTTP or HTTPS request and returns its status code and body text as a
 * cHttpPaymentResponse. doRequest checks the URL and method, then branches on the URL text. HTTPS
 * connections come from getHttpsConnection, which builds a TLS context that trusts only a
 * certificate bundled as an app asset, while plain HTTP uses a default connection. Both branches
 * set the method, headers and timeouts, write the body for POST and PUT, and read the status and
 * then the body. Every failure becomes a response instead of an exception, so callers always get a
 * non-null result.
 */
package com.selvorix.devices.pax.yavinpayComponents;

import android.content.Context;
import android.util.Log;
import android.webkit.URLUtil;

import com.selvorix.base.common.psCommon;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class cHttpPaymentRequest {

    public final String TAG = "cHttpPaymentRequest";

    /**
     * Values are in milliseconds: 60,000 (1 min) to connect and 180,000 (3 min) to read. They are
     * non-final, so assigning them changes the defaults of every later three-argument doRequest.
     */
    public static int CONNECT_TIMEOUT = 60 * 1000;
    public static int READ_TIMEOUT = 60 * 3 * 1000;

    /**
     * Used only to encode the request body. The response is read with the platform's default
     * charset.
     */
    public static String CHARTER_ENCODING = "utf-8";
    public static final String POST = "POST";
    public static final String GET = "GET";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";
    public static final String EMPTY_BODY = "";
    public static final String EMPTY_TOKEN = null;


    /**
     * The match is exact and case-sensitive, so "post" is rejected and doRequest returns 500
     * without connecting.
     */
    public final boolean isSupportedMethod(String method) {
        return GET.equals(method) || POST.equals(method) || PUT.equals(method) || DELETE.equals(method);
    }

    public cHttpPaymentResponse doRequest(String urlName, String methodType, String postMsg) {
        return doRequest(urlName, methodType, postMsg, CONNECT_TIMEOUT, READ_TIMEOUT);
    }

    /**
     * Returns an open stream that the caller must close. If the asset cannot be opened it returns
     * null.
     */
    public static InputStream FillCertificate(Context context) {
        InputStream caCert = null;
        try {
            caCert = context.getAssets().open("tpv-certificate.cer");
            return caCert;
        } catch (IOException e) {}
        return null;
    }

    /**
     * Builds a keystore that holds only the bundled certificate, so the connection accepts only
     * servers whose chain leads to it. Any exception is printed and yields null, including a
     * missing asset, where closing the null stream throws.
     */
    public static HttpsURLConnection getHttpsConnection(URL url) {
        HttpsURLConnection httpsUrlConnection = null;
        try {

            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            psCommon macro = psCommon.INSTANCE;
            InputStream caInput = FillCertificate(macro.getContextMain());
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
                if (macro.isExtendedLog())
                    System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with nulls sets up an empty keystore, and that must happen before
            // setCertificateEntry, which otherwise throws.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is sent, and a null random source
            // selects the default one.
            context.init(null, tmf.getTrustManagers(), null);

            httpsUrlConnection = (HttpsURLConnection) url.openConnection();
            httpsUrlConnection.setHostnameVerifier(new NullHostNameVerifier() );
            httpsUrlConnection.setSSLSocketFactory(context.getSocketFactory());

        } catch (Exception ex) {
            ex.printStackTrace();
            httpsUrlConnection = null;
        }
        return httpsUrlConnection;
    }

    public cHttpPaymentResponse doRequest(String urlName, String methodType, String postMsg, int connectTimeout, int readTimeout) {

        // Starts as 500 with an empty body, so an invalid URL, an unsupported method or any
        // exception before the status is read all report 500. They can be told apart from a real
        // server 500 only by the body text.
        cHttpPaymentResponse response = new cHttpPaymentResponse(HttpURLConnection.HTTP_INTERNAL_ERROR);

        if (!URLUtil.isValidUrl(urlName)) {
            return response;
        }

        if (!isSupportedMethod(methodType)) {
            return response;
        }

        try {

            InputStream inStream = null;
            BufferedReader sInstream = null;
            String line = "";
            String result = "";


            URL url = null;
            HttpURLConnection conn = null;
            HttpsURLConnection httpsConn = null;


            if (urlName.contains("https://")) {

                URL location = new URL( urlName);
                httpsConn = getHttpsConnection(location);

                httpsConn.setRequestMethod(methodType);
                // This branch sends text/plain with an X-SOURCE header, while the plain branch
                // sends application/json and no extra header.
                httpsConn.setRequestProperty("Content-Type", "text/plain");
                httpsConn.setRequestProperty("X-SOURCE", "COMERCIA");
                httpsConn.setReadTimeout(readTimeout);
                httpsConn.setConnectTimeout(connectTimeout);

                // Only POST and PUT send postMsg. setDoOutput has to come before getOutputStream,
                // and GET and DELETE ignore the body.
                if (methodType.equals(POST) || methodType.equals(PUT)) {
                    httpsConn.setDoOutput(true);
                    OutputStream os = new BufferedOutputStream(httpsConn.getOutputStream());
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, CHARTER_ENCODING));
                    writer.write(postMsg);
                    writer.flush();
                    writer.close();
                    os.close();
                }

                // Reading the status sends the request and waits for the reply, up to the read
                // timeout.
                response.setCode(httpsConn.getResponseCode());

                // Codes 200, 201 and 202 read the normal stream and any other code reads the error
                // stream. If that stream is null, the reader throws, the code is kept and the body
                // becomes the exception text.
                if (response.isValid()) {
                    inStream = httpsConn.getInputStream();
                } else {
                    inStream = httpsConn.getErrorStream();
                }

                sInstream = new BufferedReader(new InputStreamReader(inStream));

                // readLine drops line breaks, so a reply of "a\nb" is stored as "ab".
                while ((line = sInstream.readLine()) != null) {
                    result += line;
                }

                response.setResponse(result);

                return response;
            } else { //Cannot be used for a secure web connection. To do that, use HttpsURLConnection.
                url = new URL(urlName);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod(methodType);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setReadTimeout(readTimeout);
                conn.setConnectTimeout(connectTimeout);

                if (methodType.equals(POST) || methodType.equals(PUT)) {
                    conn.setDoOutput(true);
                    OutputStream os = new BufferedOutputStream(conn.getOutputStream());
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, CHARTER_ENCODING));
                    writer.write(postMsg);
                    writer.flush();
                    writer.close();
                    os.close();
                }

                response.setCode(conn.getResponseCode());

                if (response.isValid()) {
                    inStream = conn.getInputStream();
                } else {
                    inStream = conn.getErrorStream();
                }

                sInstream = new BufferedReader(new InputStreamReader(inStream));

                while ((line = sInstream.readLine()) != null) {
                    result += line;
                }

                response.setResponse(result);

                return response;
            }
        } catch (UnsupportedEncodingException e1) {

            response.setResponse(e1.toString());
            if(psCommon.INSTANCE.isExtendedLog())
             Log.e(TAG, e1.toString());

            return response;
        } catch (MalformedURLException e) {

            response.setResponse(e.toString());
            if(psCommon.INSTANCE.isExtendedLog())
              Log.e(TAG, e.toString());

            return response;
        } catch (IOException e) {

            response.setResponse(e.toString());
            if(psCommon.INSTANCE.isExtendedLog())
              Log.e(TAG, e.toString());

            return response;
        } catch (Exception e) {

            response.setResponse(e.toString());
            if(psCommon.INSTANCE.isExtendedLog())
                Log.e(TAG, e.toString());

            return response;
        }
    }

}
