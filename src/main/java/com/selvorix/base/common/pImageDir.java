/*
 * Resolves one cache root directory per process and builds paths under it for cached images, web
 * images and exports, creating folders as it goes. It also deletes cached images. Every method
 * starts from getCachePath, which stores its answer in the static cacheResolved and cachePath
 * fields. Image paths take the form root + "/imagecache/" + folder + a three-letter kind prefix +
 * code + ".jpg". When the root is empty, the path builders return "" and the delete methods do
 * nothing.
 */
package com.selvorix.base.common;

import android.os.StatFs;

import java.io.File;

public class pImageDir {

    public enum ImageKind {
        Articulo,
        Grupo,
        Familia,
        SubFamilia,
        TreeNode
    }

    /**
     * Once true, getCachePath returns cachePath without checking storage again. An empty result is
     * kept this way too, so setting this back to false is what forces a fresh resolution.
     */
    public static boolean cacheResolved = false;
    public static String cachePath;

    /**
     * Deletes depth first: children go before their directory, because File.delete only removes a
     * directory once it is empty.
     */
    public static void deleteRecursively(File f) {
        if (f.isDirectory()) {
            for (File child : f.listFiles()) {
                deleteRecursively(child);
            }
        }
        f.delete();
    }

    /**
     * Removes the whole imagecache tree, including every size folder and webimages. Any exception
     * is swallowed, so a failed delete goes unreported.
     */
    public static void DeleteAllImages() {
        String cachePath = getCachePath();
        if (pBasics.isNotNullAndEmpty(cachePath)) {
            try {
                deleteRecursively(new File(cachePath + "/imagecache/"));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Deletes the image for one kind and code from each subfolder of imagecache. For example,
     * Articulo with code "123" removes "<root>/imagecache/64x64/ART123.jpg" and the same name in
     * every other subfolder. Files lying directly in imagecache are not touched.
     */
    public static void DeleteImageFiles(ImageKind kind, String code) {
        String kind_prefix;
        String cachePath = getCachePath();
        if (!pBasics.isNotNullAndEmpty(cachePath)) {
            return;
        }
        // These prefixes must stay equal to the ones in getImage and getImageWithPrefix, or the
        // files those methods name will not be found here.
        switch (kind) {
            case Articulo:
                kind_prefix = "ART";
                break;
            case Grupo:
                kind_prefix = "GRP";
                break;
            case Familia:
                kind_prefix = "FAM";
                break;
            case SubFamilia:
                kind_prefix = "SUB";
                break;
            case TreeNode:
                kind_prefix = "TRE";
                break;
            default:
                kind_prefix = "";
                break;
        }
        String cacheName = kind_prefix + code + ".jpg";
        String cacheDir = cachePath + "/imagecache/";
        File dir = new File(cacheDir);
        // If nothing has been cached yet, the folder is absent and the method just returns.
        if (dir.exists() && dir.isDirectory()) {
            for (File d : dir.listFiles()) {
                if (d.isDirectory()) {
                    String cacheParent = d.getAbsolutePath() + "/" + cacheName;
                    File cacheParentFile = new File(cacheParent);
                    if (cacheParentFile.exists()) {
                        cacheParentFile.delete();
                    }
                }
            }
        }
    }

    public static String getCachePath() {
        String rc="";

        if (cacheResolved)
            return cachePath;

        rc=pExternalStorage.getExternalStoragePath();

        // The fallback only runs when the external path is null. An empty string returned from
        // there is kept as is, and it marks the cache as unavailable.
        if (rc==null) {
            StatFs statFs = new StatFs("/data");
            int blockSize = statFs.getBlockSize();
            int totalBlocks = statFs.getBlockCount();

            // The product is widened to long before multiplying so it cannot overflow int. The
            // threshold is 1 GiB. For example, 4096-byte blocks × 300000 blocks = 1,228,800,000
            // bytes, which exceeds 1,073,741,824, so a "cachefiles" folder beside the app's files
            // directory is used. Anything at or below the threshold leaves the cache disabled.
            if ((long) totalBlocks * blockSize > 1073741824L) {
                String strCache = psCommon.INSTANCE.getContext().getFilesDir().getParent();
                File ficCache = new File(strCache);
                ficCache = new File(ficCache, "cachefiles");
                if (!ficCache.exists())
                    ficCache.mkdirs();
                strCache += "/cachefiles/";
                rc = strCache;
            } else {
                rc = "";
            }
        }

        // Stores the result even when it is "", so later calls skip the storage checks entirely.
        cacheResolved = true;
        cachePath = rc;

        return rc;
    }

    /**
     * Creates the exports folder if needed and returns a path inside it. The file itself is not
     * created.
     */
    public static String getFile(String tempName) {
        String cachePath = getCachePath();
        if (pBasics.isNotNullAndEmpty(cachePath)) {
            cachePath += "/exports/";
            File imagedir = new File(cachePath);
            if (!imagedir.exists() || !imagedir.isDirectory())
                imagedir.mkdirs();
            return cachePath + tempName;
        }
        return "";
    }

    /**
     * Groups images by requested size. For example, width 120, height 80, Articulo "A1" gives
     * "<root>/imagecache/120x80/ARTA1.jpg". The size folder is created even if the caller never
     * writes the file.
     */
    public static String getImage(ImageKind kind, String code, int width, int height) {
        String cachePath = getCachePath();
        if (pBasics.isNotNullAndEmpty(cachePath)) {
            cachePath += "/imagecache/";
            cachePath += String.valueOf(width) + "x" + String.valueOf(height) + "/";
            File imagedir = new File(cachePath);
            if (!imagedir.exists() || !imagedir.isDirectory())
                imagedir.mkdirs();
            switch (kind) {
                case Articulo:
                    cachePath += "ART";
                    break;
                case Grupo:
                    cachePath += "GRP";
                    break;
                case Familia:
                    cachePath += "FAM";
                    break;
                case SubFamilia:
                    cachePath += "SUB";
                    break;
                case TreeNode:
                    cachePath += "TRE";
                    break;
            }
            cachePath += code + ".jpg";
            return cachePath;
        }
        return "";
    }

    public static String getImageForUrl(String url) {
        String cachePath = getCachePath();
        if (pBasics.isNotNullAndEmpty(cachePath)) {
            cachePath += "/imagecache/";
            cachePath += "webimages/";
            File imagedir = new File(cachePath);
            if (!imagedir.exists() || !imagedir.isDirectory())
                imagedir.mkdirs();
            // The file name is the text after the last '/', so two URLs ending in the same segment
            // share one cached file. A URL with no '/' gives lastIndexOf -1, so the whole string
            // becomes the name.
            cachePath += url.substring(url.lastIndexOf('/') + 1, url.length());
            return cachePath;
        }
        return "";
    }

    /**
     * Works like getImage, but the folder is named by the caller's dir string instead of a size.
     * DeleteImageFilesWithPrefix can then clear that folder by the same tag.
     */
    public static String getImageWithPrefix(ImageKind type, String code, String dir) {
        String cachePath = getCachePath();
        if (pBasics.isNotNullAndEmpty(cachePath)) {
            cachePath = cachePath + "/imagecache/" + dir + "/";
            File imagedir = new File(cachePath);
            if (!imagedir.exists() || !imagedir.isDirectory()) {
                imagedir.mkdirs();
            }
            switch (type) {
                case Articulo:
                    cachePath += "ART";
                    break;
                case Grupo:
                    cachePath += "GRP";
                    break;
                case Familia:
                    cachePath += "FAM";
                    break;
                case SubFamilia:
                    cachePath += "SUB";
                    break;
                case TreeNode:
                    cachePath += "TRE";
                    break;
            }
            return cachePath + code + ".jpg";
        }
        return "";
    }

    /**
     * The first call here triggers cache-root resolution, so it also fixes the answer for the rest
     * of the process.
     */
    public static boolean isCacheAccesible() {
        String cachedir = getCachePath();
        if (pBasics.isNotNullAndEmpty(cachedir))
            return true;
        else
            return false;
    }

    public static void DeleteImageFilesWithPrefix(ImageKind kind, String tag) {
    String kind_prefix;
        String cachePath = getCachePath();
        if (!pBasics.isNotNullAndEmpty(cachePath)) {
            return;
        }
        switch (kind) {
            case Articulo:
            case Grupo:
            case Familia:
            case SubFamilia:
            case TreeNode:
                kind_prefix = "";
                break;
            default:
                kind_prefix = "";
                break;
        }
        // Targets the folder that getImageWithPrefix fills for this tag. Each entry directly
        // inside it is deleted, but subfolders that are not empty survive, since File.delete
        // cannot remove them.
        String cacheDir = cachePath + "/imagecache/" + tag + "/";
        File dir = new File(cacheDir);
        if (dir.exists()&& dir.isDirectory()) {
            for(File file: dir.listFiles()) {
                file.delete();
            }
        }
    }
}
