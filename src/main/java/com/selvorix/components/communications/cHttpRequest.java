/*
 * Sends one HTTP or HTTPS request with an optional bearer token and extra headers, and wraps the
 * status code and body text in a cHttpResponse. doRequest checks the URL and method first. For
 * HTTPS paths it gets a connection from createSslConnection, which builds a trust store from the
 * single certificate that GetCertificate loads once and caches. Both branches set headers and
 * timeouts, write the body for POST and PUT, read the status, and then read the success or error
 * stream into one string. Caught I/O and URL failures are logged rather than thrown, leaving the
 * code held at that moment in the result.
 */
package com.selvorix.components.communications;

import android.content.Context;
import android.util.Log;
import android.webkit.URLUtil;

import com.selvorix.components.core.CommonVariables;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class cHttpRequest {

    public final String tag = "HttpRequest";

    /**
     * Default timeouts in milliseconds, used by the overloads that take no timeout arguments; they
     * are mutable statics, so a change affects every later request from any instance.
     */
    public static int CONNECT_TIMEOUT = 15000;

    public static int READ_TIMEOUT = 10000;

    /**
     * Because this is null, the token check in doRequest reduces to a null test: any non-null
     * token is sent as a bearer header.
     */
    public static final String EMPTY_TOKEN = null;

    public static final String EMPTY_BODY = "";

    public static final String GET = "GET";

    public static final String POST = "POST";

    public static final String PUT = "PUT";

    public static final String DELETE = "DELETE";

    public static String CHARTER_ENCODING = "utf-8";

    /**
     * Shared monitor around the lazy load of caCertificate, so concurrent first calls parse the
     * asset only once.
     */
    public static Object lock = new Object();

    /**
     * Process-wide cache of the CA certificate; it stays null until an asset load succeeds.
     */
    public static Certificate caCertificate = null;

    public Certificate GetCertificate(Context context) {

        synchronized (cHttpRequest.lock) {

            // After one successful load, every caller gets the same Certificate object without
            // opening the assets again.
            if (cHttpRequest.caCertificate != null) {
                return cHttpRequest.caCertificate;
            }

            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");

                InputStream caInput = null;

                try {
                    // A missing or unreadable asset is swallowed here, so caInput stays null, the
                    // method returns null, and the next call tries again.
                    caInput = context.getAssets().open("sectigorsaaddtrustca.crt");
                } catch (IOException ex) { }

                if (caInput!=null) {
                    cHttpRequest.caCertificate = cf.generateCertificate(caInput);
                    if (CommonVariables.INSTANCE.isExtendedLog()) System.out.println("ca=" + ((X509Certificate) cHttpRequest.caCertificate).getSubjectDN());

                    caInput.close();
                }

            } catch (Exception e) {
                if (CommonVariables.INSTANCE.isExtendedLog()) e.printStackTrace();
            }

            return cHttpRequest.caCertificate;
        }
    }

    // Opens an HTTPS connection that trusts only the bundled CA certificate.
    public final HttpsURLConnection createSslConnection(URL url) {
        try {

            // The context comes from the CommonVariables singleton rather than from the caller.
            Certificate caCert = GetCertificate(CommonVariables.INSTANCE.getMainContext());

            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream and password initialises an empty in-memory store instead
            // of reading one.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", caCert);

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);

            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setSSLSocketFactory(context.getSocketFactory());

            return urlConnection;

        } catch (Exception e) {
            if (CommonVariables.INSTANCE.isExtendedLog()) {
                e.printStackTrace();
            }
            // Any failure while building the trust chain or opening the connection yields null,
            // which doRequest turns into the preset 500 response.
            return null;
        }
    }

    /**
     * Comparison is case-sensitive, so "get" is rejected, and null is rejected as well.
     */
    public final boolean isValidMethod(String method) {
        return (GET.equals(method) || POST.equals(method) || PUT.equals(method) || DELETE.equals(method));
    }

    /**
     * Convenience overloads supply no extra headers, the static default timeouts, or both, and all
     * of them delegate to the seven-argument form.
     */
    public cHttpResponse doRequest(String path, String method, String body, String token) {
        return doRequest(path, method, body, token, null, CONNECT_TIMEOUT, READ_TIMEOUT);
    }

    public cHttpResponse doRequest(String path, String method, String body, String token, Map<String, String> headers) {
        return doRequest(path, method, body, token, headers, CONNECT_TIMEOUT, READ_TIMEOUT);
    }

    public cHttpResponse doRequest(String path, String method, String body, String token, int connect_timeout, int read_timeout) {
        return doRequest(path, method, body, token, null, connect_timeout, read_timeout);
    }

    public cHttpResponse doRequest(String path, String method, String body, String token, Map<String, String> headers, int connect_timeout, int read_timeout) {

        // Preset to 500 so early returns yield a non-valid code; an exception after the status is
        // read leaves that status in place instead.
        cHttpResponse response = new cHttpResponse(HttpURLConnection.HTTP_INTERNAL_ERROR);

        InputStream is;

        // An invalid URL or method returns the 500 response without opening any connection.
        if ( URLUtil.isValidUrl(path) == false ) {
            return response;
        }

        if ( isValidMethod(method) == false ) {
            return response;
        }

        try {

            HttpURLConnection conn;
            URL url = new URL(path);

            if (path.contains("https://")) {

                HttpsURLConnection ssl_conn= this.createSslConnection(url);

                if (ssl_conn == null) {
                    return response;
                }

                ssl_conn.setRequestMethod(method);
                ssl_conn.setRequestProperty("Content-Type","application/json");

                if (token != null && !token.equals(EMPTY_TOKEN)) {
                    ssl_conn.setRequestProperty("Authorization", "Bearer " + token);
                }

                // Caller headers are applied after Content-Type and Authorization, so they replace
                // those values, except that POST and PUT reset Content-Type below.
                if (headers != null) {
                    for (String header : headers.keySet()) {
                        ssl_conn.setRequestProperty(header,headers.get(header));
                    }
                }

                ssl_conn.setReadTimeout(read_timeout);
                ssl_conn.setConnectTimeout(connect_timeout);

                if ( method.equals(POST) || method.equals(PUT) ) {
                    // setRequestProperty replaces the JSON value set earlier, so POST and PUT are
                    // always sent as form-urlencoded, whatever the caller's headers said.
                    ssl_conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                    ssl_conn.setDoOutput(true);
                    ssl_conn.setDoInput(true);

                    DataOutputStream os = new DataOutputStream(ssl_conn.getOutputStream());
                    // getBytes uses the platform default charset; getOutputStream connects, so
                    // every request property has to be set before this point.
                    os.write(body.getBytes());

                    os.flush();
                    os.close();
                }

                // getResponseCode completes the exchange; for GET and DELETE this is where the
                // connection is first made.
                int code = ssl_conn.getResponseCode();
                response.setCode(code);

                BufferedReader reader;

                // Any code that isValid rejects, such as 204 or 404, is read from the error
                // stream, which can be null.
                if (response.isValid()) {
                    is = ssl_conn.getInputStream();
                } else {
                    is = ssl_conn.getErrorStream();
                }

                // With no body stream, the status code stays set and the response text stays
                // empty.
                if (is == null) {
                    return response;
                }

                reader = new BufferedReader(new InputStreamReader(is));

                String result = "";
                String line = "";

                // readLine drops line terminators, so a body "a\nb" is stored as "ab"; the reader
                // decodes with the platform default charset.
                while ((line = reader.readLine()) != null){
                    result = result + line;
                }

                response.setResponse(result);

            } else {

                // The plain HTTP branch repeats the HTTPS steps on a default connection with no
                // TLS setup.
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod(method);
                conn.setRequestProperty("Content-Type","application/json");

                if (token != null && !token.equals(EMPTY_TOKEN)) {
                    conn.setRequestProperty("Authorization", "Bearer " + token);
                }

                if (headers != null) {
                    for (String header : headers.keySet()) {
                        conn.setRequestProperty(header,headers.get(header));
                    }
                }

                conn.setReadTimeout(read_timeout);
                conn.setConnectTimeout(connect_timeout);

                if ( method.equals(POST) || method.equals(PUT) ) {
                    conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                    conn.setDoOutput(true);
                    conn.setDoInput(true);

                    DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                    os.write(body.getBytes());

                    os.flush();
                    os.close();
                }

                int code = conn.getResponseCode();
                response.setCode(code);

                BufferedReader reader;

                if (response.isValid()) {
                    is = conn.getInputStream();
                } else {
                    is = conn.getErrorStream();
                }

                if (is == null) {
                    return response;
                }

                reader = new BufferedReader(new InputStreamReader(is));

                String result = "";
                String line = "";

                while ((line = reader.readLine()) != null){
                    result = result + line;
                }

                response.setResponse(result);
            }
        } catch (UnsupportedEncodingException ex) {
            // Caught exceptions are logged only when extended logging is on; the caller still
            // receives the response object.
            if (CommonVariables.INSTANCE.isExtendedLog()) Log.e(tag,ex.toString());
        } catch (MalformedURLException mal_ex) {
            if (CommonVariables.INSTANCE.isExtendedLog()) Log.e(tag, mal_ex.toString());
        } catch (IOException io_ex) {
            if (CommonVariables.INSTANCE.isExtendedLog()) Log.e(tag, io_ex.toString());
        }

        return response;
    }

}
