/*
 * Declares an empty final class with no fields or methods.
 */
package com.selvorix.pos.components.sales;

public final class SalesPlaceholder {
}
