/*
 * Holds one device's model, serial and print settings, and a single connection that every send and
 * read shares and opens on demand. setDeviceKind and then setDeviceName load the model and set the
 * connection kind. CreatePort checks that kind and the resolved port; OpenPort builds a socket or
 * serial port and keeps its two streams, which SendText, ReceiveText and the InitAsync reader all
 * use. ClosePort releases everything and notifies the closed-event listener. DisposePort also
 * clears the created flag, so the next OpenPort runs CreatePort again. Subclasses hook in through
 * Cache_Commands and Command_Test.
 */
package com.selvorix.base.components.devices;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pSerial;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpDevicesData;
import com.selvorix.base.persistence.fpDeviceModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A configured device (printer, drawer, display, scale, reader ...): its model and commands, the
 * port settings read from t0_Dispositivos, and the connection to it. Serial ports are opened
 * through the native serial driver, network devices through a TCP socket (host:port, 9100 by
 * default); the other connection kinds are driven by their own classes (Internal, Bluetooth).
 */
public class fpBaseDevice {

    /** Receives what an asynchronous reading (InitAsync) gets from the device. */
    public interface OnSerialReceiverListener {
        void onSerialReceived(String data);
    }

    /** Told when a send has finished: mustClose decides whether the port is closed. */
    public interface OnClosedEventListener {
        boolean mustClose();
        void onClosed();
    }

    /**
     * Used when the network address has no ":port" suffix, so a bare host connects to 9100 while
     * "host:4000" uses 4000.
     */
    private static final int DEFAULT_NETWORK_PORT = 9100;
    private static final int CONNECT_TIMEOUT_MS = 5000;
    /**
     * Total window ReceiveText polls for an answer, counted from after the request has been
     * written.
     */
    private static final long RECEIVE_TIMEOUT_MS = 2000;

    public fpDeviceModel deviceModel = null;
    /**
     * Null until setDeviceName finds a model, and CreatePort returns 1 while it is null; protected
     * so subclasses read it directly.
     */
    protected pEnum.DeviceConnectionKindEnum connectionKind = null;
    /** The built-in device object used by subclasses for Internal connections. */
    public Object InternalDevice = null;

    private pEnum.DeviceKindEnum deviceKind = null;
    private String deviceName = null;
    private String port = null;
    private pEnum.SerialPortSpeedEnum portSpeed = pEnum.SerialPortSpeedEnum.bps_9600;
    private pEnum.SerialPortParityEnum portParity = pEnum.SerialPortParityEnum.prt_None;
    private pEnum.SerialPortBitsEnum portBits = pEnum.SerialPortBitsEnum.b_8;
    private pEnum.SerialPortStopBitsEnum portStopBits = pEnum.SerialPortStopBitsEnum.sb_1;
    private pEnum.SerialPortProtocolEnum portProtocol = pEnum.SerialPortProtocolEnum.None;
    private boolean printHeader = false;
    private boolean printFooter = false;
    private boolean graphicPrint = false;
    private int graphicWidth = 0;
    private boolean isBluetooth21AndUp = true;
    private boolean portStatus = false;
    private boolean portDrawer = false;

    private android.calsato.serialport.SerialPort serialPort = null;
    private Socket socket = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    /**
     * Set only by a successful OpenPort and cleared first thing in ClosePort; SendText,
     * ReceiveText and InitAsync open the port themselves while it is false.
     */
    private boolean portOpened = false;
    /**
     * Set by CreatePort for Serial, USB and Network; OpenPort skips CreatePort while it is true,
     * and DisposePort clears it so changed settings are checked again on the next open.
     */
    private boolean portCreated = false;

    private OnSerialReceiverListener onSerialReceiverListener = null;
    private OnClosedEventListener onClosedEventListener = null;
    private Thread readerThread = null;
    /**
     * Volatile because the reader thread polls it while CloseAsync clears it from another thread.
     */
    private volatile boolean readingAsync = false;

    public fpBaseDevice() {}

