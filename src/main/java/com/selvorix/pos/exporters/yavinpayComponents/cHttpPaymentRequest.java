package com.selvorix.pos.exporters.yavinpayComponents;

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

    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";
    /**
     * Charset used to encode request bodies; it is a mutable static shared by every instance.
     */
    public static String CHARTER_ENCODING = "utf-8";
    public static final String EMPTY_TOKEN = null;
    public static final String EMPTY_BODY = "";

    /**
     * Timeouts are in milliseconds and feed the three-argument doRequest; as non-final statics,
     * changing them affects every later call.
     */
    public static int READ_TIMEOUT = 180000; // 3 minutes
    public static int CONNECT_TIMEOUT = 60000; // 1 minute

    public cHttpPaymentRequest() {
    }

    /**
     * Opens the certificate asset from the given context; an IOException is swallowed and null is
     * returned, so callers get null when the asset cannot be opened.
     */
    public static InputStream FillCertificate(Context mContext) {
        InputStream caInput = null;

        try {
            caInput = mContext.getAssets().open("tpv-certificate.cer");
        } catch (IOException e) {
        }

        return caInput;
    }

    /**
     * Builds an HTTPS connection whose TLS context trusts only the bundled certificate: the asset
     * is parsed as X.509, put alone in a fresh key store and passed to a trust manager factory.
     * Any exception in these steps is printed and null is returned instead of a connection.
     */
    public static HttpsURLConnection getHttpsConnection(final URL url) {
        try {
            // Load the CA certificate bundled in the assets
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Context mContext = psCommon.INSTANCE.getContextMain();

            InputStream caInput = FillCertificate(mContext);
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
                if (psCommon.INSTANCE.isExtendedLog())
                    System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                // Closed in finally so the asset stream is released even when parsing throws.
                caInput.close();
            }


            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null arguments creates an empty key store, so the single entry added
            // next is the only trusted certificate.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers means no client certificate is offered; a null random lets the
            // provider pick its own source.
            context.init(null, tmf.getTrustManagers(), null);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            // Host names are checked by NullHostNameVerifier, which defers to the platform default
            // verifier.
            urlConnection.setHostnameVerifier(new NullHostNameVerifier());


            // The socket factory has to be set before the connection actually connects, which
            // happens later in doRequest when it writes or reads.
            urlConnection.setSSLSocketFactory(context.getSocketFactory());
            return urlConnection;
        } catch (final Exception e1) {
            e1.printStackTrace();
            return null;
        }
    }

    /**
     * Exact, case-sensitive match, so "post" or null is rejected.
     */
    public final boolean isValidMethod(final String method) {
        return GET.equals(method) || POST.equals(method) || PUT.equals(method) || DELETE.equals(method);
    }

    /**
     * Uses whatever CONNECT_TIMEOUT and READ_TIMEOUT hold at call time.
     */
    public cHttpPaymentResponse doRequest(final String url, final String method, final String body) {
        return doRequest(url, method, body, CONNECT_TIMEOUT, READ_TIMEOUT);
    }

    public cHttpPaymentResponse doRequest(final String url, final String method, final String body, int connectionTimeout, int readTimeout) {
        // Starts as 500, so a rejected URL or method, or an exception before a status is read,
        // returns this code.
        cHttpPaymentResponse response = new cHttpPaymentResponse(HttpsURLConnection.HTTP_INTERNAL_ERROR);

        // When this check fails no connection is made and the 500 response comes back with no body
        // set.
        if (URLUtil.isValidUrl(url) && isValidMethod(method)) {
            try {
                boolean isHttpsProtocol = url.contains("https://");

                if (isHttpsProtocol) {
                    URL httpsUrl = new URL(url);
                    HttpsURLConnection connection = getHttpsConnection(httpsUrl);

                    // If getHttpsConnection returned null, this call throws and the last catch
                    // turns the exception text into the response body.
                    connection.setRequestMethod(method);
                    // The HTTPS branch sends text/plain plus the X-SOURCE header; the HTTP branch
                    // below sends application/json without that header.
                    connection.setRequestProperty("Content-Type", "text/plain");
                    connection.setRequestProperty("X-SOURCE", "COMERCIA");
                    connection.setReadTimeout(readTimeout);
                    connection.setConnectTimeout(connectionTimeout);

                    // Only POST and PUT write a body; GET and DELETE ignore the body argument.
                    if (method.equals(POST) || method.equals(PUT)) {
                        connection.setDoOutput(true);

                        OutputStream os = new BufferedOutputStream(connection.getOutputStream());
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, CHARTER_ENCODING));
                        writer.write(body);
                        writer.flush();
                        writer.close();
                        os.close();
                    }

                    // getResponseCode sends the request if it has not gone yet and waits up to the
                    // configured timeouts.
                    int responseCode = connection.getResponseCode();
                    response.setCode(responseCode);

                    // The code is stored first so isValid can choose between the normal stream and
                    // the error stream.
                    InputStream is = (response.isValid()) ? connection.getInputStream() : connection.getErrorStream();

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(is));
                    String inputLine;
                    StringBuffer httpResponse = new StringBuffer();

                    // readLine strips line endings, so a body "a\nb" is stored as "ab".
                    while ((inputLine = in.readLine()) != null) {
                        httpResponse.append(inputLine);
                    }
                    if (psCommon.INSTANCE.isExtendedLog())
                        httpResponse.toString();

                    response.setResponse(httpResponse.toString());

                    return response;
                } else {
                    // Mirrors the HTTPS branch but uses the default connection with no custom
                    // trust settings.
                    URL httpUrl = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) httpUrl.openConnection();

                    connection.setRequestMethod(method);
                    connection.setRequestProperty("Content-Type", "application/json");

                    connection.setReadTimeout(readTimeout);
                    connection.setConnectTimeout(connectionTimeout);

                    if (method.equals(POST) || method.equals(PUT)) {
                        connection.setDoOutput(true);

                        OutputStream os = new BufferedOutputStream(connection.getOutputStream());
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, CHARTER_ENCODING));
                        writer.write(body);
                        writer.flush();
                        writer.close();
                        os.close();
                    }

                    int responseCode = connection.getResponseCode();
                    response.setCode(responseCode);

                    InputStream is = (response.isValid()) ? connection.getInputStream() : connection.getErrorStream();

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(is));
                    String inputLine;
                    StringBuffer httpResponse = new StringBuffer();

                    while ((inputLine = in.readLine()) != null) {
                        httpResponse.append(inputLine);
                    }
                    if (psCommon.INSTANCE.isExtendedLog())
                        httpResponse.toString();

                    response.setResponse(httpResponse.toString());

                    return response;
                }
            } catch (final UnsupportedEncodingException e) {
                response.setResponse(e.toString());
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, e.toString());
            } catch (final MalformedURLException e) {
                response.setResponse(e.toString());
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, e.toString());
            } catch (final IOException e) {
                response.setResponse(e.toString());
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, e.toString());
            } catch (final Exception e) {
                response.setResponse(e.toString());
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, e.toString());
            }
        }

        // Reached only when the URL or method check fails or an exception was caught.
        return response;
    }
}
