/*
 * Abstract base for printer commands; each subclass turns itself into a byte array and may fail
 * with PrintException.
 */
package com.pax.gl.extprinter.impl;

import com.pax.gl.extprinter.exception.PrintException;

abstract class PrintCommand {
	public PrintCommand() {}

	public abstract byte[] toBytes() throws PrintException;
}
