/*
 * Downloads one file from a URL to local storage, retrying at the connect, read and whole-attempt
 * levels, and sends progress to an optional Handler as Message objects. LargeDownloadFromUrl does
 * the blocking work and returns a FileDownloaded that holds the outcome, the local path and a
 * size. WebBulkDownloader wraps that call in an AsyncTask. It opens a progress dialog before the
 * call, passes that dialog's handler in as the progress target, and closes the dialog afterwards
 * before invoking an OnTaskCompleted listener. Message arg1 carries a code: 20 for total size, 21
 * for bytes so far, 22 for percent text and 23 for status text.
 */
package com.selvorix.components.communications;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selvorix.components.core.CommonFunctions;
import com.selvorix.components.core.CommonVariables;
import com.selvorix.components.core.ExternalStorage;
import com.selvorix.components.messages.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

public class WebDownloader
{
    public enum DownloadResult {success,timeout,error }

    public static String GetFileNameOnly (String filename) {
        return filename.substring(filename.lastIndexOf("/") + 1);
    }

    public static class FileDownloaded {
        /**
         * Outcome of the download; success is the only value for which Filename is non-null.
         */
        public DownloadResult Result;
        public String Filename;
        public int Size;
    }

    public static boolean DeleteDownloadedFile (String filename) {
        return true;
    }

    /**
     * arg1 carries the code the handler switches on. The size is cast to int for arg2, so values
     * above Integer.MAX_VALUE wrap.
     */
    public static Message createSizeMessage(int message,long size) {
        Message msg = new Message();
        msg.arg1=message;
        msg.arg2=(int) size;
        return msg;
    }

    public static Message createTextMessage(int message,String text) {
        Message msg = new Message();
        msg.arg1=message;
        msg.obj=text;
        return msg;
    }

