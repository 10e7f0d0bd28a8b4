/*
 * Declares an empty final class that holds no fields or methods.
 */
package com.selvorix.base.components;

public final class ComponentsEmptyHolder {
}
