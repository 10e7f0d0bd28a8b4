/*
 * Declares an empty final class with no fields or methods.
 */
package com.selvorix.base.components.forms;

public final class FormsHolder2 {
    
}
