/*
 * Declares an empty final class with no members, state or behaviour.
 */
package com.selvorix.base.components.forms;

public final class FormsHolder {

}
