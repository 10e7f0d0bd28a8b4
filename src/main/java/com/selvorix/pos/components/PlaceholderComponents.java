/*
 * Declares an empty final class that has no members or behaviour.
 */
package com.selvorix.pos.components;

public final class PlaceholderComponents {}
