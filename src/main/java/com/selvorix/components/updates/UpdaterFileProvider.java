/*
 * Subclasses the androidx FileProvider without adding any behaviour of its own.
 */
package com.selvorix.components.updates;

import androidx.core.content.FileProvider;

public final class UpdaterFileProvider extends FileProvider {
}
