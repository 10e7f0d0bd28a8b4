package com.lanritec.sdk.api.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;

import com.lanritec.sdk.api.ConnectionResponse;
import com.lanritec.sdk.api.TlsSocketFactory;
import com.lanritec.sdk.utils.iM3Logger;
import com.lanritec.sdk.utils.iM3NetHelper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Static helper that sends HTTPS requests trusting the single certificate loaded from assets.
 */
public final class NetworkUtils {

    /**
     * setContext and setCertificateFile must be called before the first request, because the SSL
     * context is built lazily from them.
     */
    private static Context sContext;
    private static String sCertificateFile;

    private static SSLContext sSslContext;
    private static SSLSocketFactory sSslSocketFactory;

    /**
     * Logging is on by default; it gates only the URL and body-size logs, while the response code
     * is always logged.
     */
    private static boolean sIsLoggingEnabled = true;

    public enum HttpMethod {
        GET("GET"),
        POST("POST"),
        PUT("PUT"),
        DELETE("DELETE");
        private String mName;

        HttpMethod(String method) {
            mName = method;
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    /**
     * Helper class for the network utilities, this class is used to initialize the ssl context for
     * https requests
     */
    private NetworkUtils() {
        //No instance of this class is allowed
    }

    /**
     * Sets the context used to load the SSL certificate from assets
     *
     * @param context - Context object for initialize SSL certificates
     */
    public static void setContext(Context context) {
        sContext = context;
    }

    /**
     * This must be called to provide the certificate name. This name is required to retrieve the
     * certificates from assets
     *
     * @param file - String storing the name of the cert file
     */
    public static void setCertificateFile(String file) {
        sCertificateFile = file;
    }

    /**
     * Prepares the trust store for SSL connection
     */
    private static void initSslContext() {
        // Any failure is only logged, leaving the context and factory null; since the context
        // stays null, the next request tries again.
        try {
            KeyStore keyStore = getKeyStore(sCertificateFile);
            TrustManagerFactory trustManagerFactory = getTrustManagerFactory(keyStore);
            sSslContext = getSslContext(trustManagerFactory);
            // Below this API level, a TlsSocketFactory is built from the same trust managers
            // instead of the context's default factory.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                sSslSocketFactory = new TlsSocketFactory(trustManagerFactory);
            }
            else {
                sSslSocketFactory = sSslContext.getSocketFactory();
            }
        }
        catch (KeyStoreException e) {
            iM3Logger.d(e);
        }
        catch (IOException e) {
            iM3Logger.d(e);
        }
        catch (CertificateException e) {
            iM3Logger.d(e);
        }
        catch (NoSuchAlgorithmException e) {
            iM3Logger.d(e);
        }
        catch (KeyManagementException e) {
            iM3Logger.d(e);
        }
    }

    /**
     * @param certFile - The certificate file name
     * @return KeyStore object
     * @throws KeyStoreException - exception object
     * @throws IOException - exception object
     * @throws CertificateException - exception object
     * @throws NoSuchAlgorithmException - exception object
     */
    private static KeyStore getKeyStore(String certFile)
            throws KeyStoreException, IOException, CertificateException, NoSuchAlgorithmException {
        // Get a java certificate from the assets folder of the Android project
        AssetManager manager = sContext.getAssets();
        // The stream is never closed here.
        BufferedInputStream inputStream = new BufferedInputStream(manager.open(certFile));

        // Generate a java certificate from the certificate file
        Certificate certificate = CertificateFactory.getInstance("X.509").generateCertificate(inputStream);

        // Create the KeyStore using the Certificate
        KeyStore localTrustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty store that then holds only this one certificate.
        localTrustStore.load(null, null);
        // Only this certificate is trusted; servers whose chain does not lead to it are rejected.
        localTrustStore.setCertificateEntry("ca", certificate);

        return localTrustStore;
    }

    /**
     * @param keyStore - KeyStore object
     * @return return trust manager factory
     * @throws NoSuchAlgorithmException - exception object
     * @throws KeyStoreException - exception object
     */
    private static TrustManagerFactory getTrustManagerFactory(KeyStore keyStore)
            throws NoSuchAlgorithmException, KeyStoreException {
        // Use the KeyStore generated above to generate a SSL trust manager
        TrustManagerFactory trustManagerFactory = TrustManagerFactory
                .getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        return trustManagerFactory;
    }

