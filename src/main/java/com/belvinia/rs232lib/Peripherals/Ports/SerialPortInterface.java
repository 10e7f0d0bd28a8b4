/*
 * Byte-level port contract: open, write raw bytes, read into a buffer, close.
 */
package com.belvinia.rs232lib.Peripherals.Ports;

import java.io.IOException;

public interface SerialPortInterface {

    void open() throws IOException;

    void write(byte[] data) throws IOException;

    int read(byte[] buffer) throws IOException;

    void close();

}
