/*
 * Looks up the device's public IP address on a new background thread by fetching the plain-text
 * body of api.ipify.org. The result goes to the callback on the main thread, or null goes there if
 * anything throws.
 */
package com.selvorix.base.common;

import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class pExternalIp {

    public interface IExternalIpCallback {
        void onExternalIpResolved(String externalIp);
    }

    public static void resolveExternalIp(IExternalIpCallback callback) {
        new Thread(() -> {
            try {
                URL url = new URL("https://api.ipify.org");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("User-Agent", "Mozilla/5.0");

                String ip;
                // The "\\A" delimiter makes next() return the whole response body as one token.
                try (Scanner s = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                    ip = s.next();
                }
                // Posting through the main looper runs the callback on the UI thread; a null
                // callback is simply skipped.
                if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onExternalIpResolved(ip));
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onExternalIpResolved(null));
            }
        }).start();
    }

}
