/*
 * Deletes the file at the given path and discards File.delete's success flag.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import java.io.File;

public final class FileDeleter {
    public static void deleteFile(String path) {
        File file = new File(path);
        file.delete();
    }
}
