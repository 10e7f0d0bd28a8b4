/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.selvorix.pos.exporters;

final public class EmptyExporterHolder {
}
