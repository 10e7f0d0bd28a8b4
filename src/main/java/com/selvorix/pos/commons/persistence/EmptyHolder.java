/*
 * A final class declaring no fields, methods or constructors.
 */
package com.selvorix.pos.commons.persistence;

public final class EmptyHolder {
}