    /** A copy of another device's settings and model (the connection is not shared). */
    public fpBaseDevice(fpBaseDevice device) {
        // A null source leaves the defaults of the no-argument constructor.
        if (device == null) return;
        this.deviceKind = device.deviceKind;
        this.deviceName = device.deviceName;
        // The model goes through fpDeviceModel's own constructor so this device holds a separate
        // instance, while InternalDevice below is the same object reference as the source's.
        this.deviceModel = device.deviceModel != null ? new fpDeviceModel(device.deviceModel) : null;
        this.connectionKind = device.connectionKind;
        this.InternalDevice = device.InternalDevice;
        this.port = device.port;
        this.portSpeed = device.portSpeed;
        this.portParity = device.portParity;
        this.portBits = device.portBits;
        this.portStopBits = device.portStopBits;
        this.portProtocol = device.portProtocol;
        this.printHeader = device.printHeader;
        this.printFooter = device.printFooter;
        this.graphicPrint = device.graphicPrint;
        this.graphicWidth = device.graphicWidth;
        this.isBluetooth21AndUp = device.isBluetooth21AndUp;
        this.portStatus = device.portStatus;
        this.portDrawer = device.portDrawer;
        // setDeviceName is not called here, so the hook runs directly to cache the copy's
        // commands; the connection fields stay at their defaults and the copy opens its own port.
        if (this.deviceModel != null) Cache_Commands();
    }

    //region model
    public fpDeviceModel getDeviceModel() { return deviceModel; }
    public pEnum.DeviceKindEnum getDeviceKind() { return deviceKind; }
    public void setDeviceKind(pEnum.DeviceKindEnum value) { deviceKind = value; }
    public pEnum.DeviceConnectionKindEnum getConnectionKind() { return connectionKind; }
    public String getDeviceName() { return deviceName; }

    /**
     * Selects the model with that device code (t0_Dispositivos.device_codigo): loads it and its
     * commands from the device catalogue, takes its connection kind and caches the commands.
     * setDeviceKind must come first.
     */
    public void setDeviceName(String value) {
        deviceName = value;
        // The name is stored even when no lookup is possible; with a null kind the model and
        // connection kind stay as they were.
        if (deviceKind == null || value == null) return;
        fpDeviceModel model = new fpDeviceModel();
        // LoadCommands runs on the fresh model before loadDeviceModel fills it for this kind and
        // code.
        model.LoadCommands();
        fpDevicesData.loadDeviceModel(deviceKind, value, model);
        // A null device code means no catalogue match: the previous model, connection kind and
        // cached commands are kept unchanged.
        if (model.getDeviceCode() == null) return;
        deviceModel = model;
        connectionKind = model.getDeviceModelConnectionKind();
        Cache_Commands();
    }

    /** Subclasses pick their commands out of the model here. */
    public void Cache_Commands() {}

    /** Subclasses send their test here; 0 when it went through. */
    public int Command_Test() { return 0; }
    //endregion

    //region settings
    public String getPort() { return port; }
    public void setPort(String value) { port = value; }
    public pEnum.SerialPortSpeedEnum getPortSpeed() { return portSpeed; }
    public void setPortSpeed(pEnum.SerialPortSpeedEnum value) { portSpeed = value; }
    public pEnum.SerialPortParityEnum getPortParity() { return portParity; }
    public void setPortParity(pEnum.SerialPortParityEnum value) { portParity = value; }
    public pEnum.SerialPortBitsEnum getPortBits() { return portBits; }
    public void setPortBits(pEnum.SerialPortBitsEnum value) { portBits = value; }
    public pEnum.SerialPortStopBitsEnum getPortStopBits() { return portStopBits; }
    public void setPortStopBits(pEnum.SerialPortStopBitsEnum value) { portStopBits = value; }
    public pEnum.SerialPortProtocolEnum getPortProtocol() { return portProtocol; }
    public void setPortProtocol(pEnum.SerialPortProtocolEnum value) { portProtocol = value; }
    public boolean getPrintHeader() { return printHeader; }
    public void setPrintHeader(boolean value) { printHeader = value; }
    public boolean getPrintFooter() { return printFooter; }
    public void setPrintFooter(boolean value) { printFooter = value; }
    public boolean getGraphicPrint() { return graphicPrint; }
    public void setGraphicPrint(boolean value) { graphicPrint = value; }
    public int getGraphicWidth() { return graphicWidth; }
    public void setGraphicWidth(int value) { graphicWidth = value; }
    public boolean getIsBluetooth21AndUp() { return isBluetooth21AndUp; }
    public void setIsBluetooth21AndUp(boolean value) { isBluetooth21AndUp = value; }
    public boolean getPortStatus() { return portStatus; }
    public void setPortStatus(boolean value) { portStatus = value; }
    public boolean getPortDrawer() { return portDrawer; }
    public void setPortDrawer(boolean value) { portDrawer = value; }

