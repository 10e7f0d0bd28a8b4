/*
 * Downloads the body of a URL to a local file and returns the file's path. The simple path reads
 * the whole response into memory and then writes it in one go, returning "" on IOException. The
 * large path streams 1 KB chunks straight to the file and retries both connecting and reading. It
 * reports progress to ProgressDialogCustomized and returns null when every attempt fails. Both
 * paths use dirTo as the target when it is non-empty; otherwise they build the target from a
 * storage directory and the last segment of the URL.
 */
package com.selvorix.base.common;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selvorix.components.messages.ProgressDialogCustomized;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

public class pDownloader {

    /**
     * Returns the path written, or "" when opening, reading or writing throws IOException. The
     * file is created only after the last read, because the whole body is first collected in
     * memory.
     */
    public static String DownloadFromUrl(String url, String dirTo) {
        try {
            URL myUrl = new URL(url);

            String input_string = "";
            File file = null;
            if (pBasics.isNotNullAndEmpty(dirTo)) {
                input_string = dirTo;
                file = new File(input_string);
            } else {
                input_string = pExternalStorage.getExternalStoragePath("tmp") + "/" + GetFileNameOnly(url);
                file = new File(input_string);
            }

            System.currentTimeMillis();

            if (psCommon.INSTANCE.isExtendedLog())
                myUrl.toString();

            URLConnection ucon = myUrl.openConnection();
            InputStream is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            try {
                ByteArrayOutputStream baf2 = new ByteArrayOutputStream();

                byte[] buf2 = new byte[50];
                while (true) {
                    int len2 = bis.read(buf2, 0, buf2.length);
                    if (len2 != -1) {
                        baf2.write(buf2, 0, len2);
                    }
                    else {

                        // A read result of -1 means end of stream, so everything collected is
                        // written in a single call before the path is returned; the finally block
                        // still closes bis.
                        FileOutputStream fos = new FileOutputStream(file);
                        fos.write(baf2.toByteArray());
                        fos.close();
                        if (psCommon.INSTANCE.isExtendedLog())
                            java.lang.System.currentTimeMillis();
                        return input_string;
                    }
                }
            } finally {
                bis.close();
            }
        } catch (IOException e) {
            if (psCommon.INSTANCE.isExtendedLog())
                e.toString();
            return "";
        }
    }

    /**
     * lastIndexOf returns -1 when there is no slash, so substring(0) returns the whole string. For
     * example, "a/b/c.txt" gives "c.txt", and a trailing slash gives "".
     */
    public static String GetFileNameOnly(String totalFile) {
        int slashIndex = totalFile.lastIndexOf("/");
        return totalFile.substring(slashIndex + 1);
    }

    /**
     * Shows progress and leaves forceNullResult off, so an exception leads to another outer
     * attempt rather than an immediate null.
     */
    public static String LargeDownloadFromUrl(String url, String dirTo, Handler handler, Integer minimalsize) {
        return LargeDownloadFromUrl(url,dirTo,handler,minimalsize,true,false);
    }

    /**
     * arg2 is an int, so the cast keeps only the low 32 bits of value.
     */
    public static Message createLongMessage(int indicator,long value) {
        Message msg = new Message();
        msg.arg1 = indicator;
        msg.arg2 = (int)value;
        return msg;
    }

    public static Message createStringMessage(int indicator,String value) {
        Message msg = new Message();
        msg.arg1 = indicator;
        msg.obj = value;
        return msg;
    }

    /**
     * Passes showProgress false and forceNullResult true, so the first exception ends the download
     * with null.
     */
    public static String LargeDownloadFromUrl(String url, String dirTo, Handler handler, Integer minimalsize,boolean isAnUpdateDemo) {
        return LargeDownloadFromUrl(url,dirTo,handler,minimalsize,false,true);
    }

