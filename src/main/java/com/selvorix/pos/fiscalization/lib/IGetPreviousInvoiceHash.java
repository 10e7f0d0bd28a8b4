/*
 * Callback whose completed method hands back a hash string, which may be null.
 */
package com.selvorix.pos.fiscalization.lib;

import org.jetbrains.annotations.Nullable;

public interface IGetPreviousInvoiceHash {
    void completed(@Nullable String hash);
}
