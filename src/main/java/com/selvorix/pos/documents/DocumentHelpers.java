/*
 * Declares an empty final class with no members and no behaviour.
 */
package com.selvorix.pos.documents;

public final class DocumentHelpers {
}
