/*
 * Sends text/plain HTTP or HTTPS requests and wraps the status code and body in a
 * cHttpPaymentResponse. doRequest checks the URL and method, then picks a branch by scheme: HTTPS
 * connections come from getHttpsConnection, which trusts only a certificate loaded from the app
 * assets through FillCertificate, and plain HTTP uses a bare HttpURLConnection. Both branches set
 * the same headers and timeouts, write the body for POST and PUT, then read the whole reply. The
 * assets are reached through the application context held by the shared psCommon instance.
 */
package com.selvorix.pos.exporters.selnedexComponents;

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

    public final String className = "cHttpPaymentRequest";

    /**
     * Charset used to encode request bodies; response bodies are decoded with the platform default
     * charset instead.
     */
    public static String CHARTER_ENCODING = "utf-8";
    /**
     * Default timeouts in milliseconds: 60000 is 60 s to connect, and 180000 is 180 s to wait on a
     * read.
     */
    public static int CONNECT_TIMEOUT = 60000;
    public static int READ_TIMEOUT = 180000;
    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";
    public static final String EMPTY_BODY = "";
    public static final String EMPTY_TOKEN = null;

    /**
     * Opens the bundled certificate from the assets of the given context, or returns null when the
     * asset cannot be opened.
     */
    public static InputStream FillCertificate(Context cnt) {
        try {
            return cnt.getAssets().open("tpv-certificate.cer");
        }catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns an unconnected HTTPS connection whose TLS trust rests only on the bundled
     * certificate. Any failure, including a missing asset, prints a stack trace and returns null.
     */
    public static HttpsURLConnection getHttpsConnection(URL urlS) {
        HttpsURLConnection urlConnection = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            psCommon common = psCommon.INSTANCE;
            InputStream caInput = FillCertificate(common.getContextMain());
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
                if (common.isExtendedLog()) System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                caInput.close();
            }
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // A KeyStore must be loaded before entries can be set; loading with null creates an
            // empty store.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            // The trust managers accept only chains that end in the single certificate stored
            // above.
            tmf.init(keyStore);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);

            urlConnection = (HttpsURLConnection) urlS.openConnection();
            // Hostnames are still checked by the default verifier, which NullHostNameVerifier
            // calls.
            urlConnection.setHostnameVerifier(new NullHostNameVerifier());
            urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
            return urlConnection;
        } catch (Exception a) {
            a.printStackTrace();
        }
        return null;
    }

    /**
     * Matches exact upper-case names only, so "get" or null is rejected.
     */
    public final boolean isSupportedMethod(String medhod_) {
        return GET.equals(medhod_)
                || POST.equals(medhod_)
                || PUT.equals(medhod_)
                || DELETE.equals(medhod_);
    }

    /**
     * Uses the class-wide default timeouts.
     */
    public cHttpPaymentResponse doRequest(String url_, String method_, String body_) {
        return this.doRequest(url_, method_, body_, cHttpPaymentRequest.CONNECT_TIMEOUT, cHttpPaymentRequest.READ_TIMEOUT );
    }

    public cHttpPaymentResponse doRequest(String url_, String method_, String body_, int connTimeout, int readTimeout) {
        // Starts as 500. If the URL is invalid or the method unsupported, this result comes back
        // unchanged with no response text.
        cHttpPaymentResponse result = new cHttpPaymentResponse(HttpURLConnection.HTTP_INTERNAL_ERROR);
        try {

            psCommon common = psCommon.INSTANCE;

            if (URLUtil.isValidUrl(url_) && isSupportedMethod(method_)) {
                HttpsURLConnection con;
                HttpURLConnection httpCon;

                if (url_.contains("https://")) {
                    // If getHttpsConnection returned null, the next call throws a
                    // NullPointerException, which the generic catch turns into a 500 result
                    // carrying the exception text.
                    con = getHttpsConnection(new URL(url_));
                    con.setRequestMethod(method_);
                    con.setRequestProperty("Content-Type", "text/plain");
                    con.setRequestProperty("X-SOURCE", "COMERCIA");
                    con.setReadTimeout(readTimeout);
                    con.setConnectTimeout(connTimeout);

                    // Only POST and PUT send a body. setDoOutput must be set before
                    // getOutputStream is called, and a null body_ throws and ends in the generic
                    // catch.
                    if (method_.equals(POST) || method_.equals(PUT)) {
                        con.setDoOutput(true);

                        OutputStream os = new BufferedOutputStream(con.getOutputStream());
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, CHARTER_ENCODING));
                        writer.write(body_);
                        writer.flush();
                        writer.close();
                        os.close();
                    }

                    result.setCode(con.getResponseCode());
                    // The code just stored decides whether the body comes from the normal stream
                    // or the error stream. getErrorStream can return null when the server sends no
                    // body, and that ends in the generic catch.
                    InputStream is = result.isValid() ? con.getInputStream() : con.getErrorStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder streamBuilder = new StringBuilder();
                    String line = "";

                    // readLine strips line breaks, so a reply "a\nb" is stored as "ab".
                    while ((line = reader.readLine()) != null) {
                        streamBuilder.append(line);
                    }

                    if (common.isExtendedLog()) streamBuilder.toString();

                    result.setResponse(streamBuilder.toString());
                    return result;
                } else {
                    httpCon = (HttpURLConnection) (new URL(url_)).openConnection();
                    httpCon.setRequestMethod(method_);
                    httpCon.setRequestProperty("Content-Type", "text/plain");
                    httpCon.setRequestProperty("X-SOURCE", "COMERCIA");
                    httpCon.setReadTimeout(readTimeout);
                    httpCon.setConnectTimeout(connTimeout);

                    if (method_.equals(POST) || method_.equals(PUT)) {
                        httpCon.setDoOutput(true);

                        OutputStream os = new BufferedOutputStream(httpCon.getOutputStream());
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, CHARTER_ENCODING));
                        writer.write(body_);
                        writer.flush();
                        writer.close();
                        os.close();
                    }

                    result.setCode(httpCon.getResponseCode());
                    InputStream is = result.isValid() ? httpCon.getInputStream() : httpCon.getErrorStream();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder streamBuilder = new StringBuilder();
                    String line = "";

                    while ((line = reader.readLine()) != null) {
                        streamBuilder.append(line);
                    }

                    if (common.isExtendedLog()) streamBuilder.toString();

                    result.setResponse(streamBuilder.toString());
                    return result;
                }
            }
        }catch (UnsupportedEncodingException ex) {
            result.setResponse(ex.toString());
            if (psCommon.INSTANCE.isExtendedLog()) Log.e(className, ex.toString());
        }
        catch (MalformedURLException ex) {
            result.setResponse(ex.toString());
            if (psCommon.INSTANCE.isExtendedLog()) Log.e(className, ex.toString());
        }
        catch (IOException ex) {
            result.setResponse(ex.toString());
            if (psCommon.INSTANCE.isExtendedLog()) Log.e(className, ex.toString());
        }
        catch (Exception ex) {
            result.setResponse(ex.toString());
            if (psCommon.INSTANCE.isExtendedLog()) Log.e(className, ex.toString());
        }
        return result;
    }

}
