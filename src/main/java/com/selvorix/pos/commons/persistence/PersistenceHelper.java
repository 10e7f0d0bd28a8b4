/*
 * Declares the final class PersistenceHelper, which has no fields or methods.
 */
package com.selvorix.pos.commons.persistence;

public final class PersistenceHelper {
}