    /**
     * The port as the connection uses it: for a serial device the path of the port named in the
     * settings (the setting itself when it is already a path or is unknown).
     */
    public String getResolvedPort() {
        if (port == null) return null;
        // Only Serial and USB names go through the lookup; a Network "host:port" string is
        // returned as stored.
        if (connectionKind == pEnum.DeviceConnectionKindEnum.Serial || connectionKind == pEnum.DeviceConnectionKindEnum.USB) {
            String path = pSerial.getPathFromName(port);
            // A null or empty lookup result falls back to the raw setting.
            if (pBasics.isNotNullAndEmpty(path)) return path;
        }
        return port;
    }
    //endregion

    //region connection
    public boolean getPortOpened() { return portOpened; }
    public InputStream getInputStream() { return inputStream; }
    public OutputStream getOutputStream() { return outputStream; }

    /**
     * True when the device may be sent to: the port is open with its output stream (hardware
     * handshake, when the protocol asks for it, is applied by the serial driver itself).
     */
    public boolean waitForCTS() {
        // Checking readiness also connects; a failed open leaves portOpened false, so the result
        // is false.
        if (!portOpened) OpenPort();
        return portOpened && outputStream != null;
    }

    /** Prepares the connection for the configured port; 0 when the kind is one this class opens. */
    public int CreatePort() {
        portCreated = false;
        // Fails with 1 when there is no connection kind or the resolved port is empty, leaving
        // portCreated false so OpenPort fails too.
        if (connectionKind == null || !pBasics.isNotNullAndEmpty(getResolvedPort())) return 1;
        switch (connectionKind) {
            case Serial:
            case USB:
            case Network:
                portCreated = true;
                return 0;
            default:
                return 1;
        }
    }

    /** Opens the connection prepared by CreatePort; 0 when it is open. */
    public int OpenPort() {
        // An already open port is reused as is, so settings changed since it opened apply only
        // after ClosePort.
        if (portOpened) return 0;
        if (!portCreated && CreatePort() != 0) return 1;
        try {
            switch (connectionKind) {
                case Network: {
                    String address = getResolvedPort();
                    String host = address;
                    int tcpPort = DEFAULT_NETWORK_PORT;
                    // Splits on the last colon, so "name:9101" gives host "name" and port 9101; a
                    // colon at index 0 is not taken as a separator, and the whole string is then
                    // the host with port 9100.
                    int colon = address.lastIndexOf(':');
                    if (colon > 0) {
                        host = address.substring(0, colon);
                        // A non-numeric suffix throws NumberFormatException, which the catch below
                        // turns into a return of 1.
                        tcpPort = Integer.parseInt(address.substring(colon + 1).trim());
                    }
                    socket = new Socket();
                    // Blocks the calling thread for up to CONNECT_TIMEOUT_MS, five seconds, when
                    // the host does not answer.
                    socket.connect(new InetSocketAddress(host.trim(), tcpPort), CONNECT_TIMEOUT_MS);
                    inputStream = socket.getInputStream();
                    outputStream = socket.getOutputStream();
                    break;
                }
                case Serial:
                case USB: {
                    // The speed is converted by BaudFromEnum; bits, parity, stop bits and protocol
                    // are passed to the driver as enums.
                    serialPort = new android.calsato.serialport.SerialPort(new File(getResolvedPort()),
                            pBasics.BaudFromEnum(portSpeed), portBits, portParity, portStopBits, portProtocol);
                    inputStream = serialPort.getInputStream();
                    outputStream = serialPort.getOutputStream();
                    break;
                }
                default:
                    return 1;
            }
            // Reached only after both streams were taken, so portOpened true means they belong to
            // this open.
            portOpened = true;
            return 0;
        } catch (Throwable e) {
            if (psCommon.isExtendedLog()) e.printStackTrace();
            ClosePort();
            return 1;
        }
    }

