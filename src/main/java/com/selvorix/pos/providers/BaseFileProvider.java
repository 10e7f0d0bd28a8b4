/*
 * Base for a read-only file provider: insert, update and delete throw, getType guesses a MIME type
 * from the URI, and query answers with one row describing the file. Subclasses supply the size by
 * overriding getDataLength and may override getFileName.
 */
package com.selvorix.pos.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

public abstract class BaseFileProvider extends ContentProvider {
    public static final String[] DEFAULT_PROJECTION = new String[] {
            OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new RuntimeException("Operation not supported");
    }

    @Override
    public String getType(Uri uri) {
        // The guess uses the extension at the end of the whole URI string; for example, a name
        // ending in .pdf maps to application/pdf, and an unknown extension gives null.
        return URLConnection.guessContentTypeFromName(uri.toString());
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new RuntimeException("Operation not supported");
    }

    /**
     * Streams the input into dst in 1 KB chunks until read signals the end of the stream, then
     * closes both streams, including the caller's input.
     */
    public static void copy(InputStream in, File dst) throws IOException {
        FileOutputStream out = new FileOutputStream(dst);
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) >= 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // A caller that asks for no columns gets the display name and the size.
        if (projection == null) {
            projection = DEFAULT_PROJECTION;
        }

        // Builds one row whatever the selection is. Each requested column is filled in projection
        // order, and any column this class does not know gets null.
        MatrixCursor cursor = new MatrixCursor(projection, 1);
        MatrixCursor.RowBuilder b = cursor.newRow();
        for (String col : projection) {
            if (OpenableColumns.DISPLAY_NAME.equals(col)) {
                b.add(getFileName(uri));
            } else if (OpenableColumns.SIZE.equals(col)) {
                b.add(getDataLength(uri));
            } else { // unknown, just add a null
                b.add(null);
            }
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new RuntimeException("Operation not supported");
    }

    public long getDataLength(Uri uri) {
        // The default -1 is reported as SIZE when a subclass does not know the length.
        return -1;
    }

    public String getFileName(Uri uri) {
        return uri.getLastPathSegment();
    }
}
