/*
 * Instance wrapper over java.io.File construction, existence and length calls, which
 * ThumbStreamOpener takes as a constructor argument so it can be swapped out.
 */
package thumbnail;

import androidx.annotation.NonNull;

import java.io.File;

public class FileOps {
    public FileOps() {}

    public boolean fileExists(@NonNull File file) {
        return file.exists();
    }

    public @NonNull File fileFromPath(@NonNull String path) {
        return new File(path);
    }

    public long fileLength(@NonNull File file) {
        return file.length();
    }
}
