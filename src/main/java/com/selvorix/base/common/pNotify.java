/*
 * Declares an empty class, pNotify, with no fields or methods.
 */
package com.selvorix.base.common;

public class pNotify {
}
