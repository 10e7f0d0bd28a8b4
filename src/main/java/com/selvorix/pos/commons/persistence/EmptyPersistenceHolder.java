/*
 * Declares no fields or methods, so it carries no state or behaviour.
 */
package com.selvorix.pos.commons.persistence;

public final class EmptyPersistenceHolder {

}