    /**
     * Each step swallows its own failure so the later resources are still released; portOpened is
     * cleared first so callers see the port as closed even while it is being released.
     */
    public void ClosePort() {
        portOpened = false;
        try {
            // Flushed before either stream closes so buffered output still reaches the device.
            if (outputStream != null) outputStream.flush();
        } catch (IOException ignored) {
        }
        try {
            if (inputStream != null) inputStream.close();
        } catch (IOException ignored) {
        }
        try {
            if (outputStream != null) outputStream.close();
        } catch (IOException ignored) {
        }
        // Nulling the streams ends the InitAsync reader, which reads the field on every pass and
        // stops when it finds null.
        inputStream = null;
        outputStream = null;
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
        socket = null;
        if (serialPort != null) {
            try {
                serialPort.close();
            } catch (Throwable ignored) {
            }
            serialPort = null;
        }
        // The closed-event listener (the print queue's, for a job on this device) is told once.
        OnClosedEventListener listener = onClosedEventListener;
        onClosedEventListener = null;
        if (listener != null) listener.onClosed();
    }

    /** Releases what CreatePort prepared; the next use creates the port again. */
    public void DisposePort() {
        // ClosePort runs only when the port is open, so disposing a closed port does not notify
        // the closed-event listener.
        if (portOpened) ClosePort();
        portCreated = false;
    }

    /**
     * Writes the bytes to the device, opening the port when it is not open. When the send is
     * done the closed-event listener (if any) decides whether the port is closed and is told.
     * Returns 0 when the bytes were written.
     */
    public int SendText(byte[] data) {
        // Starts as failure; only a completed write and flush sets 0.
        int rt = 1;
        // Null data skips opening, but the listener check below still runs.
        if (data != null && (portOpened || OpenPort() == 0)) {
            try {
                outputStream.write(data);
                outputStream.flush();
                rt = 0;
            } catch (IOException e) {
                if (psCommon.isExtendedLog()) e.printStackTrace();
            }
        }
        // Runs whether or not the write succeeded, so a failed send can still close the port.
        OnClosedEventListener listener = onClosedEventListener;
        if (listener != null && listener.mustClose()) {
            ClosePort();
            // This clears portCreated; its own ClosePort is skipped because the port is already
            // closed.
            DisposePort();
        }
        return rt;
    }

