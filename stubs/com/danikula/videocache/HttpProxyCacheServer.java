// Stand-in for AndroidVideoCache (com.danikula.videocache, not served here): only the members the POS calls.
package com.danikula.videocache;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;

/**
 * Caches remote videos in the app's cache folder. getProxyUrl answers the cached file once it is complete;
 * until then it answers the remote url and fetches the file into the cache in the background.
 */
public class HttpProxyCacheServer {
    private final File cacheDir;
    private final Set<String> downloading = new HashSet<>();

    public HttpProxyCacheServer(Context context) {
        this.cacheDir = new File(context.getCacheDir(), "video-cache");
    }

    public String getProxyUrl(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        File cached = new File(cacheDir, name(url));
        if (cached.exists()) {
            return cached.getAbsolutePath();
        }
        fetch(url, cached);
        // This stub gives back the remote url itself, so a player streams it straight from the
        // network while a separate copy downloads, unlike AndroidVideoCache, which gives a local
        // proxy URL that caches as it streams.
        return url;
    }

    private void fetch(final String url, final File target) {
        synchronized (downloading) {
            if (!downloading.add(url)) {
                return;
            }
        }
        new Thread(() -> {
            File part = new File(target.getPath() + ".download");
            try {
                cacheDir.mkdirs();
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                part.renameTo(target);
            } catch (Exception e) {
                part.delete();
            } finally {
                synchronized (downloading) {
                    downloading.remove(url);
                }
            }
        }, "video-cache").start();
    }

    private static String name(String url) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(url.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            int dot = url.lastIndexOf('.');
            String ext = dot > url.lastIndexOf('/') && url.length() - dot <= 5 ? url.substring(dot) : "";
            return sb + ext;
        } catch (Exception e) {
            return Integer.toHexString(url.hashCode());
        }
    }
}
