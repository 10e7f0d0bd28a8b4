/*
 * Declares a final class with no members, so it offers nothing to call.
 */
package com.selvorix.pos.assist;

public final class EmptyUtils {

}
