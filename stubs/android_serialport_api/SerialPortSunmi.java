// Stand-in for the Sunmi serial-port SDK (android_serialport_api, not served here): only the members the POS calls.
package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A serial port opened on its device file. The line settings (speed, flow control) are kept, not applied: the
 * device file is read and written as it is.
 */
public class SerialPortSunmi {
    private final File device;
    private final int baudrate;
    private final boolean flowControl;
    private FileInputStream in;
    private FileOutputStream out;

    public SerialPortSunmi(File device, int baudrate, int flags) throws SecurityException, IOException {
        if (!device.canRead() || !device.canWrite()) {
            throw new SecurityException("Cannot open serial port " + device);
        }
        this.device = device;
        this.baudrate = baudrate;
        this.flowControl = false;
        this.in = new FileInputStream(device);
        this.out = new FileOutputStream(device, true);
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public int getBaudrate() {
        return baudrate;
    }

    public boolean isFlowControl() {
        return flowControl;
    }

    public void close() {
        try {
            if (in != null) in.close();
            if (out != null) out.close();
        } catch (IOException ignored) {
        }
        in = null;
        out = null;
    }
}