    public int SendText(String text) {
        if (text == null) return 1;
        // ISO-8859-1 maps each char from 0 to 255 to one byte, so control codes in the text pass
        // through unchanged; chars above 255 become '?'.
        return SendText(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** Two lines for displays that take plain text: each line followed by CR LF. */
    public int SendTextVfdAlternative(String line1, String line2) {
        // Null lines become empty: line1 null and line2 "OK" sends CR LF, then OK, then CR LF.
        return SendText((line1 == null ? "" : line1) + "\r\n" + (line2 == null ? "" : line2) + "\r\n");
    }

    /** Initialises the device (ESC @). */
    public int Command_SendInitialize() {
        return SendText(new byte[]{0x1B, 0x40});
    }

    /**
     * Sends a request and reads the answer (what arrives within two seconds, up to a pause of
     * 100 ms after it). Returns 0 and the answer in result when something came back.
     */
    public int ReceiveText(String request, Holder<String> result) {
        if (portOpened || OpenPort() == 0) {
            try {
                // A null or empty request sends nothing and only listens.
                if (request != null && !request.isEmpty()) {
                    outputStream.write(request.getBytes(StandardCharsets.ISO_8859_1));
                    outputStream.flush();
                }
                long start = System.currentTimeMillis();
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                long last = start;
                // Example: if bytes arrive at 300 ms and nothing follows, the loop breaks a little
                // after 400 ms; if nothing arrives, it polls every 20 ms for the full 2000 ms and
                // returns 1.
                while (System.currentTimeMillis() - start < RECEIVE_TIMEOUT_MS) {
                    int available = inputStream.available();
                    if (available > 0) {
                        // The buffer is sized by available() so one read takes what is queued;
                        // read may return fewer bytes, so only that count is kept.
                        byte[] buffer = new byte[available];
                        int read = inputStream.read(buffer);
                        if (read > 0) answer.write(buffer, 0, read);
                        last = System.currentTimeMillis();
                    } else if (answer.size() > 0 && System.currentTimeMillis() - last > 100) {
                        break;
                    } else {
                        Thread.sleep(20);
                    }
                }
                if (answer.size() > 0) {
                    // Decoded with ISO-8859-1, so each byte maps back to one char, the same
                    // mapping used to encode the request.
                    result.value = new String(answer.toByteArray(), StandardCharsets.ISO_8859_1);
                    return 0;
                }
            } catch (IOException | InterruptedException e) {
                if (psCommon.isExtendedLog()) e.printStackTrace();
            }
        }
        return 1;
    }

    public void setOnSerialReceiverListener(OnSerialReceiverListener listener) {
        onSerialReceiverListener = listener;
    }

    public void setOnClosedEventListener(OnClosedEventListener listener) {
        onClosedEventListener = listener;
    }

    /**
     * Opens the port and reads it on a worker thread; each block of data received is passed, as
     * text, to the serial receiver listener on the main thread.
     */
    public int InitAsync() {
        // A second call while reading returns 0 without starting another thread.
        if (readingAsync) return 0;
        if (!portOpened && OpenPort() != 0) return 1;
        readingAsync = true;
        // A Handler on the main looper makes the listener run on the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        readerThread = new Thread(() -> {
            byte[] buffer = new byte[1024];
            while (readingAsync) {
                try {
                    InputStream in = inputStream;
                    if (in == null) break;
                    if (in.available() > 0) {
                        int read = in.read(buffer);
                        if (read > 0) {
                            final String data = new String(buffer, 0, read, StandardCharsets.ISO_8859_1);
                            // The listener is read for each block, so one set after InitAsync
                            // still gets later data; blocks that arrive while no listener is set
                            // are dropped.
                            final OnSerialReceiverListener listener = onSerialReceiverListener;
                            if (listener != null) mainHandler.post(() -> listener.onSerialReceived(data));
                        }
                    } else {
                        // Polls available() every 50 ms instead of blocking in read, so clearing
                        // readingAsync or an interrupt stops the loop soon after.
                        Thread.sleep(50);
                    }
                } catch (IOException | InterruptedException e) {
                    break;
                }
            }
            // Only the current reader clears the flag, so an old thread ending late does not stop
            // a newer one started after CloseAsync.
            if (readerThread == Thread.currentThread()) readingAsync = false;
        });
        readerThread.start();
        return 0;
    }

    /** Stops the reading started by InitAsync and closes the port. */
    public void CloseAsync() {
        // Clearing the flag and interrupting end the loop at its next check or sleep; the port is
        // then closed without waiting for the thread to exit.
        readingAsync = false;
        if (readerThread != null) {
            readerThread.interrupt();
            readerThread = null;
        }
        ClosePort();
        DisposePort();
    }
    //endregion
}
