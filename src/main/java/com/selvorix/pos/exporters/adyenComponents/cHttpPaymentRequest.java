package com.selvorix.pos.exporters.adyenComponents;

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

    /**
     * Used only to encode the outgoing body; the reply is decoded with the platform default
     * charset by the InputStreamReader below.
     */
    public static String CHARTER_ENCODING = "utf-8";
    /**
     * Milliseconds, so this is a 60-second connect timeout and READ_TIMEOUT a 150-second read
     * timeout; both are public and not final, so any code can change the defaults used by the
     * four-argument doRequest.
     */
    public static int CONNECT_TIMEOUT = 60000;
    public static int READ_TIMEOUT = 150000;

    public final String tag;

    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";

    public static final String EMPTY_BODY = "";
    public final static  String EMPTY_TOKEN = null;

    /**
     * Opens the certificate asset from the given context; a missing or unreadable asset returns
     * null instead of throwing, and the caller owns and closes the stream.
     */
    public static InputStream FillCertificate(Context context)
    {
        InputStream caInput = null;
        try {
            caInput = context.getAssets().open("tpv-certificate.cer");
        } catch (IOException e) {
            caInput=null;
        }
        return caInput;
    }

    /**
     * Builds an HTTPS connection whose trust store holds just the one asset certificate, so the
     * server chain must lead to it; any failure along the way is printed and turns into a null
     * return.
     */
    public static HttpsURLConnection getHttpsConnection(URL url) {
        HttpsURLConnection httpsURLConnection=null;
        try {
            // Load CAs from an InputStream
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = FillCertificate(psCommon.INSTANCE.getContextMain());
            Certificate ca = null;
            try {
                ca = cf.generateCertificate(caInput);

                if (psCommon.INSTANCE.isExtendedLog()) {

                    System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
                }
            } finally {
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with nulls initialises an empty key store; without this call
            // setCertificateEntry throws because the store is not initialised.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            // No key managers are passed, so no client certificate is offered; the null random
            // source lets the provider use its default.
            context.init(null, tmf.getTrustManagers(), null);

            httpsURLConnection =  (HttpsURLConnection)url.openConnection();
            httpsURLConnection.setSSLSocketFactory(context.getSocketFactory());


            // Hostname checks go through NullHostNameVerifier, which defers to the default
            // verifier.
            httpsURLConnection.setHostnameVerifier(new NullHostNameVerifier());

        } catch (Exception e) {
         e.printStackTrace();
         return null;
        }

        return httpsURLConnection;
    }

    /**
     * Constructor.
     */
    public cHttpPaymentRequest() {
        // Used as the Log tag, which here is "cHttpPaymentRequest".
        tag = cHttpPaymentRequest.class.getSimpleName();
    }

    /**
     * Matching is exact and case-sensitive, so "post" or "PATCH" returns false and makes doRequest
     * skip the call.
     */
    public final boolean isSupportedMethod(String method) {
        return GET.equals(method) || POST.equals(method) || PUT.equals(method) || DELETE.equals(method);
    }
    public cHttpPaymentResponse doRequest(String url, String method, String body,String apiKey) {
        return doRequest(url, method, body, CONNECT_TIMEOUT, READ_TIMEOUT, apiKey);
    }

    public cHttpPaymentResponse doRequest(String url, String method, String body, int connectTimeout, int readTimeout, String apiKey) {
        String response = "";

        String message;
        String fullLineResponse;
        String endResult;

        // Starts at 500 so any path that stops before a status is read, including an invalid URL
        // or method, reports 500; an exception after setCode keeps the real server status.
        cHttpPaymentResponse result = new cHttpPaymentResponse(HttpURLConnection.HTTP_INTERNAL_ERROR);

        if (URLUtil.isValidUrl(url) && isSupportedMethod(method)) {
            try {
                if (!url.contains("https://")) {

                    URL u = new URL(url);
                    // This branch sends no x-API-key header; only the HTTPS branch adds it.
                    HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                    conn.setRequestMethod(method);
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setReadTimeout(readTimeout);
                    conn.setConnectTimeout(connectTimeout);
                    if (method.equals(POST) || method.equals(PUT)) {
                        // Output must be enabled before getOutputStream; only POST and PUT carry
                        // the body, while GET and DELETE send none.
                        conn.setDoOutput(true);
                        OutputStream os = new BufferedOutputStream(conn.getOutputStream());
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, CHARTER_ENCODING));
                        writer.write(body);
                        writer.flush();
                        writer.close();
                        os.close();
                    }
                    // Asking for the status sends the request if it has not gone yet and blocks up
                    // to the read timeout.
                    int status = conn.getResponseCode();
                    result.setCode(status);
                    InputStream inputStream;
                    // Statuses 200, 201 and 202 read the normal stream; any other, such as 204 or
                    // 404, reads the error stream.
                    if (result.isValid())
                        inputStream = conn.getInputStream();
                    else
                        inputStream = conn.getErrorStream();
                    BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                    // readLine strips line breaks, so a reply of the three lines "{", "\"ok\":1"
                    // and "}" is stored as {"ok":1}.
                    while ((fullLineResponse = in.readLine()) != null) {
                        response += fullLineResponse;

                    }
                    if (psCommon.INSTANCE.isExtendedLog()) {
                        message = response.toString();
                    }

                    result.setResponse(response);

                    return result;

                } else {
                    // The connection arrives with the single-certificate trust store and the
                    // hostname verifier already set.
                    HttpsURLConnection connection = getHttpsConnection(new URL(url));

                    connection.setRequestMethod(method);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("x-API-key", apiKey);
                    connection.setReadTimeout(readTimeout);
                    connection.setConnectTimeout(connectTimeout);
                    if (method.equals(POST) || method.equals(PUT)) {
                        connection.setDoOutput(true);
                        OutputStream os = new BufferedOutputStream(connection.getOutputStream());
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, CHARTER_ENCODING));
                        writer.write(body);
                        writer.flush();
                        writer.close();
                        os.close();
                    }
                    // Same order as the plain branch: body written first, then the status read,
                    // then the matching stream.
                    int status = connection.getResponseCode();
                    result.setCode(status);
                    InputStream inputStream;
                    if (result.isValid())
                        inputStream = connection.getInputStream();
                    else
                        inputStream = connection.getErrorStream();

                    BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                    while ((fullLineResponse = in.readLine()) != null) {
                        response += fullLineResponse;

                    }
                    if (psCommon.INSTANCE.isExtendedLog()) {
                        message = response.toString();
                    }
                    result.setResponse(response);
                    return result;

                } //else
            } catch (UnsupportedEncodingException ex) {
                endResult = ex.toString();
                result.setResponse(endResult);
                if (psCommon.INSTANCE.isExtendedLog()) {
                    Log.e(tag, ex.toString());
                }
            } catch (MalformedURLException ex) {
                endResult = ex.toString();
                result.setResponse(endResult);
                if (psCommon.INSTANCE.isExtendedLog()) {
                    Log.e(tag, ex.toString());
                }
            } catch (IOException ex) {
                // Only I/O failures get the "CHECK_STATUS" prefix, so a read timeout yields that
                // prefix followed by the exception text.
                endResult = "CHECK_STATUS" + ex.toString();
                result.setResponse(endResult);
                if (psCommon.INSTANCE.isExtendedLog()) {
                    Log.e(tag, ex.toString());
                }
            } catch (Exception ex) {
                // Any other exception, such as a runtime error, is swallowed as well, so doRequest
                // never throws and the message becomes the response text.
                endResult = ex.toString();
                result.setResponse(endResult);
                if (psCommon.INSTANCE.isExtendedLog()) {
                    Log.e(tag, ex.toString());
                }
            }
        } else {
            return result;
        }

        // Reached only after a caught exception, since both successful branches return earlier.
        return result;
    }


}
