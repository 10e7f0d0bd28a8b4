/*
 * Declares an empty final class with no fields or methods.
 */
package com.selvorix.pos;

public final class EmptyHolder {
}
