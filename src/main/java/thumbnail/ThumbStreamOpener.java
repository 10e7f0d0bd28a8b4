/*
 * Resolves a content URI to a backing file and opens it: queryPath asks contentQuery for a path,
 * isReadableFile checks it through fileOps, and openStream opens the file via the resolver,
 * returning null at any failed step. readOrientation works independently, opening the URI itself
 * and passing the stream to the header parsers. All collaborators are final and supplied by the
 * constructors.
 */
package thumbnail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Objects;

/**
 * Opens an input stream for a thumb's full URI
 */
public class ThumbStreamOpener {
    public static final String TAG = "ThumbStreamOpener";

    public final FileOps fileOps;
    public final ContentQuery contentQuery;
    public final ArrayPool arrayPool;
    public final ContentResolver resolver;
    public final List<ImageHeaderParser> parsers;

    public ThumbStreamOpener(List<ImageHeaderParser> parsers, ContentQuery contentQuery,
                             ArrayPool arrayPool, ContentResolver resolver) {
        // DEFAULT_FILE_OPS is declared below, but as a static field it is initialized when the
        // class loads, before any constructor runs.
        this(parsers, DEFAULT_FILE_OPS, contentQuery, arrayPool, resolver);
    }

    public static final FileOps DEFAULT_FILE_OPS = new FileOps();

    public ThumbStreamOpener(List<ImageHeaderParser> parsers, FileOps fileOps,
                             ContentQuery contentQuery, ArrayPool arrayPool, ContentResolver resolver) {
        this.fileOps = fileOps;
        this.contentQuery = contentQuery;
        this.arrayPool = arrayPool;
        this.resolver = resolver;
        this.parsers = parsers;
    }

    /**
     * Yields UNKNOWN_ORIENTATION when opening or parsing fails, since IOException and
     * NullPointerException are caught here rather than thrown.
     */
    public int readOrientation(Uri uri) {
        int o = ImageHeaderParser.UNKNOWN_ORIENTATION;
        InputStream is = null;
        try {
            is = resolver.openInputStream(uri);
            o = ImageHeaderParserUtils.getOrientation(parsers, is, arrayPool);
        } catch (IOException | NullPointerException ex) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Objects.toString(uri);
            }
        } finally {
            // If openInputStream throws, is stays null, so only a stream that was actually opened
            // gets closed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // Ignored.
                }
            }
        }
        return o;
    }

    /**
     * Takes column 0 of the cursor's first row as the path; a null or empty cursor, or a
     * SecurityException, gives null, and the finally block closes any cursor even after the early
     * return.
     */
    @Nullable
    public final String queryPath(@NonNull Uri uri) {
        Cursor result = null;
        try {
            result = contentQuery.query(uri);
            if (result != null && result.moveToFirst()) {
                return result.getString(0);
            }
        } catch (SecurityException ex) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Objects.toString(uri);
            }
        } finally {
            if (result != null) {
                result.close();
            }
        }
        return null;
    }

    public final boolean isReadableFile(File file) {
        // Length must exceed zero, so an existing but empty file is rejected.
        return fileOps.fileExists(file) && 0 < fileOps.fileLength(file);
    }

    /**
     * Returns null, not an exception, when no usable path or readable file is found, so callers
     * must check for null.
     */
    public InputStream openStream(Uri imageUri) throws FileNotFoundException {
        String filePath = queryPath(imageUri);
        if (!TextUtils.isEmpty(filePath)) {
            File file = fileOps.fileFromPath(filePath);
            if (isReadableFile(file)) {
                Uri fileUri = Uri.fromFile(file);
                try {
                    return resolver.openInputStream(fileUri);
                } catch (NullPointerException e) {
                    throw (FileNotFoundException) new FileNotFoundException("NPE opening uri: "
                            + imageUri + " -> " + fileUri).initCause(e);
                }
            }
        }
        return null;
    }
}
