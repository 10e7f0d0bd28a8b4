/*
 * Sends one HTTP request through HttpURLConnection and packs the status code and body text into a
 * cHttpResponse. doRequest checks the URL and method, sets a JSON content type, an optional Bearer
 * header and the timeouts, writes the body for POST and PUT, then reads the normal or the error
 * stream depending on whether the status counts as valid. Failures never throw out of doRequest;
 * they are only logged when extended logging is on, and the response keeps whatever code and body
 * it had reached.
 */
package com.selvorix.pos.exporters.kds.v1.restful;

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

public class cHttpRequest {

    public final String logTag = "HttpRequest";

    /**
     * Because this value is null, the Authorization check in doRequest reduces to a non-null test
     * on the token.
     */
    public static final String EMPTY_TOKEN = null;
    public static final String EMPTY_BODY = "";
    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";

    /**
     * Both timeouts are static and mutable, so a change affects every later request from any
     * instance.
     */
    public static int READ_TIMEOUT = 10000; // Milliseconds
    public static int CONNECT_TIMEOUT = 15000; // Milliseconds
    /**
     * Used only to encode the outgoing body; the reply is read with the platform default charset.
     */
    public static String CHARTER_ENCODING = "utf-8";

    /**
     * Matches the exact upper-case names only, so "get" or null returns false and doRequest sends
     * nothing.
     */
    public final boolean isValidMethod(String method) {
        return (GET.equals(method) || POST.equals(method) || PUT.equals(method) || DELETE.equals(method));
    }

    /**
     * Always returns a response object; the code stays 500 when the URL or method is rejected or
     * an IOException occurs before a status is read.
     */
    public cHttpResponse doRequest(String urlPath, String method, String body, String token){
        cHttpResponse cResponse = new cHttpResponse(HttpURLConnection.HTTP_INTERNAL_ERROR);

        // This if guards the whole try block, so an invalid URL or method skips the network call
        // entirely.
        if (URLUtil.isValidUrl(urlPath) && isValidMethod(method))
            try {
                URL url = new URL(urlPath);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod(method);

                // Headers
                urlConnection.setRequestProperty("Content-Type", "application/json");

                // For example the token "abc" gives the header "Bearer abc"; a null token sends no
                // Authorization header.
                if (token != null && !token.equals(EMPTY_TOKEN))
                    urlConnection.setRequestProperty("Authorization","Bearer "+ token);

                // Timeouts
                urlConnection.setReadTimeout(READ_TIMEOUT);
                urlConnection.setConnectTimeout(CONNECT_TIMEOUT);

                // Body
                if (method.equals(POST) || method.equals(PUT)) {

                    // Output has to be enabled before getOutputStream is requested, or the
                    // connection refuses to write a body.
                    urlConnection.setDoOutput(true);

                    OutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, CHARTER_ENCODING));

                    //  Write body
                    writer.write(body);
                    writer.flush();
                    // Closing the writer finishes the request body before the status is read
                    // below.
                    writer.close();
                    outputStream.close();
                }

                // getResponseCode completes the exchange; for a GET this is the call that actually
                // connects.
                cResponse.setCode(urlConnection.getResponseCode());

                InputStream inputStream;

                // Only 200, 201 and 202 read the normal stream; a 204 or any error code reads the
                // error stream, which can be null when the server sent no body.
                if (cResponse.isValid())
                    inputStream = urlConnection.getInputStream();
                else
                    inputStream = urlConnection.getErrorStream();

                // With no stream the code is already set and the body stays the empty string from
                // the constructor.
                if (inputStream == null)
                    return cResponse;

                BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder response = new StringBuilder();

                String line = "";

                // readLine drops line breaks, so a body of "{", "\"a\":1" and "}" on three lines
                // is stored as {"a":1}.
                while ((line = r.readLine()) != null) {
                    response.append(line);
                }

                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(logTag, response.toString());

                cResponse.setResponse(response.toString());


            } catch (UnsupportedEncodingException e) {
                // A failure after setCode keeps the real status with an empty body; one before it
                // keeps 500.
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(logTag, e.toString());
            } catch (MalformedURLException e) {
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(logTag, e.toString());
            } catch (IOException e) {
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(logTag, e.toString());
            }

        return cResponse;
    }
}
