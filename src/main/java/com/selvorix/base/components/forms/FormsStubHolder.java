/*
 * An empty final class with no declared fields or methods.
 */
package com.selvorix.base.components.forms;

public final class FormsStubHolder {
}
