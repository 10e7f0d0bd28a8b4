/*
 * Uploads a ticket PDF file to the receipt server's "/invoice/invoice" service as a
 * multipart/form-data POST, run as an AsyncTask. doInBackground takes a Data record and sends two
 * parts: a JSON part built from a cPDF carrying the store, company and ticket ids, then a file
 * part streamed from disk. It returns true only when the server answers HTTP 200, and false on any
 * other status or on an exception inside the try. onPostExecute forwards that boolean to the
 * callback, if one is set.
 */
package com.selvorix.cloud.commons.restful;

import android.os.AsyncTask;
import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cPDF;
import com.selvorix.cloud.commons.sync.cHttpRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class cRestfulSendTicketPDFV2 extends AsyncTask<Object, String, Boolean> {

    /**
     * Filename is a local file path whose last '/' segment is sent as the part's filename; Token
     * is sent as a Bearer authorization header.
     */
    public static class Data {
        public String Filename, Store, Company, TicketId, Token;
    }

    public iSendTicketPDFCallback callback = null;
    public String ticketPrefix="";

    public void setSendTicketPDFCallback(iSendTicketPDFCallback callback) {
        this.callback=callback;
    }

    public Data data;

    // Filename // Store // Company

    @Override
    public Boolean doInBackground(Object... params) {

        Boolean ret=false;

        // The first parameter must be a Data. This cast and the name extraction run outside the
        // try, so a wrong or null argument throws instead of returning false.
        data = (Data)params[0];

        // The text after the last '/' is kept, e.g. "/files/t/123.pdf" becomes "123.pdf". With no
        // '/', lastIndexOf gives -1, so the whole string is kept.
        String fileName = data.Filename.substring(data.Filename.lastIndexOf('/') + 1,data.Filename.length());

        Gson gson = new GsonBuilder().create();
        cPDF  pdf = new cPDF();
        pdf.data.idStore = data.Store;
        pdf.data.idCompany = data.Company;
        pdf.data.idTicket = data.TicketId;

        String jsonData = gson.toJson(pdf,cPDF.class);

        final String lineEnd = "\r\n";
        final String twoHyphens = "--";
        // Each part opens with "--*****" and CRLF, and the body ends with "--*****--", which must
        // match the boundary in the Content-Type header.
        final String boundary = "*****";

        try
        {
            URL url = new URL(cCloudServices.getCloudReceiptServer() + "/invoice/invoice");
            // https URLs get their connection from cHttpRequest.getHttpsConnection; any other
            // protocol uses the plain openConnection result.
            HttpURLConnection conn = url.getProtocol().equals("https")
                    ? cHttpRequest.getHttpsConnection(url) : (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            conn.setRequestProperty("Authorization", "Bearer " + data.Token);

            DataOutputStream request = new DataOutputStream(conn.getOutputStream());
            request.writeBytes(twoHyphens + boundary + lineEnd);
            request.writeBytes("Content-Disposition: form-data; name=\"json\"" + lineEnd);
            request.writeBytes(lineEnd);
            request.writeBytes(jsonData);
            request.writeBytes(lineEnd);
            // This delimiter closes the JSON part and opens the file part.
            request.writeBytes(twoHyphens + boundary + lineEnd);

            String fileUrl=data.Filename;
            String fileName2 = fileUrl.substring(fileUrl.lastIndexOf('/') + 1,fileUrl.length());

            request.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"" + fileName2 + "\"" + lineEnd);
            request.writeBytes("Content-Type: " + URLConnection.guessContentTypeFromName(data.Filename) + lineEnd);
            request.writeBytes("Content-Transfer-Encoding: binary" + lineEnd);

            request.writeBytes(lineEnd);

            FileInputStream fileInputStream = new FileInputStream(data.Filename);

            final int MB = 1024 * 1024;
            // The file is copied in chunks of at most 1 MB, sized by available(). For a 2.5 MB
            // file the reads are 1 MB, 1 MB and 0.5 MB. Then available() is 0, a read of length 0
            // returns 0, and the loop ends. An empty file writes no bytes.
            int bytesAvailable = fileInputStream.available();
            int maxBufferSize = 1024 * 1024;
            int bufferSize = Math.min(bytesAvailable, MB);
            byte[] buffer = new byte[bufferSize];

            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

            while (bytesRead > 0) {
                request.write(buffer, 0, bufferSize);
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }

            request.writeBytes(lineEnd);
            request.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            // getResponseCode completes the request and waits for the status. On 200 the reply
            // body is read to the end and discarded.
            int serverResponseCode = conn.getResponseCode();

            if(serverResponseCode == HttpURLConnection.HTTP_OK){
                BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
                BufferedReader r = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = r.readLine()) != null) {
                }
            }else{
                if (psCommon.INSTANCE.isExtendedLog()) Log.e("Multipart","FAILED TO UPLOAD");
            }

            fileInputStream.close();
            request.flush();
            request.close();
            // Success depends only on the status code; the reply body is not inspected.
            if (serverResponseCode==HttpURLConnection.HTTP_OK) ret=true;

        } catch (Exception e) {
            e.printStackTrace();
            ret=false;
        }

        return ret;
    }

    @Override
    public void onPostExecute(Boolean result) {
        // AsyncTask runs this on the main thread. With no callback set, the result is dropped.
        if (callback!=null) callback.processed(result);
    }

    public void onProgressUpdate(String value) {}

    /**
     * processed receives true only when the upload got HTTP 200.
     */
    public interface iSendTicketPDFCallback {
        void processed(boolean result);
    }

}
