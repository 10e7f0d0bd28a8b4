/*
 * Sends one blocking HTTP request and packs the status code and reply body into a cHttpResponse.
 * doRequest checks the URL and method, opens the connection, sets a JSON content type and adds a
 * bearer token when one is given. It writes the body only for POST and PUT, then reads either the
 * success stream or the error stream, as chosen by cHttpResponse.isValid. Checked I/O errors are
 * caught and never thrown: the result starts as 500 and keeps whatever code had been set before
 * the failure. The call blocks on network I/O, so callers run it off the main thread.
 */
package com.selvorix.pos.exporters.seconddisplay.restful;

import android.util.Log;
import android.webkit.URLUtil;

import com.selvorix.base.common.psCommon;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class cHttpRequest {

    public static final String GET  = "GET";
    public static final String POST = "POST";
    public static final String PUT    = "PUT";
    public static final String DELETE = "DELETE";
    public static final String EMPTY_BODY = "";
    public static final String EMPTY_TOKEN = null;
    public final String logTag = "HttpRequest";

    /**
     * Timeouts are in milliseconds. These fields are static and not final, so a change affects
     * every later request in the process.
     */
    public static int     CONNECT_TIMEOUT  = 15000;
    public static int     READ_TIMEOUT     = 10000;
    public static String  CHARTER_ENCODING = "utf-8";

    /**
     * Accepts exactly the four method constants, and the comparison is case-sensitive, so "get" is
     * rejected.
     */
    public final boolean isValidMethod(String method)
    {
        return GET.equals(method)  ||
                POST.equals(method) ||
                PUT.equals(method)  ||
                DELETE.equals(method);
    }

    public cHttpResponse doRequest(String url, String method, String request, String token) {

        // 500 is the result for a bad URL, an unknown method, or an I/O failure before a status
        // arrives.
        cHttpResponse response = new cHttpResponse(HttpURLConnection.HTTP_INTERNAL_ERROR);

        if(!URLUtil.isValidUrl(url) || !isValidMethod(method))
            return response;

        HttpURLConnection connection;
        InputStream inputStream;
        BufferedReader bufferedReader;
        BufferedWriter bufferedWriter;
        BufferedOutputStream bufferedOutputStream;

        try {
            URL httpUrl = new URL(url);

            connection = (HttpURLConnection) httpUrl.openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", "application/json");

            if (token != null && !token.equals(EMPTY_TOKEN))
                connection.setRequestProperty("Authorization", "Bearer " + token);

            connection.setReadTimeout(READ_TIMEOUT);
            connection.setConnectTimeout(CONNECT_TIMEOUT);

            // Only POST and PUT send a body, so for GET and DELETE the request argument is
            // ignored. The writer is flushed and closed before getResponseCode so that the whole
            // body is sent first.
            if(method.equals(POST) || method.equals(PUT)) {
                connection.setDoOutput(true);
                bufferedOutputStream = new BufferedOutputStream(connection.getOutputStream());
                bufferedWriter = new BufferedWriter(new OutputStreamWriter(bufferedOutputStream, CHARTER_ENCODING));
                bufferedWriter.write(request);
                bufferedWriter.flush();
                bufferedWriter.close();
                bufferedOutputStream.close();
            }
            response.setCode(connection.getResponseCode());

            // Non-2xx replies are read from the error stream; for some codes that stream can be
            // null, and the response then keeps its empty body.
            inputStream = response.isValid() ? connection.getInputStream() : connection.getErrorStream();
            if (inputStream == null) return response;
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String strCurrentLine;
            // Lines are joined without separators, so a reply sent as the two lines "{" and "}"
            // arrives as "{}".
            String strResponse = "";
            while ((strCurrentLine = bufferedReader.readLine()) != null)
                strResponse+=strCurrentLine;

            if (psCommon.INSTANCE.isExtendedLog()) Log.e(logTag ,strResponse.toString());

            response.setResponse(strResponse);

        } catch (UnsupportedEncodingException e) {
            if (psCommon.INSTANCE.isExtendedLog()) Log.e(logTag ,e.toString());
        } catch (MalformedURLException e) {
            if (psCommon.INSTANCE.isExtendedLog()) Log.e(logTag ,e.toString());
        } catch (IOException e) {
            if (psCommon.INSTANCE.isExtendedLog()) Log.e(logTag ,e.toString());
        }


        return response;
    }
}
