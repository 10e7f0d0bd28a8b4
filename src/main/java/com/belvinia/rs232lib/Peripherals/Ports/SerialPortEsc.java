package com.belvinia.rs232lib.Peripherals.Ports;

import android.util.Log;

import java.io.IOException;

/**
 * Wraps a SerialPort that is opened on first send or full receive and dropped after an I/O
 * failure, so the next call opens it again.
 */
public class SerialPortEsc {

    String mDevice;
    SerialPortConfig mConfig;
    int mFlags;

    public SerialPortEsc(String device, SerialPortConfig config, int flags) {
        mDevice = device;
        mConfig = config;
        mFlags = flags;
    }

    private SerialPort mSerialPort = null;


    /**
     * Sends nothing when the port cannot be opened; a write error closes the port and is not
     * reported to the caller.
     */
    public void SendData(byte[] buffer) {
        if (mSerialPort == null)
            open();

        if (mSerialPort != null) {
            try {
                mSerialPort.write(buffer);
            } catch (IOException io) {
                close();
            }
        }
    }

    // Reads until the buffer is full; stops early when a read returns no bytes or fails.
    public int ReceiveData(byte[] receiveBuffer) {

        int expectedLength = 0;

        if (mSerialPort == null)
            open();

        if (mSerialPort != null) {

            // TODO: Check for unexpected receive lengths!!

            do {
                // Each pass asks only for the space still free, so receiveBuffer never overflows.
                int numberOfBytesleft = receiveBuffer.length - expectedLength;

                if (numberOfBytesleft > 0) {

                    int revealedLength;
                    byte[] buffer = new byte[numberOfBytesleft];

                    try {
                        // Reveal up to the requested number of bytes left(!).
                        revealedLength = mSerialPort.read(buffer);

                        // Zero bytes or a -1 return (end of stream) ends the loop here.
                        if (revealedLength <= 0)
                            throw new Exception();
                    } catch (IOException io) {
                        // InputStream was disconnected
                        close();
                        break;
                    } catch (Exception ex) {
                        break;
                    }

                    // Store revealed characters into the return buffer
                    for (int i = 0; i < revealedLength; i++) {
                        receiveBuffer[expectedLength++] = buffer[i];
                    }
                }
            } while (expectedLength < receiveBuffer.length);
        }

        return expectedLength;
    }

    /**
     * Drains at most 100 reads of 64 bytes, stopping early when a read returns zero bytes.
     */
    public void ClearReceiveBuffer() {
        if (mSerialPort == null)
            return;
        try {
            for (int i = 0; i < 100; i++)
            {
                byte[] tmp = new byte[64];
                int revealedLength = mSerialPort.read(tmp);
                if (revealedLength == 0)
                    return;
            }
            Log.e("PrinterEsc.java", "Garbage from printer constantly received");
        } catch (IOException io) {
            // InputStream was disconnected
            close();
        }
    }

    /**
     * Does not open the port; returns 0 when it is not open. The deadline is checked only after
     * each read, so a blocking read can overrun it.
     */
    public int ReceiveWithTimeout(byte[] receiveBuffer, int timeoutMs) {
        long timeOut = System.currentTimeMillis() + timeoutMs;
        int expectedLength = 0;
        if (mSerialPort == null) {
            return expectedLength;
        }

        // A -1 from read stores nothing and the loop goes on until the timeout or a full buffer.
        do {
            int numberOfBytesleft = receiveBuffer.length - expectedLength;
            if (numberOfBytesleft <= 0)
                break;

            int revealedLength;
            byte[] buffer = new byte[numberOfBytesleft];

            try {
                // Reveal up to the requested number of bytes left(!).
                revealedLength = mSerialPort.read(buffer);
            } catch (IOException io) {
                // InputStream was disconnected
                close();
                break;
            }

            // Store revealed characters into the return buffer
            for (int i = 0; i < revealedLength; i++) {
                receiveBuffer[expectedLength++] = buffer[i];
            }

        }
        while (System.currentTimeMillis() < timeOut && expectedLength < receiveBuffer.length);

        return expectedLength;
    }


    /*
    * Reads byte by byte until the given end byte has been received (it is stored too),
    * the buffer is full or the timeout expires. Returns the number of bytes stored.
    */
    public int ReceiveWithTimeout(byte[] receiveBuffer, int timeoutMs, byte responseByteLenght) {
        long timeOut = System.currentTimeMillis() + timeoutMs;
        int expectedLength = 0;
        if (mSerialPort == null) {
            return expectedLength;
        }

        do {
            int numberOfBytesleft = receiveBuffer.length - expectedLength;
            if (numberOfBytesleft <= 0)
                break;

            int revealedLength;
            byte[] buffer = new byte[1];
            try {
                revealedLength = mSerialPort.read(buffer);
                // Store revealed characters into the return buffer
                if (revealedLength == 1) {
                    receiveBuffer[expectedLength++] = buffer[0];
                    if (buffer[0] == responseByteLenght) break;
                }
            } catch (IOException io) {
                // InputStream was disconnected
                close();
                break;
            }


        }
        while (System.currentTimeMillis() < timeOut && expectedLength < receiveBuffer.length);

        return expectedLength;
    }

    /**
     * On failure the port stays null, so callers treat it as not open; this reads mConfig fields
     * without null checks.
     */
    private void open() {
        if (mSerialPort == null) {
            try {
                mSerialPort = new SerialPort(mDevice, mConfig.baudRate.getValue(), mConfig.dataBits.getValue(), mConfig.parity.getValue(), mConfig.stopBits.getValue(), mConfig.flowControl.getValue(), mFlags);
                mSerialPort.open();
            } catch (SecurityException | IOException ex) {
                mSerialPort = null;
            }
        }

    }

    public void close() {
        if (mSerialPort != null) {
            mSerialPort.close();
            mSerialPort = null;
        }
    }

}
