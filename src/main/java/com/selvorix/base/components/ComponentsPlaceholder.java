/*
 * Empty final class with no members, fields or behaviour.
 */
package com.selvorix.base.components;

public final class ComponentsPlaceholder {
}
