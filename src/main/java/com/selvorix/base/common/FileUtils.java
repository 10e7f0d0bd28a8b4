/*
 * Reports whether anything, file or directory, exists at the given path.
 */
package com.selvorix.base.common;

import java.io.File;

public final class FileUtils {
  public static boolean fileExists(final String path) {
    return new File(path).exists();
  }
}