    public static FileDownloaded LargeDownloadFromUrl (String url,String path,Handler theHandler,Integer MainSize) {
        // A MaxSize of -1 means no caller cap, leaving the built-in 999999999-byte limit in place.
        return LargeDownloadFromUrl(url,path,theHandler,MainSize,-1);
    }
    public static FileDownloaded LargeDownloadFromUrl (String url,String path,Handler theHandler,Integer MainSize,Integer MaxSize) {
        URLConnection conn;
        InputStream is;
        FileOutputStream output;
        boolean downloadOK;
        boolean openOK;
        FileDownloaded fDownloaded = new FileDownloaded();

        // Applied in milliseconds to both connect and read, so one stalled read fails after 10
        // seconds.
        int timeout=10000;
        String ruta = path;
        DecimalFormat dec = new DecimalFormat("##0.0");
        int MaxDataSize = 999999999;
        if (MaxSize!=-1) MaxDataSize = MaxSize;

        // Starting from a non-success value makes the outer loop run at least once. The loop
        // allows up to three attempts, for numIntentos 0, 1 and 2.
        fDownloaded.Result = DownloadResult.timeout;

        int numIntentos=0;

        while ((fDownloaded.Result!=DownloadResult.success) && (numIntentos<=2))
        {
            // The label lets a connect failure break out of this try statement and fall straight
            // to the retry step below.
            attempt:
            try
            {
                ruta = path;
                URL myFileUrl = new URL (url);
                String theFilename;
                // With a destination directory, a slash is added between it and the file name. The
                // storage-path branch below adds no separator, so that base path has to end with
                // one.
                if (CommonFunctions.isNotNullAndEmpty(ruta))
                {
                    ruta = ruta + "/" + GetFileNameOnly (url);
                    theFilename = ruta;
                }
                else
                {
                    String theBaseDir = ExternalStorage.getExternalStoragePath();
                    if (theBaseDir == null)
                        theBaseDir = ExternalStorage.getInternalStoragePath();
                    ruta = theBaseDir + GetFileNameOnly (url);
                    theFilename = ruta;
                }

                File f = new File(theFilename);
                openOK = false;

                /*
                opening file
                 */

                /* Open a connection to that URL. */
                conn = myFileUrl.openConnection();
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);

                int intentos = 0;

                // Two connect tries per attempt. A socket timeout retries at once, while any other
                // error waits one second first.
                while ((!openOK) && (intentos < 2))
                {
                    if (!openOK)
                    {
                        try
                        {
                            conn.connect();
                            openOK = true;
                        }
                        catch (SocketTimeoutException e)
                        {
                            intentos++;
                        }
                        catch (Exception ee)
                        {
                            intentos++;
                            Thread.sleep(1000);
                        }
                    }
                }
                if (!openOK) {
                    if (CommonVariables.INSTANCE.isExtendedLog())
                        Log.e("downloadData", "timeout in opening FILE");
                    // Leaving the attempt here gives a timeout result, which the outer loop
                    // retries.
                    fDownloaded.Filename = null;
                    fDownloaded.Result = DownloadResult.timeout;
                    fDownloaded.Size = 0;
                    // give up this attempt; the outer loop retries
                    break attempt;
                }

                /*
                reading file
                 */

                //get the original size
                int contentLength = conn.getContentLength();
                // When the server sends no length (-1), the caller's MainSize estimate is used for
                // progress. A null MainSize then fails on unboxing and the outer catch records an
                // error.
                long c_len = contentLength;
                if (c_len == -1) c_len = MainSize;

                if (theHandler!=null)
                {
                    // Progress starts with the total (code 20), zero bytes (21), a zero percent
                    // text (22) and the localized downloading text (23).
                    theHandler.sendMessage(createSizeMessage(20, c_len));
                    theHandler.sendMessage(createSizeMessage(21, 0));
                    // A zero total would divide by zero in the percent text, so "( 0.0% )" is sent
                    // directly.
                    if (c_len==0)
                        theHandler.sendMessage(createTextMessage(22,"( 0.0% )"));
                    else
                        theHandler.sendMessage(createTextMessage(22,"( " + dec.format((float)0 * (float)100 / (float) c_len) + "% )"));
                    theHandler.sendMessage(createTextMessage(23,CommonVariables.INSTANCE.getMainContext ().getString(com.selvorix.components.core.R.string.Descargando)));
                }

                /*
                read the file in chunks; three consecutive failed reads abort the download
                 */

                int numIntentosLectura = 0;
                int lastulonePerc=0;
                downloadOK = false;
                long Size = 0;

                is = conn.getInputStream();
                output = new FileOutputStream (f);

                byte[] buffer = new byte[4096];
                int countLeidos;
                // The loop ends at end of stream, after three failed reads in a row, or once Size
                // reaches MaxDataSize. Stopping on the size limit leaves downloadOK false, so the
                // download is reported as an error.
                while (!downloadOK && (numIntentosLectura < 3) && (Size < MaxDataSize))
                {
                    try
                    {
                        countLeidos = is.read (buffer);
                        if ((countLeidos == -1) || (Size > MaxDataSize))
                        {
                            downloadOK = true;
                        }
                        else
                        {
                            Size = Size + countLeidos;
                            // Every good read resets the failure count, so only three failures in
                            // a row abort.
                            numIntentosLectura = 0;
                            int perc = (int) Size * 100 / contentLength;

                            if ((perc % 10 == 0) && (lastulonePerc != perc))
                            {
                                lastulonePerc = perc;
                            }

                            try {
                                output.write(buffer, 0, countLeidos);
                            } catch (IOException we) {
                                // Setting the counter to 3 before rethrowing means the generic
                                // catch below raises it past the limit, so a write failure ends
                                // the loop rather than retrying.
                                numIntentosLectura = 3;
                                throw we;
                            }
                            if (theHandler!=null) {
                                theHandler.sendMessage(createSizeMessage(21, Size));
                                if (c_len==0)
                                    theHandler.sendMessage(createTextMessage(22,"( 0.0% )"));
                                else
                                    theHandler.sendMessage(createTextMessage(22,"( " + dec.format((float)Size * (float)100 / (float) c_len) + "% )"));
                            }
                        }
                    }
                    catch(SocketTimeoutException ste)
                    {
                        // A read timeout counts as a failure and retries at once; other errors
                        // also wait one second before the next read.
                        numIntentosLectura++;
                        if (CommonVariables.INSTANCE.isExtendedLog())
                            Log.e("downloadData",ste.getMessage());
                    }
                    catch(Exception e)
                    {
                        numIntentosLectura++;
                        if (CommonVariables.INSTANCE.isExtendedLog())
                            Log.e("downloadData",e.getMessage());
                        Thread.sleep(1000);
                    }
                }

                is.close();
                output.close();

                if (downloadOK)
                {
                    fDownloaded.Filename = ruta;
                    fDownloaded.Result = DownloadResult.success;
                    // Size is the server's Content-Length, not the number of bytes counted, so it
                    // is -1 when the server sent none.
                    fDownloaded.Size = contentLength;
                }
                else
                {
                    if (CommonVariables.INSTANCE.isExtendedLog())
                        Log.e("downloadData","error reading FILE");
                    fDownloaded.Filename = null;
                    fDownloaded.Result = DownloadResult.error;
                    fDownloaded.Size = 0;
                }
            }
            catch (Exception e)
            {
                // Any exception in the attempt, including a bad URL, a file that can't be opened
                // or an interrupted sleep, is recorded as an error and retried by the outer loop.
                if (CommonVariables.INSTANCE.isExtendedLog())
                    Log.e("downloadData","exception in downloadData: " + e.getMessage());

                if (CommonVariables.INSTANCE.isExtendedLog())
                    e.printStackTrace();

                fDownloaded.Filename = null;
                fDownloaded.Result = DownloadResult.error;
                fDownloaded.Size =0;
            }

            // Only failures wait a second and count as an attempt. After the third failure the
            // last error or timeout result is returned, with a null Filename.
            if (fDownloaded.Result!=DownloadResult.success)
            {
                try {
                    Thread.sleep(1000);
                } catch (
                        InterruptedException e) {
                    if (CommonVariables.INSTANCE.isExtendedLog())
                        e.printStackTrace();
                }
                numIntentos++;
            }
        }
        return fDownloaded;
    }


    /**
     * A non-static inner class, so each instance needs an enclosing WebDownloader.
     */
    public class WebBulkDownloaderParams {
        public String UriPath;
        public String DestPath;
        public Integer FileSize;
    }

    public interface OnTaskCompleted {
        void TaskCompleted(Boolean Ok, FileDownloaded fileResult);
    }

    /**
     * A non-static inner class: onPreExecute and onPostExecute run on the UI thread, and
     * doInBackground runs the blocking download off it.
     */
    public class WebBulkDownloader extends AsyncTask<WebBulkDownloaderParams, String, FileDownloaded> {
        public OnTaskCompleted onTaskCompleted;
        public Context theContext;

        public WebBulkDownloader()
        {
            onTaskCompleted = null;
        }
        @Override
        public void onPreExecute() {
            ProgressDialog.CreateProgressDialog(CommonFunctions.getLanguageString(com.selvorix.components.core.R.string.downloading_apk), true);
            // Codes 12 and 13 set the dialog's file counter ("1 of 1") and its status text before
            // the download starts.
            ProgressDialog.handler.sendMessage(ProgressDialog.setMessage(12, "(1 " + CommonFunctions.getLanguageString(com.selvorix.components.core.R.string.de) + " 1)"));
            ProgressDialog.handler.sendMessage(ProgressDialog.setMessage(13, CommonFunctions.getLanguageString(com.selvorix.components.core.R.string.Descargando)));
        }
        public void setOnTaskCompleted(OnTaskCompleted value) {
            this.onTaskCompleted = value;
        }

        @Override
        public FileDownloaded doInBackground(WebBulkDownloaderParams... params) {
            FileDownloaded fileResult = null;
            // Only the first parameter is used; calling execute with no arguments throws here.
            WebBulkDownloaderParams aux = params[0];
            if (aux!=null) {
                // Passing the dialog's handler sends codes 20 to 23 to the progress dialog while
                // the download runs.
                fileResult = LargeDownloadFromUrl(aux.UriPath,aux.DestPath,ProgressDialog.handler,aux.FileSize);
            }
            return fileResult;
        }

        @Override
        public void onPostExecute(FileDownloaded fileResult) {
            ProgressDialog.DestroyProgressDialog();
            if(onTaskCompleted!=null) {
                // Ok is true for any non-null result, including error and timeout, so listeners
                // must check fileResult.Result to tell success apart.
                onTaskCompleted.TaskCompleted(fileResult!=null,fileResult);
            }
        }
    }
}
