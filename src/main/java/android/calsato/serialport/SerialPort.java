/*
 * Opens a serial device through a native library, chosen when the class loads by platform checks,
 * and exposes the device as a pair of Java streams. The constructor turns the enum line settings
 * into integer codes and passes them to SerialPortInternal. SerialPortInternal may first change
 * the device's permissions on one platform, then calls the native open. It wraps the descriptor
 * that open returns in both streams, and the getters hand those streams out.
 */
package android.calsato.serialport;

import android.util.Log;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
    private static final String TAG = "SerialPort";

    static {
        //noinspection ConstantConditions
        if (pBasics.isECOPLUSOCTACORE() || pBasics.isECOPLUS66() || pBasics.isEcoIntel() || pBasics.isECONANO() || pBasics.isECO60())
            System.loadLibrary("calsato_serial");
        else {
            //noinspection ConstantConditions
            if (pBasics.isECOPLUS())
                System.loadLibrary("serial_port_plusa8");
            else
                System.loadLibrary("serial_port_plusa9");
        }
    }

    // Open/close file descriptors
    private FileDescriptor mFd;
    /**
     * Both streams wrap the same descriptor mFd, so reads and writes go to one open device; they
     * are set only once the native open succeeds.
     */
    private FileInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;

    /**
     * this constructor allow us to specify protocol in serial port handshake. Which is None,
     * XonXoff, or Hardware.
     * @param device device serial file
     * @param baudRate serial port speed.
     * @param bitsEnum communication parameter bits
     * @param parityEnum communication parameter parity
     * @param stopBitsEnum communication parameter stop bit
     * @param protocolEnum Handshake protocol using in communication handshake
     */
    public SerialPort(File device, int baudRate, pEnum.SerialPortBitsEnum bitsEnum, pEnum.SerialPortParityEnum parityEnum, pEnum.SerialPortStopBitsEnum stopBitsEnum, pEnum.SerialPortProtocolEnum protocolEnum) throws SecurityException, IOException {
        // Only b_7 gives 7 data bits; b_8 and any other value give 8.
        int c_Bits=8;
        switch (bitsEnum) {
            case b_7: c_Bits=7; break;
            case b_8:
            default:  c_Bits=8;
        }
        // Codes passed to native code: odd is 1, even is 2, and none or anything else is 0.
        int c_Parity=0;
        switch (parityEnum) {
            case prt_Odd:  c_Parity=1; break;
            case prt_Even: c_Parity=2; break;
            case prt_None:
            default: c_Parity=0;
        }
        int c_StopBits=1;
        // sb_0 and sb_15 both map to 0, so native code cannot tell 1.5 stop bits from 0; sb_2
        // gives 2, and everything else gives 1.
        switch (stopBitsEnum) {
            case sb_0:
            case sb_15: c_StopBits=0; break;
            case sb_2:  c_StopBits=2; break;
            case sb_1:
            default:    c_StopBits=1;
        }
        int c_Protocol=0;
        // XonXoff is 1, Hardware is 2, and None or anything else is 0.
        switch (protocolEnum) {
            case XonXoff:  c_Protocol=1; break;
            case Hardware: c_Protocol=2; break;
            case None:
            default:       c_Protocol=0;
        }
        SerialPortInternal(device,baudRate,c_Bits,c_Parity,c_StopBits,c_Protocol);
    }

    public void SerialPortInternal(File device,int mBaudRate,int mataBits,int parity,int stopBits,int flowCtrl) throws  SecurityException, IOException {
        /* Check access permission */
        //noinspection ConstantConditions
        if (pBasics.isECOPLUS() && (!device.canRead() || !device.canWrite())) {
            // Runs only on the ECOPLUS platform when the device lacks read or write access; it
            // asks su to chmod the device to 666 and then exit.
            try {
                Process su;
                su = Runtime.getRuntime().exec("/system/bin/su");
                String cmd = "chmod 666 " + device.getAbsolutePath() + "\n"
                        + "exit\n";
                su.getOutputStream().write(cmd.getBytes());
                // The open goes ahead only if su exits with 0 and the device is now readable and
                // writable. Any failure, including an exception from exec, is caught below and
                // rethrown as a new SecurityException.
                if ((su.waitFor() != 0) || !device.canRead()
                        || !device.canWrite()) {
                    throw new SecurityException();
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new SecurityException();
            }
        }

        // The native open receives the integer codes mapped above; a null descriptor means the
        // open failed.
        mFd = open(device.getAbsolutePath(), mBaudRate,mataBits,parity,stopBits,flowCtrl);
        if (mFd == null) {
            Log.e(TAG, "native open returns null");
            throw new IOException();
        }
        mFileInputStream = new FileInputStream(mFd);
        mFileOutputStream = new FileOutputStream(mFd);
    }

    // Getters
    public InputStream getInputStream() {
        // Returns the stream from the most recent successful SerialPortInternal call.
        return mFileInputStream;
    }

    public OutputStream getOutputStream() {
        return mFileOutputStream;
    }

    // JNI
    private native static FileDescriptor open(String path, int baudRate,int dataBits,int parity,int stopBits,int flowCtrl);
    /**
     * A native method; the Java streams are not closed here.
     */
    public native void close();
}
