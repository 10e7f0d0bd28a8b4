package com.selvorix.devices.cm5.components;

import android.content.Context;
import android.content.res.AssetManager;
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

public class cHttpPrinterRequest
{
    public final String tag = "cHttpPaymentRequest";


    public static int CONNECT_TIMEOUT = 15000;
    public static int READ_TIMEOUT = 240000;
    public static String CHARTER_ENCODING = "utf-8";

    public static final String EMPTY_BODY = "";
    public static final String EMPTY_TOKEN = null;

    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";

    public static InputStream FillCertificate(Context context)
    {
        InputStream caInput = null;
        try
        {
            AssetManager assetManager = context.getAssets();
            caInput=assetManager.open("tpv-certificate.cer");
        } catch (IOException ignored) { }
        return caInput;
    }
    public static HttpsURLConnection getHttpsConnection(URL endpoint)
    {
        try
        {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate ca;
            InputStream caInput = FillCertificate(psCommon.INSTANCE.getContextMain());
            try
            {
                ca = cf.generateCertificate(caInput);
                if (psCommon.INSTANCE.isExtendedLog()) System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            }
            finally
            {
                caInput.close();
            }

            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            String trustManagerAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(trustManagerAlgorithm);
            tmf.init(keyStore);
            String protocol = "TLS";
            SSLContext sslContext = SSLContext.getInstance(protocol);
            sslContext.init(null, tmf.getTrustManagers(), null);


            HttpsURLConnection conn = (HttpsURLConnection)endpoint.openConnection();
            conn.setHostnameVerifier(new NullHostNameVerifier());
            conn.setSSLSocketFactory(sslContext.getSocketFactory());
            return conn;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public final boolean isValidMethod(String method)
    {
        return (GET.equals(method) || POST.equals(method) || PUT.equals(method) || DELETE.equals(method));
    }


    public cHttpPaymentResponse doRequest(String urlString, String method, String body)
    {
        return doRequest(urlString, method, body, CONNECT_TIMEOUT, READ_TIMEOUT);
    }

    public cHttpPaymentResponse doRequest(String urlString, String method, String body, int connectTimeout, int readTimeout)
    {
        cHttpPaymentResponse response = new cHttpPaymentResponse(HttpURLConnection.HTTP_INTERNAL_ERROR);

        if (URLUtil.isValidUrl(urlString) && isValidMethod(method))
        {
            try
            {
                if (urlString.contains("https://"))
                {
                    URL url = new URL(urlString);
                    HttpsURLConnection urlConnection = getHttpsConnection(url);

                    urlConnection.setRequestMethod(method);
                    urlConnection.setRequestProperty("Content-Type", "text/plain");
                    urlConnection.setRequestProperty("X-SOURCE", "COMERCIA");
                    urlConnection.setReadTimeout(readTimeout);
                    urlConnection.setConnectTimeout(connectTimeout);

                    if (method.equals(POST) || method.equals(PUT))
                    {
                        urlConnection.setDoOutput(true);

                        OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, CHARTER_ENCODING));
                        writer.write(body);
                        writer.flush();
                        writer.close();
                        out.close();
                    }

                    response.setCode(urlConnection.getResponseCode());

                    InputStream stream = response.isValid() ? urlConnection.getInputStream() : urlConnection.getErrorStream();

                    BufferedReader in = new BufferedReader(new InputStreamReader(stream));
                    String inputLine;
                    String responseString = "";
                    while ((inputLine = in.readLine()) != null) responseString += inputLine;

                    if (psCommon.INSTANCE.isExtendedLog()) responseString.toString();
                    response.setResponse(responseString);

                }
                else
                {
                    URL url = new URL(urlString);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                    urlConnection.setRequestMethod(method);
                    urlConnection.setRequestProperty("Content-Type", "text/plain");
                    urlConnection.setRequestProperty("X-SOURCE", "COMERCIA");
                    urlConnection.setReadTimeout(readTimeout);
                    urlConnection.setConnectTimeout(connectTimeout);

                    if (method.equals(POST) || method.equals(PUT))
                    {
                        urlConnection.setDoOutput(true);

                        OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, CHARTER_ENCODING));
                        writer.write(body);
                        writer.flush();
                        writer.close();
                        out.close();
                    }

                    response.setCode(urlConnection.getResponseCode());

                    InputStream stream = response.isValid() ? urlConnection.getInputStream() : urlConnection.getErrorStream();

                    BufferedReader in = new BufferedReader(new InputStreamReader(stream));
                    String inputLine;
                    String responseString = "";
                    while ((inputLine = in.readLine()) != null) responseString += inputLine;

                    if (psCommon.INSTANCE.isExtendedLog()) responseString.toString();
                    response.setResponse(responseString);
                }
            }
            catch (UnsupportedEncodingException e)
            {
                response.setResponse(e.toString());
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(tag, e.toString());
            }
            catch (MalformedURLException e)
            {
                response.setResponse(e.toString());
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(tag, e.toString());
            }
            catch (IOException e)
            {
                response.setResponse(e.toString());
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(tag, e.toString());
            }
            catch (Exception e)
            {
                response.setResponse(e.toString());
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(tag, e.toString());
            }
        }

        return response;
    }
}
