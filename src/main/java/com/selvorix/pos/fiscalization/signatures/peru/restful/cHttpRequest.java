/*
 * Sends one JSON HTTP request through HttpURLConnection and packs the status code and body text
 * into a cHttpResponse. doRequest first checks the URL and verb. It then sets the headers, an
 * optional bearer token and the timeouts, and writes the body for POST and PUT. Finally it reads
 * either the normal stream or the error stream, depending on whether the response code counts as
 * valid. The timeouts and encoding are mutable static fields shared by every instance, so changing
 * them affects all later requests. Failures never throw to the caller; they come back as a
 * response code and message.
 */
package com.selvorix.pos.fiscalization.signatures.peru.restful;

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
import java.util.HashMap;

public class cHttpRequest {

    /**
     * Timeouts in milliseconds, 15 seconds to connect and 10 seconds between reads, applied by
     * doRequest on every call.
     */
    public static int CONNECT_TIMEOUT = 15000;
    public static int READ_TIMEOUT = 10000;
    public static String CHARTER_ENCODING = "utf-8";

    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";
    public static final String EMPTY_BODY = "";
    public static final String EMPTY_TOKEN = null;
    public final String logTag = "HttpRequest";

    public cHttpRequest() {

    }

    /**
     * Accepts only the four exact upper-case verbs, so null or a lower-case "get" returns false
     * and makes doRequest return its default error response without connecting.
     */
    public final boolean isValidMethod(String method) {
        return GET.equals(method)
                ||POST.equals(method)
                ||PUT.equals(method)
                ||DELETE.equals(method);
    }

    public cHttpResponse doRequest(String urlString, String method, String body,
                                    String token, HashMap<String,String> properties){

        // Starts as 500 so that a rejected URL or verb, or an encoding failure, is reported with
        // that code and no body.
        cHttpResponse response = new cHttpResponse(HttpURLConnection.HTTP_INTERNAL_ERROR);
        //controlo la url en la peticion
        if (!URLUtil.isValidUrl(urlString) || !isValidMethod(method))
            return response;


        try {

            psCommon.INSTANCE.isExtendedLog();

            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(method);
            conn.setRequestProperty("Content-Type", "application/json");

            //aggiungo il token
            if (token!= null && !token.equals(EMPTY_TOKEN))
                conn.setRequestProperty("Authorization", "Bearer " + token);

            //aggiungo le proprietà personalizzare
            if (properties != null){
                // Custom headers are set after Content-Type and Authorization, so a key with
                // either name replaces the value set above.
                for (HashMap.Entry<String, String> entryValue : properties.entrySet()) {
                    conn.setRequestProperty(entryValue.getKey(),  entryValue.getValue());
                }
            }

            //valorizzo il timeout
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setConnectTimeout(CONNECT_TIMEOUT);

            //per POST e PUT scrivo il body
            if (method.equals(POST) || method.equals(PUT)) {
                // Output must be enabled before getOutputStream is called; the body is then
                // encoded with CHARTER_ENCODING.
                conn.setDoOutput(true);

                OutputStream os = new BufferedOutputStream(conn.getOutputStream());

                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, CHARTER_ENCODING));

                writer.write(body);

                writer.flush();
                writer.close();
                os.close();
            }

            //recupero response
            response.setCode(conn.getResponseCode());

            InputStream is;
            //valuto se response valido
            if (response.isValid()) {
                is = conn.getInputStream();
            } else {
                //altrimenti recupero l'errore
                is = conn.getErrorStream();
            }
            // getErrorStream can return null when the server sent no error body, leaving only the
            // code set.
            if (is == null) return response;

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            String result="";
            // readLine strips line terminators, so a multi-line body is joined into one string
            // without line breaks.
            while ((line = reader.readLine()) != null) {
                result+=line;
            }

            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(logTag,result.toString());

            response.setResponse(result);

        } catch (UnsupportedEncodingException e) {
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(logTag,e.toString());
        } catch (MalformedURLException e) {
            // Unlike the encoding case, URL and connection failures replace the 500 with 9999 and
            // carry the exception message as the response text.
            response.setCode(9999);
            response.setResponse(psCommon.INSTANCE.getMasterLanguageString("URL_MALFORMED") + "\n" + e.getMessage());
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(logTag,e.toString());
        } catch (IOException e) {
            // Timeouts and network errors arrive here as IOException subclasses and get the same
            // 9999 code.
            response.setCode(9999);
            response.setResponse(e.getMessage());
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(logTag,e.toString());
        }

        return response;
    }

}
