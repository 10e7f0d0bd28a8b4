/*
 * Opens one of two serial ports and exposes its byte streams. The constructor turns the device
 * path and the pEnum settings into numeric codes and passes them to SerialPort.config. It then
 * opens the port by index with openFD and takes the input and output streams only when the
 * returned descriptor is valid. Unrecognised values fall back to defaults rather than failing:
 * COM1, 9600 baud, 8 data bits, 1 stop bit, no parity and no flow control. close releases the port
 * using the same index chosen at construction.
 */
package com.selvorix.devices.sam4s_ecr;

import com.selvorix.base.common.pEnum;
import com.serialport.SerialPort;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Clase serialDevice adaptada para HWD SAM4S ECR
 */
public class serialDevice {

    // Flow control
    public static final int FLOW_NONE     = 0;
    /**
     * These flow-control codes, like the parity, data-bit and stop-bit constants below, are the
     * numbers passed to SerialPort.config, chosen from the protocol enum in the constructor.
     */
    public static final int FLOW_XON_XOFF = 1;
    public static final int FLOW_HARDWARE = 2;

    // Ports
    public static final int PORT_COM1_INDEX = 0;
    /**
     * Port indexes are the values passed to openFD and closeFD; the constructor only ever picks
     * one of these two.
     */
    public static final int PORT_COM2_INDEX = 1;

    /**
     * The path is compared with File.getPath exactly, so any other spelling of the same device
     * falls back to index 0.
     */
    public static final String PORT_COM1_PATH = "/dev/com1";
    public static final String PORT_COM2_PATH = "/dev/com2";

    // Baud rates (by value)
    public static final int BAUD_115200 = 115200;
    /**
     * Each baud constant equals its own value, so the constructor's switch leaves any of these
     * five rates unchanged.
     */
    public static final int BAUD_57600  = 57600;
    public static final int BAUD_38400  = 38400;
    public static final int BAUD_19200  = 19200;
    public static final int BAUD_9600   = 9600;

    // Parity
    public static final int PARITY_NONE = 0;
    public static final int PARITY_ODD  = 1;
    public static final int PARITY_EVEN = 2;

    // Data bits
    public static final int DATA_BITS_8 = 8;
    public static final int DATA_BITS_7 = 7;

    // Stop bits
    public static final int STOP_BITS_1 = 1;
    public static final int STOP_BITS_2 = 2;

    // Internal state
    public int portIndex;
    /**
     * These fields hold the mapped settings after construction; config is only called in the
     * constructor, so changing them later sends nothing to the port.
     */
    public int baudRate;
    public int dataBits;
    public int stopBits;
    public int parity;
    public int flowControl;

    public SerialPort      serialPort;
    public FileDescriptor  fileDescriptor;
    /**
     * The streams stay null when openFD returns a null or invalid descriptor.
     */
    public InputStream     inputStream;
    public OutputStream    outputStream;

    // Constructor simple (sin control de flujo)
    public serialDevice(File device,
                        int baudRate,
                        pEnum.SerialPortBitsEnum dataBits,
                        pEnum.SerialPortParityEnum parity,
                        pEnum.SerialPortStopBitsEnum stopBits) throws SecurityException, IOException {
            // This is the same as the full constructor with SerialPortProtocolEnum.None, so flow
            // control is off.
            this(device, baudRate, dataBits, parity, stopBits, pEnum.SerialPortProtocolEnum.None);
        }

        // Constructor principal
        public serialDevice(File device,
                            int baudRate,
                            pEnum.SerialPortBitsEnum dataBits,
                            pEnum.SerialPortParityEnum parity,
                            pEnum.SerialPortStopBitsEnum stopBits,
                            pEnum.SerialPortProtocolEnum protocol) throws SecurityException, IOException {

            // Select port based on device path
            if (PORT_COM1_PATH.equals(device.getPath())) {
                portIndex = PORT_COM1_INDEX;
            } else if (PORT_COM2_PATH.equals(device.getPath())) {
                portIndex = PORT_COM2_INDEX;
            } else {
                // Default to COM1 if a non-standard path is passed
                portIndex = PORT_COM1_INDEX;
            }

            // Map baud rate values
            switch (baudRate) {
                // Any rate other than the five listed, such as 4800, becomes 9600 instead of being
                // rejected.
                case 9600:
                    this.baudRate = BAUD_9600;
                    break;
                case 19200:
                    this.baudRate = BAUD_19200;
                    break;
                case 38400:
                    this.baudRate = BAUD_38400;
                    break;
                case 57600:
                    this.baudRate = BAUD_57600;
                    break;
                case 115200:
                    this.baudRate = BAUD_115200;
                    break;
                default:
                    // Default to 9600 if unknown
                    this.baudRate = BAUD_9600;
                    break;
            }

            // Map data bits
            switch (dataBits) {
                // A switch on a null enum throws NullPointerException, so dataBits, stopBits,
                // parity and protocol must all be non-null.
                case b_7:
                    this.dataBits = DATA_BITS_7;
                    break;
                case b_8:
                default:
                    this.dataBits = DATA_BITS_8;
                    break;
            }

            // Map stop bits
            switch (stopBits) {
                case sb_2:
                    this.stopBits = STOP_BITS_2;
                    break;
                case sb_1:
                default:
                    this.stopBits = STOP_BITS_1;
                    break;
            }

            // Map parity
            switch (parity) {
                case prt_Odd:
                    this.parity = PARITY_ODD;
                    break;
                case prt_Even:
                    this.parity = PARITY_EVEN;
                    break;
                case prt_None:
                default:
                    this.parity = PARITY_NONE;
                    break;
            }

            // Map flow control
            switch (protocol) {
                case XonXoff:
                    this.flowControl = FLOW_XON_XOFF;
                    break;
                case Hardware:
                    this.flowControl = FLOW_HARDWARE;
                    break;
                case None:
                default:
                    this.flowControl = FLOW_NONE;
                    break;
        }

        // Initialize SerialPort
        this.serialPort = new SerialPort();
        // The mapped settings are given to config on the new SerialPort before openFD opens the
        // chosen index.
        this.serialPort.config(this.baudRate, this.dataBits, this.parity, this.stopBits, this.flowControl);

            // Open serial port and get FileDescriptor
            this.fileDescriptor = this.serialPort.openFD(this.portIndex);

            // Only get streams if FileDescriptor is valid
            if (this.fileDescriptor != null && this.fileDescriptor.valid()) {
                this.inputStream  = this.serialPort.getInputStream();
                this.outputStream = this.serialPort.getOutputStream();
            }
        }


    /**
     * Calls only closeFD, and returns true in every case, even when no streams were ever obtained.
     */
    public boolean close() {
            if (serialPort != null) {
                serialPort.closeFD(portIndex);
        }

        return true;
    }

        /**
         * Returns null when the descriptor was invalid at construction, so callers should check
         * the result before reading.
         */
        public InputStream getInputStream() {
            return inputStream;
        }

        public OutputStream getOutputStream() {
            return outputStream;
    }

}