    /**
     * Makes up to three outer attempts, and each one reopens the connection. Without dirTo, the
     * first attempt picks external storage, or internal storage when the external path is null.
     * Later attempts reuse that path, since input_string is already set.
     */
    public static String LargeDownloadFromUrl(String url, String dirTo, Handler handler, Integer minimalsize,boolean showProgress,boolean forceNullResult) {
        new DecimalFormat("##0.0",psCommon.INSTANCE.getPosDecimalFormatSymbols());
        File file = null;
        String out = null;
        String input_string = dirTo;
        int retryCount = 0;
        URLConnection ucon = null;
        InputStream is;
        FileOutputStream fos;
        while (out == null && retryCount <= 2) {
            try {
                URL myUrl = new URL(url);
                if (pBasics.isNotNullAndEmpty(input_string)) {
                    file = new File(input_string);
                } else {
                    String storagePath = com.selvorix.base.common.pExternalStorage.getExternalStoragePath();
                    if (storagePath == null) {
                        storagePath = com.selvorix.base.common.pExternalStorage.getInternalStoragePath();
                    }
                    input_string = storagePath + "/" + GetFileNameOnly(url);
                    file = new File(input_string);
                }
                System.currentTimeMillis();
                int count = 0;
                ucon = myUrl.openConnection();
                // Waits up to 20 s to connect and up to 8 s for each read.
                ucon.setConnectTimeout(20000);
                ucon.setReadTimeout(8000);
                boolean retry = true;
                boolean encontrado = false;
                // Tries to connect up to three times. A timeout retries at once; any other
                // exception waits 5 s first. If all three tries fail, encontrado stays false and
                // this attempt yields null.
                while (retry && count < 3) {
                    try {
                        ucon.connect();
                        retry = false;
                        encontrado = true;
                    } catch (SocketTimeoutException e) {
                        count++;
                    } catch (Exception e2) {
                        count++;
                        Thread.sleep(5000);
                    }
                }
                if (encontrado) {
                    retry = true;
                    count = 0;
                    int contentLength = 0;
                    try {
                        contentLength = ucon.getContentLength();
                    } catch (Exception e3) {
                    }
                    long filelength = contentLength;
                    // When the server gives no length (-1), minimalsize serves as the estimated
                    // size for the progress scale.
                    if (filelength == -1)
                        filelength = minimalsize;
                    if (showProgress)
                        ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString("descargando_datos_demo_download"));
                    psCommon.INSTANCE.isExtendedLog();
                    is = ucon.getInputStream();
                    fos = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int len1;
                    long currentValue = 0;
                    int oldPercents = 0;
                    // retry stays true while the last read attempt failed or nothing has been read yet
                    while (count < 3) {
                        try {
                            // count is reset after every successful read. So only three failures
                            // in a row end the loop, with retry left true, while isolated failures
                            // are tolerated.
                            if (((len1 = is.read(buffer)) == -1))
                                break;
                            currentValue += len1;
                            count = 0;
                            int percentage = (int) currentValue * 100 / contentLength;
                            if ((percentage % 10 == 0) && (oldPercents != percentage)) {
                                oldPercents = percentage;
                            }
                            fos.write(buffer, 0, len1);
                            if (showProgress) {
                                // progress is reported on a 0..500 scale
                                if (filelength != 0) {
                                    try {
                                        // For example, 250 000 of 1 000 000 bytes gives 125 on the
                                        // 0..500 scale.
                                        ProgressDialogCustomized.setProgress((long) ((float) currentValue / filelength * 500F));
                                    } catch (Exception ignored) {
                                    }
                                } else {
                                    try {
                                        ProgressDialogCustomized.setProgress(0);
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                            retry = false;
                            count = 0;
                        } catch (SocketTimeoutException e) {
                            if (psCommon.INSTANCE.isExtendedLog())
                                Log.e("downloadData", e.getMessage());
                            count++;
                            retry = true;
                        } catch (Exception e2) {
                            if (psCommon.INSTANCE.isExtendedLog())
                                Log.e("downloadData", e2.getMessage());
                            count++;
                            Thread.sleep(5000);
                            retry = true;
                        }
                    } // WHILE
                    is.close();
                    fos.close();
                    // The loop breaks at end of stream before it reaches retry = false. So the
                    // download succeeds only if the chunk before end of stream was read cleanly.
                    // An empty body counts as a failure, because retry was set true before the
                    // loop.
                    if (!retry) {
                        out = input_string;
                        if (psCommon.INSTANCE.isExtendedLog())
                            java.lang.System.currentTimeMillis();
                    } else {
                        if (psCommon.INSTANCE.isExtendedLog())
                            Log.e("downloadData", "error reading FILE");
                        out = null;
                    }
                } else {
                    if (psCommon.INSTANCE.isExtendedLog())
                        Log.e("downloadData", "timeout in opening FILE");
                    out = null;
                }
            } catch (Exception e) {
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e("downloadData", "exception in downloadData: " + e.getMessage());
                if (psCommon.INSTANCE.isExtendedLog()) {
                    Log.e("downloadData", "url: " + url);
                }
                if (psCommon.INSTANCE.isExtendedLog()) {
                    e.printStackTrace();
                }
                // With forceNullResult, any exception stops all further attempts and returns null.
                if (forceNullResult) {
                    return null;
                }
                out = null;
            }
            // Waits 1 s before the next outer attempt; retryCount goes up whether or not this
            // attempt succeeded.
            if (out == null) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e2) {
                    if (psCommon.INSTANCE.isExtendedLog()) {
                        e2.printStackTrace();
                    }
                }
            }
            retryCount++;
        }
        return out;
    }
}
