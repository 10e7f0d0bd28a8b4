/*
 * Serves files from the app's private files directory under the content URI below, opening them as
 * ParcelFileDescriptors. Every URI path is resolved through getFileForUri, which confines it to
 * that directory, and the mode string is translated by parseMode.
 */
package com.selvorix.pos.providers;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileProvider extends BaseFileProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.selvorix.pos.files/");

    /**
     * Maps the standard mode strings to descriptor flags: w and wt truncate, wa appends, rw keeps
     * the contents and rwt truncates. Any other string, null included, throws.
     */
    public static int parseMode(String mode) {
        if ("r".equals(mode)) {
            return ParcelFileDescriptor.MODE_READ_ONLY;
        }

        if ("w".equals(mode) || "wt".equals(mode)) {
            return ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY
                    | ParcelFileDescriptor.MODE_TRUNCATE;
        }

        if ("wa".equals(mode)) {
            return ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY
                    | ParcelFileDescriptor.MODE_APPEND;
        }

        if ("rw".equals(mode)) {
            return ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE;
        }

        if ("rwt".equals(mode)) {
            return ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE
                    | ParcelFileDescriptor.MODE_TRUNCATE;
        }

        throw new IllegalArgumentException("Bad mode '" + mode + "'");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = getFileForUri(uri);
        // The file must already exist, so the MODE_CREATE flag in the write modes never creates a
        // new file here.
        if (!file.exists()) {
            throw new FileNotFoundException(uri.getPath());
        }

        return ParcelFileDescriptor.open(file, parseMode(mode));
    }

    @Override
    public long getDataLength(Uri uri) {
        File file;
        try {
            file = getFileForUri(uri);
        } catch (FileNotFoundException e) {
            // A path outside the files directory reports size 0; a missing file inside it also
            // gives 0 from File.length.
            return 0;
        }
        return file.length();
    }

    private File getFileForUri(Uri uri) throws FileNotFoundException {
        File base = getContext().getFilesDir();
        File file = new File(base, uri.getPath());
        String basePath;
        String filePath;
        try {
            basePath = base.getCanonicalPath();
            filePath = file.getCanonicalPath();
        } catch (IOException e) {
            throw new FileNotFoundException(uri.getPath());
        }
        // Canonical paths resolve .. segments and symbolic links, so a path such as
        // /../shared_prefs/a.xml ends up outside the base and is refused. Appending the separator
        // keeps a sibling directory such as files2 from passing the prefix test.
        if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
            throw new FileNotFoundException(uri.getPath());
        }
        return new File(filePath);
    }
}
