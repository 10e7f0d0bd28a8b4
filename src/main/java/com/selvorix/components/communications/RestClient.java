package com.selvorix.components.communications;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class RestClient
{
    public interface RequestCallback {
        void onResponseReceived(HttpResponse response);
        void onError(Throwable t);
    }

    public static class SIODROIDRequest
    {
        String SIODROIDSERVER_ADDRESS;
        Integer SIODROIDSERVER_PORT;
        String SIODROIDSERVER_ACTION;
    }
    public static SIODROIDRequest getSIODROIDRequest(String url)
    {
        // the first slash separates the address from the action
        int lastSlash = url.indexOf("/");

        SIODROIDRequest siodroidRequest = new SIODROIDRequest();

        siodroidRequest.SIODROIDSERVER_ADDRESS = url.substring(0, lastSlash);
        siodroidRequest.SIODROIDSERVER_PORT = 8080;

        siodroidRequest.SIODROIDSERVER_ACTION = url.substring(lastSlash) + "\u0002\u0003\n";

        return siodroidRequest;
    }
    public static String doGet(String url)
    {
        int retries = 3;
        HttpResponse response;
        while (retries > 0)
        {
            HttpClient httpclient = null;
            try
            {
                httpclient = new DefaultHttpClient();
                HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
                HttpConnectionParams.setSoTimeout(httpclient.getParams(), 10000);
                HttpGet httpget = new HttpGet(url);
                response = httpclient.execute(httpget);
                HttpEntity httpEntity = response.getEntity();

                if (httpEntity != null) {
                    // A Simple JSON Response Read
                    InputStream instream = httpEntity.getContent();
                    String result = convertStreamToString(instream);
                    // now you have the string representation of the HTML request
                    instream.close();
                    httpclient.getConnectionManager().closeExpiredConnections();
                    httpclient.getConnectionManager().shutdown();
                    return result;
                }
                else {
                    httpclient.getConnectionManager().closeExpiredConnections();
                    httpclient.getConnectionManager().shutdown();
                    return null;
                }
            }
            catch (SocketTimeoutException e)
            {
                if (httpclient != null) {
                    httpclient.getConnectionManager().closeExpiredConnections();
                }

                if (--retries < 0) {
                    return "IOERROR";
                }
            }
            catch (Exception e)
            {
                if (httpclient != null) {
                    httpclient.getConnectionManager().closeExpiredConnections();
                }
                --retries;
            }
        }

        Log.e("doGet", "Max retries reached in request " + url);

        return "IOERROR";
    }


    public static String doPost(String url, JSONObject jsonobj, String[] headers)
    {
        String response = null;
        int retries = 3;
        HttpClient httpClient = new DefaultHttpClient();
        // conn and socket timeout 10 secs
        HttpParams params = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);

        while (retries > 0)
        {
            HttpPost postMethod = new HttpPost(url);

            postMethod.addHeader("Accept",  "application/json");
            postMethod.addHeader("Content-Type", "application/json");

            try
            {
                StringEntity params2 = new StringEntity(jsonobj.toString(),"UTF-8");
                postMethod.setEntity(params2);

                HttpResponse httpResponse = httpClient.execute(postMethod);
                // verifico respuesta
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {
                    // A Simple JSON Response Read
                    InputStream instream = httpEntity.getContent();
                    response = convertStreamToString(instream);
                    // now you have the string representation of the HTML request
                    instream.close();
                }
                break;
            }
            catch (SocketTimeoutException e) {
                httpClient.getConnectionManager().closeExpiredConnections();
                if (--retries < 0) {
                    return "IOERROR";
                }
            }
            catch (Exception e)
            {
                httpClient.getConnectionManager().closeExpiredConnections();
                if (--retries < 0) {
                    return "IOERROR";
                }
            }
        }
        if (retries <= 0){
            Log.e("doPost", "Max retries reached in request " + url);

            return "IOERROR";
        }
        return response;
    }

    public static void doPut(String url, JSONObject json, RequestCallback callback) {
        HttpClient httpClient = new DefaultHttpClient();
        // conn timeout 10 secs, socket timeout 6 secs
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 6000);

        new Thread() {
            public void run() {
                HttpPut putMethod = new HttpPut(url);
                putMethod.addHeader("Accept", "application/json");
                putMethod.addHeader("Content-Type", "application/json");

                try {
                    StringEntity params2 = new StringEntity(json.toString(), "UTF-8");
                    params2.setContentType("application/json");
                    putMethod.setEntity(params2);

                    HttpResponse httpResponse = httpClient.execute(putMethod);
                    callback.onResponseReceived(httpResponse);
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        }.start();
    }

    public static void doDelete(String url, RequestCallback callback) {
        HttpClient httpClient = new DefaultHttpClient();
        // conn timeout 10 secs, socket timeout 6 secs
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 6000);

        new Thread() {
            public void run() {
                HttpDelete deleteMethod = new HttpDelete(url);
                deleteMethod.addHeader("Accept", "application/json");

                try {
                    HttpResponse httpResponse = httpClient.execute(deleteMethod);
                    callback.onResponseReceived(httpResponse);
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        }.start();
    }

    private static String convertStreamToString(InputStream is) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
            StringBuilder sb = new StringBuilder();
            String line = null;
            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
