package com.pelribex.hardware.serial;

import java.util.EventObject;

/**
 * Event from SerialPort Driver
 */
public class SerialPortEvent extends EventObject {
    /* Serial port event types */
    public static final int SERIAL_EVENT_BI = 10; // Break interrupt
    /**
     * The type codes are distinct ints from 1 to 10 and come back unchanged from getEvent.
     */
    public static final int SERIAL_EVENT_CD = 6; // Carrier Detect
    public static final int SERIAL_EVENT_CTS = 3; // Clear To Send
    public static final int SERIAL_EVENT_DATA_AVAILABLE = 1; // Data Available
    public static final int SERIAL_EVENT_DSR = 4; // Data Set Ready
    public static final int SERIAL_EVENT_FE = 9; // Framing error
    public static final int SERIAL_EVENT_OE = 7; // Overrun error
    public static final int SERIAL_EVENT_OUTPUT_BUFFER_EMPTY = 2; // Output Buffer Empty
    public static final int SERIAL_EVENT_PE = 8; // Parity error
    public static final int SERIAL_EVENT_RI = 5; // Ring Indicator

    /**
     * Only a private long constant; it is not named serialVersionUID, so serialization does not
     * use it.
     */
    private static final long mVersionUID = -4863829099676777852L;

    private SerialPort mPortObject;
    private String mPort;
    private int mEvent;

    /**
     * Create a SerialPortEvent
     *
     * @param source     is the object generating the event
     * @param portObject is the SerialPort object
     * @param port       is the port name
     * @param type       is the integer event type
     */
    public SerialPortEvent(Object source, SerialPort portObject, String port, int type) {
        // EventObject rejects a null source, so the source must never be null even when a port
        // object is given.
        super(source);
        mPortObject = portObject;
        mPort = port;
        // The type is stored as given, with no check against the SERIAL_EVENT_ constants.
        mEvent = type;
    }

    /**
     * The event type
     *
     * @return the integer
     */
    public int getEvent() {
        return mEvent;
    }

    public String getPort() {
        return mPort;
    }

    /**
     * Get the SerialPort Object
     */
    public SerialPort getPortObject() {
        return mPortObject;
    }
}