    /**
     * 
     * @param trustManagerFactory - instance of type TrustManagerFactory
     * @return SSL context
     * @throws NoSuchAlgorithmException - exception object
     * @throws KeyManagementException - exception object
     */
    private static SSLContext getSslContext(TrustManagerFactory trustManagerFactory)
            throws NoSuchAlgorithmException, KeyManagementException {
        // Use the SSL trust manager generated above to generate a SSL context
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers and random source mean no client certificate and the default
        // randomness.
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
        return sslContext;
    }

    /**
     * Method to perform https request
     * 
     * @param url - string object containing the url
     * @param headers - instance of type Map
     * @param cookies - instance of type Map
     * @param reqBody - String object containing the request body
     * @param httpMethod - HTTP method of the request
     * @return instance of ConnectionResponse
     * @throws IOException - exception object
     */
    public static ConnectionResponse performSslRequest(String url, Map<String, String> headers,
            Map<String, String> cookies, String reqBody, HttpMethod httpMethod) throws IOException {
        // The check uses the context only, so building the factory happens once per successful
        // init.
        if (sSslContext == null) {
            initSslContext();
        }
        if (sIsLoggingEnabled) {
            iM3Logger.d("Request URL: " + url);
            // The body may carry credentials, so only its size is logged
            iM3Logger.d("Request Body length: " + (reqBody == null ? 0 : reqBody.length()));
        }
        URL urlObj = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
        setHeadersAndCookies(connection, headers, cookies);
        // Plain HTTP URLs skip the custom socket factory.
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(sSslSocketFactory);
        }
        connection.setRequestMethod(httpMethod.toString());
        // A body is sent only for POST and PUT.
        if ((httpMethod == HttpMethod.POST) || (httpMethod == HttpMethod.PUT)) {
            connection.setDoOutput(true);
            if (reqBody != null) {
                // Uses the platform default charset; the fixed length must match these bytes, not
                // the string length.
                byte[] bodyBytes = reqBody.getBytes();
                connection.setFixedLengthStreamingMode(bodyBytes.length);
                connection.getOutputStream().write(bodyBytes);
            }
        }
        return getConnectionResponse(connection);
    }

    private static ConnectionResponse getConnectionResponse(HttpURLConnection connection) throws IOException {
        int responseCode = connection.getResponseCode();
        iM3Logger.d("ResponseCode: " + responseCode);
        // Only 200 and 201 read the input stream; other codes read the error stream, which may be
        // null.
        if ((responseCode == HttpURLConnection.HTTP_OK) || (responseCode == HttpURLConnection.HTTP_CREATED)) {
            String responseBody = iM3NetHelper.convertInStreamToString(connection.getInputStream());
            if (sIsLoggingEnabled) {
                // The body may carry session tokens, so only its size is logged
                iM3Logger.d("Response Body length: " + (responseBody == null ? 0 : responseBody.length()));
            }
            return new ConnectionResponse(responseCode, responseBody);
        }
        else {
            String errorMsg = iM3NetHelper.convertInStreamToString(connection.getErrorStream());
            if (sIsLoggingEnabled) {
                iM3Logger.d("Error Message: " + errorMsg);
            }
            // Error responses are returned, not thrown, so callers must check the code.
            return new ConnectionResponse(responseCode, errorMsg);
        }
    }

    /**
     * Private method to add headers and set cookies
     *
     * @param urlConnection Interface where the headers are added and cookies are set
     * @param headers - instance of type Map
     * @param cookiesMap - instance of type Map
     */
    private static void setHeadersAndCookies(URLConnection urlConnection, Map<String, String> headers,
            Map<String, String> cookiesMap) {
        // Add headers to connection
        if (headers != null) {
            for (String key : headers.keySet()) {
                // addRequestProperty appends, so a header repeated by default stays alongside
                // these values.
                urlConnection.addRequestProperty(key, headers.get(key));
            }
        }

        // Add cookies to connection
        if (cookiesMap != null) {
            StringBuilder cookies = new StringBuilder();
            for (String key : cookiesMap.keySet()) {
                // Builds "a=1;b=2;" with a trailing semicolon and no spaces.
                cookies.append(key + "=" + cookiesMap.get(key) + ";");
            }
            // Replaces any existing Cookie header.
            urlConnection.setRequestProperty("Cookie", cookies.toString());
        }
    }

    public static boolean isLoggingEnabled() {
        return sIsLoggingEnabled;
    }

    public static void setIsLoggingEnabled(boolean enabled) {
        sIsLoggingEnabled = enabled;
    }
}
