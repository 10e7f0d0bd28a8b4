/*
 * Sends JSON or multipart HTTP requests from Android and packs the status code and body text into
 * a cHttpResponse. The doRequest overloads all lead to the ten-argument version, filling in
 * default timeouts, no Basic credentials and errorAsCode false. For https URLs, getHttpsConnection
 * returns a connection whose TLS trust comes from one CA certificate loaded from the app assets.
 * Plain URLs use an ordinary HttpURLConnection that also asks for gzip and unwraps it. Every
 * request sets headers in a fixed order, writes the body for POST or PUT, reads the status, then
 * reads the body from the input or error stream that cHttpResponse.isValid picks; failures come
 * back in the response instead of being thrown.
 */
package com.selvorix.cloud.commons.sync;

import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.webkit.URLUtil;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class cHttpRequest {

    /**
     * Charset used to encode the request bodies that doRequest and doMultiPart write; response
     * reading does not use it.
     */
    public static String CHARTER_ENCODING = "utf-8";
    /**
     * Timeouts are in milliseconds: 15 s to connect and 10 s between reads, used by the
     * five-argument doRequest.
     */
    public static int CONNECT_TIMEOUT = 15000;
    public static int READ_TIMEOUT = 10000;

    /**
     * Tag for the Log.e calls, which run only when extended logging is on.
     */
    public final String logTag = "HttpRequest";

    /**
     * isValidMethod accepts only these four verbs; with any other method, doRequest returns its
     * untouched 500 response.
     */
    public static final String POST = "POST";
    public static final String GET = "GET";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";

    public final static String EMPTY_BODY = "";
    /**
     * Because EMPTY_TOKEN is null, token.equals(EMPTY_TOKEN) is false for every non-null token, so
     * a Bearer header is added whenever token is non-null.
     */
    public final static String EMPTY_TOKEN = null;

    /**
     * The caller owns the returned asset stream and must close it. Returns null when the asset
     * cannot be opened, and getHttpsConnection then fails and returns null.
     */
    public static InputStream FillCertificate(Context cn) {
        InputStream ca = null;
        try {
            ca = cn.getAssets().open("sectigorsaaddtrustca.crt");
            return ca;
        } catch (IOException e) {
            return null;
        }
    }


    /**
     * Parses the asset certificate and puts it in an empty in-memory KeyStore. That store becomes
     * the trust managers of a TLS context, and the context's socket factory is set on this one
     * connection only. The connection is returned unconnected, so the caller can still set the
     * method and headers. Any failure along the way is caught and gives null.
     */
    public static HttpsURLConnection getHttpsConnection(URL url) {
        HttpsURLConnection httpsURLConnection = null;

        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = FillCertificate(psCommon.INSTANCE.getContextMain());
            Certificate ca = null;
            try {
                ca = cf.generateCertificate(caInput);
                if (psCommon.INSTANCE.isExtendedLog())
                    System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());

            } finally {
                // Runs in finally so the asset stream is released even when parsing throws.
                caInput.close();
            }
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // load(null, null) sets up an empty keystore; setCertificateEntry throws on a keystore
            // that was never loaded.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers means no client certificate is offered, and a null SecureRandom
            // uses the default source.
            context.init(null, tmf.getTrustManagers(), null);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setSSLSocketFactory(context.getSocketFactory());
            httpsURLConnection = urlConnection;
        } catch (Exception ex) {
            if (psCommon.INSTANCE.isExtendedLog()) ex.printStackTrace();
            httpsURLConnection = null;
        }

        return httpsURLConnection;
    }


    /**
     * CONNECT_TIMEOUT and READ_TIMEOUT are read at call time, so changes to those statics apply to
     * later calls.
     */
    public cHttpResponse doRequest(String _url, String _method, String _data, String token, Map<String, String> headers) {
        return doRequest(_url, _method, _data, token, headers, CONNECT_TIMEOUT, READ_TIMEOUT);
    }


    /**
     * Keeps at most the first 100 characters: a 250-character string yields characters 0 to 99,
     * and a 40-character one comes back whole. Throws on null.
     */
    public final String truncate(String data) {

        return data.length() > 100 ? data.substring(0, 100) : data;

    }

    /**
     * Matching is case-sensitive and null-safe, so "get" and null are both rejected.
     */
    public final boolean isValidMethod(String _method) {

        if (cHttpRequest.GET.equals(_method) || cHttpRequest.POST.equals(_method) || cHttpRequest.PUT.equals(_method) || cHttpRequest.DELETE.equals(_method))
            return true;

        return false;

    }

    /**
     * Sends no Basic credentials, and exceptions keep the code that was already reached
     * (errorAsCode false).
     */
    public cHttpResponse doRequest(String _url, String _method, String _data, String token, Map<String, String> headers, int connectTimeout, int readTimeout) {
        return doRequest(_url, _method, _data, token, headers, null, null, connectTimeout, readTimeout, false);
    }

    public cHttpResponse doRequest(String _url, String _method, String _data, String token, Map<String, String> headers, int connectTimeout, int readTimeout, boolean errorAsCode) {
        return doRequest(_url, _method, _data, token, headers,null, null, connectTimeout, readTimeout, errorAsCode);
    }

    /**
     * Starts from a 500 response with an empty body and returns it unchanged if the URL fails
     * URLUtil.isValidUrl or the method is not allowed. Otherwise it sets up the connection, sends
     * the body for POST and PUT, records the status and stores the body text. No exception
     * escapes: the exception text becomes the body, and the code stays 500 or the status already
     * read, unless errorAsCode sets 600.
     */
    public cHttpResponse doRequest(String _url, String _method, String _data, String token, Map<String, String> headers, String userName, String password, int connectTimeout, int readTimeout, boolean errorAsCode) {

        cHttpResponse response = new cHttpResponse(HttpURLConnection.HTTP_INTERNAL_ERROR);

        if (URLUtil.isValidUrl(_url) && this.isValidMethod(_method)) {
            try {
                if (_url.contains("https://")) {
                    URL _httpsURL = new URL(_url);
                    // If getHttpsConnection returned null, the next call throws, and the catch
                    // below reports that as the response body.
                    HttpsURLConnection httpsURLConnection = getHttpsConnection(_httpsURL);
                    httpsURLConnection.setRequestMethod(_method);
                    httpsURLConnection.setRequestProperty("Content-Type", "application/json");
                    if (token != null && !token.equals(cHttpRequest.EMPTY_TOKEN))
                        httpsURLConnection.setRequestProperty("Authorization", "Bearer " + token);

                    // This header is set after the Bearer one, so when a token and credentials are
                    // both given, Basic replaces it. Example: user "a" and password "b" become
                    // "a:b", Base64-encoded with no line breaks.
                    if (userName!=null && password!=null) {
                        String credentials = userName + ":" + password;
                        String auth = "Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                        httpsURLConnection.setRequestProperty("Authorization", auth);
                    }

                    // Caller headers are applied last, so they can override the Content-Type and
                    // Authorization set above.
                    if (headers!=null) {
                        for (String headerKey : headers.keySet())
                            httpsURLConnection.setRequestProperty(headerKey, headers.get(headerKey));
                    }

                    httpsURLConnection.setReadTimeout(readTimeout);
                    httpsURLConnection.setConnectTimeout(connectTimeout);

                    // Only POST and PUT send _data. setDoOutput must come before getOutputStream,
                    // and a null _data throws inside writer.write, which lands in the catch.
                    if (_method.equals(cHttpRequest.POST) || _method.equals(cHttpRequest.PUT)) {
                        httpsURLConnection.setDoOutput(true);
                        OutputStream out = new BufferedOutputStream(httpsURLConnection.getOutputStream());
                        // Closing the writer also closes the stream chain under it, so the later
                        // out.close has nothing left to release.
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, cHttpRequest.CHARTER_ENCODING));
                        writer.write(_data);
                        writer.flush();
                        writer.close();
                        out.close();
                    }

                    // getResponseCode sends the request if it has not been sent yet and blocks
                    // until the status arrives, within the configured timeouts.
                    response.setCode(httpsURLConnection.getResponseCode());

                    // A status of 200, 201 or 202 reads the normal stream; any other status reads
                    // the error stream. This branch never wraps the stream in GZIPInputStream.
                    String s = readResponse (httpsURLConnection, response.isValid() ? httpsURLConnection.getInputStream() : httpsURLConnection.getErrorStream());
                    if (psCommon.INSTANCE.isExtendedLog()) truncate(s);
                    response.setResponse(s);
                } else {
                    // Same order of steps as the https branch, except that gzip is requested and
                    // decoded.
                    URL _httpURL = new URL(_url);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) _httpURL.openConnection();
                    httpURLConnection.setRequestMethod(_method);
                    httpURLConnection.setRequestProperty("Content-Type", "application/json");
                    // Añadir encabezado para soportar GZip
                    httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");

                    if (token != null && !token.equals(cHttpRequest.EMPTY_TOKEN))
                        httpURLConnection.setRequestProperty("Authorization", "Bearer " + token);

                    if (userName!=null && password!=null) {
                        String credentials = userName + ":" + password;
                        String auth = "Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                        httpURLConnection.setRequestProperty("Authorization", auth);
                    }

                    if (headers!=null) {
                        for (String headerKey : headers.keySet())
                            httpURLConnection.setRequestProperty(headerKey, headers.get(headerKey));
                    }

                    httpURLConnection.setReadTimeout(readTimeout);
                    httpURLConnection.setConnectTimeout(connectTimeout);

                    if (_method.equals(cHttpRequest.POST) || _method.equals(cHttpRequest.PUT)) {
                        httpURLConnection.setDoOutput(true);
                        OutputStream out = new BufferedOutputStream(httpURLConnection.getOutputStream());
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, cHttpRequest.CHARTER_ENCODING));
                        writer.write(_data);
                        writer.flush();
                        writer.close();
                        out.close();
                    }

                    response.setCode(httpURLConnection.getResponseCode());

                    // Verificar si la respuesta está comprimida con GZip
                    httpURLConnection.getHeaderField("Content-Encoding");
                    InputStream inputStream = null;
                    // Because this code sets Accept-Encoding itself, the connection does not
                    // decompress the body on its own. The chosen stream is therefore wrapped in
                    // GZIPInputStream only when the server's Content-Encoding header equals
                    // "gzip"; otherwise it is read as is.
                    if (pBasics.isEquals(httpURLConnection.getHeaderField("Content-Encoding"),"gzip")) {
                        if (response.isValid())
                            inputStream = new GZIPInputStream(httpURLConnection.getInputStream());
                        else
                            inputStream = new GZIPInputStream(httpURLConnection.getErrorStream());
                    } else {
                        if (response.isValid())
                            inputStream = httpURLConnection.getInputStream();
                        else
                            inputStream = httpURLConnection.getErrorStream();
                    }

                    // readResponse receives the already decompressed stream and returns the full
                    // body text.
                    String s = readResponse(httpURLConnection, inputStream);
                    if (psCommon.INSTANCE.isExtendedLog()) truncate(s);

                    response.setResponse(s);
                }
            } catch (Exception e) {
                // 600 is outside the normal HTTP status range, so callers can tell a local
                // exception from a server status.
                if (errorAsCode)
                    response.setCode(600);
                response.setResponse(e.toString());
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(logTag, e.toString());
            }
        }

        return response;
    }


    /**
     * Reads the stream to its end in chunks the size of the buffer, appending each chunk. Decoding
     * uses the platform default charset, not CHARTER_ENCODING, and the stream is not closed here.
     */
    public final String readResponse(HttpURLConnection httpURLConnection, InputStream inputStream) throws IOException {
        char buffer[] = new char[32678];
        Reader read = new InputStreamReader(inputStream);
        StringBuffer s = new StringBuffer();
        do {
            long ql = read.read(buffer);
            // read returns -1 at end of stream; a result of 0 also ends the loop.
            if (ql <= 0L) break;
            s.append(buffer, 0, (int) ql);
        } while (true);
        return s.toString();
    }

    /**
     * On https URLs, sends _data unchanged with a multipart/form-data Content-Type. URL and method
     * checks, Bearer handling and the choice of stream match doRequest, but there are no custom
     * headers, no Basic auth and no gzip. On an exception the body is the exception text, and the
     * code is never set to 600.
     */
    public cHttpResponse doMultiPart(String _url, String _method, String _data, String token,int connectTimeout, int readTimeout) {
        cHttpResponse response = new cHttpResponse(HttpURLConnection.HTTP_INTERNAL_ERROR);
        StringBuffer data = new StringBuffer();
        // The boundary changes with every call because it contains the current time in
        // milliseconds; a time of 42 would give "===42===".
        String boundary = "===" + System.currentTimeMillis() + "===";

        if (URLUtil.isValidUrl(_url) && this.isValidMethod(_method)) {
            try {
                if (_url.contains("https://")) {
                    URL _httpsURL = new URL(_url);
                    HttpsURLConnection httpsURLConnection = getHttpsConnection(_httpsURL);
                    httpsURLConnection.setRequestMethod(_method);
                    httpsURLConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    if (token != null && !token.equals(cHttpRequest.EMPTY_TOKEN))
                        httpsURLConnection.setRequestProperty("Authorization", "Bearer " + token);

                    httpsURLConnection.setReadTimeout(readTimeout);
                    httpsURLConnection.setConnectTimeout(connectTimeout);

                    if (_method.equals(cHttpRequest.POST) || _method.equals(cHttpRequest.PUT)) {
                        httpsURLConnection.setDoOutput(true);
                        OutputStream out = new BufferedOutputStream(httpsURLConnection.getOutputStream());
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, cHttpRequest.CHARTER_ENCODING));
                        writer.write(_data);
                        writer.flush();
                        writer.close();
                        out.close();
                    }

                    response.setCode(httpsURLConnection.getResponseCode());

                    String line;
                    BufferedReader reader = null;
                    // As in doRequest, 200, 201 and 202 read the input stream and every other
                    // status reads the error stream.
                    if (response.isValid())
                        reader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
                    else
                        reader = new BufferedReader(new InputStreamReader(httpsURLConnection.getErrorStream()));

                    // readLine drops line terminators, so a body "a\nb" is stored as "ab". The
                    // text is decoded with the platform default charset.
                    while ((line = reader.readLine()) != null) {
                        data.append(line);
                    }

                    if (psCommon.INSTANCE.isExtendedLog()) data.toString();

                    response.setResponse(data.toString());
                } else {
                    URL _httpURL = new URL(_url);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) _httpURL.openConnection();
                    httpURLConnection.setRequestMethod(_method);
                    httpURLConnection.setRequestProperty("Content-Type", "application/json");
                    if (token != null && !token.equals(cHttpRequest.EMPTY_TOKEN))
                        httpURLConnection.setRequestProperty("Authorization", "Bearer " + token);

                    httpURLConnection.setReadTimeout(readTimeout);
                    httpURLConnection.setConnectTimeout(connectTimeout);

                    if (_method.equals(cHttpRequest.POST) || _method.equals(cHttpRequest.PUT)) {
                        httpURLConnection.setDoOutput(true);
                        OutputStream out = new BufferedOutputStream(httpURLConnection.getOutputStream());
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, cHttpRequest.CHARTER_ENCODING));
                        writer.write(_data);
                        writer.flush();
                        writer.close();
                        out.close();
                    }

                    response.setCode(httpURLConnection.getResponseCode());

                    String line;
                    BufferedReader reader = null;
                    if (response.isValid())
                        reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    else
                        reader = new BufferedReader(new InputStreamReader(httpURLConnection.getErrorStream()));

                    while ((line = reader.readLine()) != null) {
                        data.append(line);
                    }

                    if (psCommon.INSTANCE.isExtendedLog()) data.toString();

                    response.setResponse(data.toString());
                }
            } catch (Exception e) {
                // The code stays 500, or the status already read if the failure came later.
                response.setResponse(e.toString());
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(logTag, e.toString());
            }
        }

        return response;
    }
}
