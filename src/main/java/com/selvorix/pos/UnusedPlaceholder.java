/*
 * Empty final class that declares no members beyond the implicit default constructor.
 */
package com.selvorix.pos;

public final class UnusedPlaceholder {}
