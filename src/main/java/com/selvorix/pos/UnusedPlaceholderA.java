/*
 * Declares a final class with no members at all.
 */
package com.selvorix.pos;

public final class UnusedPlaceholderA {
}
