package com.selvorix.base.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Folders of the program on the device's storage: the external (shared) files folder when it is
 * mounted and writable, its sub-folders, the downloads folder and the internal cache.
 */
public final class pExternalStorage {

    private pExternalStorage() {}

    /**
     * The program's folder on the external storage, ending in "/", or null when no writable
     * external storage is mounted.
     */
    public static String getExternalStoragePath() {
        // Only MEDIA_MOUNTED counts, so a read-only mount also gives null.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return null;
        Context context = psCommon.getContextMain();
        if (context == null) return null;
        File dir = context.getExternalFilesDir(null);
        if (dir == null) return null;
        // The folder is created when missing; if that fails or it is not writable, callers get
        // null rather than a path they cannot write to.
        if (!dir.exists() && !dir.mkdirs()) return null;
        if (!dir.canWrite()) return null;
        return dir.getAbsolutePath() + "/";
    }

    /**
     * A sub-folder ("tmp", "/tmp" ...) of the external folder, created when missing; without
     * external storage the sub-folder is made in the internal storage. No trailing "/".
     */
    public static String getExternalStoragePath(String folder) {
        String root = getExternalStoragePath();
        // Without external storage this falls back to the cache folder, so callers always get a
        // path.
        if (root == null) root = getInternalStoragePath() + "/";
        // Leading and trailing slashes are stripped: "/tmp/" becomes "tmp". Null or "" gives the
        // root folder itself.
        String name = folder == null ? "" : folder.replaceAll("^/+", "").replaceAll("/+$", "");
        File dir = new File(root + name);
        if (!dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** The downloads folder of the program, created when missing. */
    public static String getDownloadsPath() {
        Context context = psCommon.getContextMain();
        File dir = context != null ? context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) : null;
        if (dir == null) dir = new File(getInternalStoragePath(), Environment.DIRECTORY_DOWNLOADS);
        if (!dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** The program's private cache folder. */
    public static String getInternalStoragePath() {
        Context context = psCommon.getContextMain();
        // Without a main context this falls back to the JVM temporary folder.
        if (context == null) return new File(System.getProperty("java.io.tmpdir")).getAbsolutePath();
        return context.getCacheDir().getAbsolutePath();
    }
}
