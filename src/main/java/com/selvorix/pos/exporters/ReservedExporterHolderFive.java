/*
 * Final class with an empty body: it declares no fields, constructors or methods.
 */
package com.selvorix.pos.exporters;

public final class ReservedExporterHolderFive {
}
