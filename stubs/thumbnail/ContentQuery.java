// Stand-in for the thumbnail query interface of the image loader fragment (thumbnail, partly present here): only the members the code calls.
package thumbnail;

import android.database.Cursor;
import android.net.Uri;

/** Finds the thumbnail rows of a media uri. */
public interface ContentQuery {
    Cursor query(Uri uri);
}
