/*
 * Puts one of several vendor-specific serial port implementations behind a single type, choosing
 * the implementation from an InternalDeviceEnum value when the object is built. Both constructors
 * store the device type and the backend they create. Every later method switches on the stored
 * deviceType again and casts backend to the class the constructors chose for that type, so the two
 * fields must stay paired. The static getDevices supplies candidate port names per device type,
 * taken from fixed lists, from ordered runtime model checks in pBasics, or from the FTDI backend's
 * own enumeration. For the Sunmi and Citaq types, hasOwnSendPolicy reports true and
 * sendToOutputStream hands writes to the backend.
 */
package com.selvorix.devices.api;

import android.content.Context;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pEnum;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class serialDevice {
    /**
     * Selects the branch in every switch below. Changing it after construction makes the casts in
     * close, getInputStream and getOutputStream target a class other than the one that was built,
     * which can throw ClassCastException.
     */
    public pCompliant.InternalDeviceEnum deviceType;
    /**
     * Held as Object, so each method casts it back according to deviceType. When it is null, open
     * and close return false, the stream getters return null and sendToOutputStream returns true.
     */
    public Object backend;

    /**
     * Opens the port with no protocol argument. Any device type not listed falls through to the
     * FTDI D2XX backend, including Velopos and the Calsato models.
     */
    public serialDevice(pCompliant.InternalDeviceEnum deviceType, File device, int baudrate, pEnum.SerialPortBitsEnum bits, pEnum.SerialPortParityEnum parity, pEnum.SerialPortStopBitsEnum stopbits) throws SecurityException, IOException {
        this.deviceType = deviceType;

        // Switching on a null deviceType throws NullPointerException before any backend is
        // created.
        switch (deviceType) {
            case Zonerich:
            case UNICO_POS:
                this.backend = new com.selvorix.devices.generic.serialDevice(device, baudrate, bits, parity, stopbits);
                break;
            case IMIN:
                this.backend = new com.selvorix.devices.imin.serialDevice(device, baudrate, bits, parity, stopbits);
                break;
            case P2CIntel:
            case Apexa:
                this.backend = new com.selvorix.devices.intel.serialDevice(device, baudrate, bits, parity, stopbits);
                break;
            case Citaq:
            case Citaq2I:
            case SunmiT1:
            case SunmiS2:
            case SunmiT1Mini:
            case SunmiD2Printer:
            case SunmiD3Printer:
			case SunmiK2Mini:
			case SunmiK1:
            case SunmiV3Mix:
            case SunmiD3Pro:
            case SunmiT3:
                this.backend = new com.selvorix.devices.sunmi.serialDevice(device, baudrate, bits, parity, stopbits);
                break;
            case SAM4SECR:
                this.backend = new com.selvorix.devices.sam4s_ecr.serialDevice(device, baudrate, bits, parity, stopbits);
                break;
            default:
                this.backend = new com.selvorix.devices.ftdid2xx.serialDevice(device, baudrate, bits, parity, stopbits);
                break;
        }
    }

    /**
     * Uses the same type-to-backend mapping as the constructor above, but passes protocol on to
     * the IMIN, Intel, Sunmi and SAM4S ECR backends. The generic and FTDI backends receive no
     * protocol, so for Zonerich, UNICO_POS and every unlisted type the argument has no effect.
     */
    public serialDevice(pCompliant.InternalDeviceEnum deviceType, File device, int baudrate, pEnum.SerialPortBitsEnum bits, pEnum.SerialPortParityEnum parity, pEnum.SerialPortStopBitsEnum stopbits, pEnum.SerialPortProtocolEnum protocol) throws SecurityException, IOException {
        this.deviceType = deviceType;

        switch (deviceType) {
            case Zonerich:
            case UNICO_POS:
                this.backend = new com.selvorix.devices.generic.serialDevice(device, baudrate, bits, parity, stopbits);
                break;
            case IMIN:
                this.backend = new com.selvorix.devices.imin.serialDevice(device, baudrate, bits, parity, stopbits,protocol);
                break;
            case P2CIntel:
            case Apexa:
                this.backend = new com.selvorix.devices.intel.serialDevice(device, baudrate, bits, parity, stopbits, protocol);
                break;
            case Citaq:
            case Citaq2I:
            case SunmiT1:
            case SunmiS2:
            case SunmiT1Mini:
            case SunmiD2Printer:
            case SunmiD3Printer:
			case SunmiK2Mini:
			case SunmiK1:
            case SunmiV3Mix:
            case SunmiD3Pro:
            case SunmiT3:
                this.backend = new com.selvorix.devices.sunmi.serialDevice(device, baudrate, bits, parity, stopbits, protocol);
                break;
            case SAM4SECR:
                this.backend = new com.selvorix.devices.sam4s_ecr.serialDevice(device, baudrate, bits, parity, stopbits, protocol);
                break;
            default:
                // The FTDI backend is built without protocol here, exactly as in the first
                // constructor.
                this.backend = new com.selvorix.devices.ftdid2xx.serialDevice(device, baudrate, bits, parity, stopbits);
                break;
        }
    }


    /**
     * Returns candidate port names for the given device type. Callers must handle three results:
     * null for the Citaq, Zonerich, Calsato and EcoIntel group, an empty array when no IMIN model
     * matches, and otherwise a non-empty array.
     */
    public static String[] getDevices(pCompliant.InternalDeviceEnum device, Context context) {
        // The grouping differs from the constructors. The Calsato types and EcoIntel, which the
        // constructors send to the FTDI backend, return null here, as do Citaq and Citaq2I, which
        // use the Sunmi backend.
        switch (device) {
            case Citaq:
            case Citaq2I:
            case Zonerich:
            case Calsato_EcoPlus:
            case Calsato_EcoPlus_A9:
            case Calsato_Dynamic_A9_10inch:
            case Calsato_Dynamic_A9_15inch:
            case CalsaTo_EcoPlus_8Core:
            case Calsato_Econano:
            case Calsato_Eco60:
            case EcoIntel:
                return null;
            case UNICO_POS:
                String[] deviceList2 = {"/dev/ttyS1"};
                return deviceList2;
            case P2CIntel:
                String[] deviceList5 = {
                        "/dev/ttyS0",
                        "/dev/ttyS1",
                        "/dev/ttyS2",
                        "/dev/ttyS3",
                        "/dev/ttyS4"
                };
                return deviceList5;
            // Velopos is built on the FTDI backend too, but it gets these three fixed names
            // instead of the FTDI enumeration used by the default branch.
            case Velopos:
                String[] deviceList6 = {
                        "FTDIInternal",
                        "FTDI1",
                        "FTDI2"
                };
                return deviceList6;
			case Apexa:
                String[] deviceList7 = {
                        "/dev/ttyS0",
                        "/dev/ttyS1",
                        "/dev/ttyS2",
                        "/dev/ttyS3"
                };
                return deviceList7;
            // P2C has no case in the constructors, so it receives these port names but is given an
            // FTDI backend.
            case P2C:
                String[] deviceListP2C = {
                        "/dev/ttyS0",
                        "/dev/ttyS3"
                };
                return deviceListP2C;
            case IMIN:
                // Starts empty so that a device matching none of the IMIN checks can be detected
                // below.
                String imin = "";

                // The checks run in order and the first true one picks the port. If two checks
                // were true for one device, the earlier check's port would win; for example, a
                // Falcon that also passed a later check would still get /dev/ttyS2.
                if (pBasics.isIMINCrane1_16())
                    imin = "/dev/ttyS1";
                else if (pBasics.isIMINCrane1_21_27_32())
                    imin = "/dev/ttyS1";
                else if (pBasics.isIMINFalcon())
                    imin = "/dev/ttyS2";
                else if (pBasics.isIMINSwan())
                    imin = "/dev/ttyS3";
                else if (pBasics.isIMINSwanPro())
                    imin = "/dev/ttyS1";
                else if (pBasics.isIMINSwan2Printer())
                    imin = "/dev/ttyS3";
                else if (pBasics.isIMIND2())
                    imin="/dev/ttyS1";
                else if (pBasics.isIMIND2_ttys7())
                    imin="/dev/ttyS7";
                else if (pBasics.isIMIND4Pro())
                    imin="/dev/ttyS1";
                else if (pBasics.isIMIND4() || pBasics.isIMIND3_K1() || pBasics.isIMINK21())
                    imin="/dev/ttyS3";

                // An unmatched IMIN model yields a zero-length array rather than an array holding
                // the empty string.
                if (imin.equals(""))
                    return new String[] {};

                String[] deviceList = {imin};
                return deviceList;
            case SAM4SECR:
                String[] device_sam4ser = {"/dev/com1", "/dev/com2" };
                return device_sam4ser;
            case SunmiT1:
            case SunmiS2:
            case SunmiT1Mini:
            case SunmiD2Printer:
            case SunmiD3Printer:
			case SunmiK2Mini:
			case SunmiK1:
            case SunmiV3Mix:
            case SunmiD3Pro:
            case SunmiT3:
                // This branch ignores which enum value was passed and decides only by runtime
                // model checks, returning at the first match. Order matters: the second-generation
                // D2s checks precede isSunmiD2sPlus, and the D2 dual-screen checks precede the
                // plain isSunmiD2 test.
                if (pBasics.isSunmiV3Mix()) {
                    String[] device_sunmiv3 = {"/dev/ttyUSB0" };
                    return device_sunmiv3;
                }
                if (pBasics.isSunmiD2sPlusSecondGeneration() || pBasics.isSunmiD2sLiteSecondGeneration()) {
                    String[] device_sunmiv2 = {"/dev/ttyS0" };
                    return device_sunmiv2;
                }
                if (pBasics.isSunmiD2sPlus()) {
                    String[] device_sunmid2splus = {"/dev/ttyS3"};
                    return device_sunmid2splus;
                }
                if (pBasics.isSunmiD3Pro()) {
                    String[] device_sunmid3pro = {"/dev/ttyHS1"};
                    return device_sunmid3pro;
                }
                if (pBasics.isSunmiD3Mini()) {
                    String[] device_sunmid3mini = {"/dev/ttyHS1"};
                    return device_sunmid3mini;
                }
                if (pBasics.isSunmiD2Mini()) {
                    String[] device_sunmid2mini = {"/dev/ttyHSL1"};
                    return device_sunmid2mini;
                }
                if (pBasics.isSunmiD2DualScreen()) {
                    String[] device_sunmid2dual = {"/dev/ttyS3"};
                    return device_sunmid2dual;
                }
                if (pBasics.isSunmiD2DualScreenWithPrinter()) {
                    String[] device_sunmid2dualprinter = {"/dev/ttyS3"};
                    return device_sunmid2dualprinter;
                }
                if (pBasics.isSunmiD2()) {
                    // The lite dual-screen variant is tested only once isSunmiD2 is true, and it
                    // gets /dev/ttyS3 instead of /dev/ttyS1.
                    if (pBasics.isSunmiD2LiteDualScreen()) {
                        String[] device_sunmid2litedual = {"/dev/ttyS3"};
                        return device_sunmid2litedual;
                    }
                    String[] device_sunmid2 = {"/dev/ttyS1"};
                    return device_sunmid2;
                }
                if (pBasics.isSunmiT2S() || pBasics.isSunmiT2SLite()) {
                    String[] device_sunmit2s = {"/dev/ttyS1"};
                    return device_sunmit2s;
                }
                if (pBasics.isSunmiT2() || pBasics.isSunmiT2Lite() || pBasics.isSunmiT2Mini() || pBasics.isSunmiS2()) {
                    String[] device_sunmit2 = {"/dev/ttyHSL3"};
                    return device_sunmit2;
                }
                if (pBasics.isSunmiT3Pro() || pBasics.isSunmiT3ProMax()) {
                    String[] device_sunmit3pro = {"/dev/ttyHS2"};
                    return device_sunmit3pro;
                }
                if (pBasics.isSunmiD3()) {
                    String[] device_sunmid3 = {"/dev/ttyS1"};
                    return device_sunmid3;
                }
                if (pBasics.isSunmiT3Only()) {
                    String[] device_sunmit3 = {"/dev/ttyHS1"};
                    return device_sunmit3;
                }

                // Any device in this group that matches none of the checks above gets
                // /dev/ttyHSL1.
                String[] deviceList3 = {"/dev/ttyHSL1"};
                return deviceList3;
            default:
                // Every type without its own case is enumerated by the FTDI backend using the
                // given context.
                return com.selvorix.devices.ftdid2xx.serialDevice.getDevices(context);
        }
    }

    /**
     * Returns true for exactly the twelve types whose backend is the Sunmi class. This is the same
     * set for which sendToOutputStream delegates to that backend; every other type gets false.
     */
    public boolean hasOwnSendPolicy() {
        switch (this.deviceType) {
            case SunmiT1:
            case SunmiT1Mini:
            case SunmiD2Printer:
            case SunmiD3Printer:
			case SunmiK2Mini:
			case SunmiK1:
            case SunmiV3Mix:
            case SunmiD3Pro:
            case SunmiT3:
            case Citaq:
            case Citaq2I:
            case SunmiS2:
                return true;
            default:
                return false;
        }
    }

    /**
     * Performs no I/O. Every case, including the listed ones, falls through to default and reports
     * only whether a backend object exists. After a constructor that returned normally this is
     * true, unless backend was reassigned.
     */
    public boolean open() {
        switch (this.deviceType) {
            case SunmiT1:
            case SunmiT1Mini:
			case SunmiK2Mini:
			case SunmiK1:
            default:
                return this.backend != null;
        }

    }

    /**
     * Closes through the backend class the constructors chose for the same type. These case groups
     * must mirror the constructor switches, or the cast fails at run time. A null backend yields
     * false.
     */
    public boolean close() {
        switch (this.deviceType) {
            case SunmiT1:
            case SunmiT1Mini:
            case SunmiD2Printer:
            case SunmiD3Printer:
			case SunmiK2Mini:
			case SunmiK1:
            case SunmiV3Mix:
            case SunmiD3Pro:
            case Citaq:
            case Citaq2I:
            case SunmiS2:
            case SunmiT3:
                if (backend != null) return ((com.selvorix.devices.sunmi.serialDevice)backend).close();
                else return false;
            case Zonerich:
            case UNICO_POS:
                if (backend != null) return ((com.selvorix.devices.generic.serialDevice)backend).close();
                else return false;
            case IMIN:
                if (backend != null) return ((com.selvorix.devices.imin.serialDevice)backend).close();
                else return false;
            case P2CIntel:
            case Apexa:
                if (backend != null) return ((com.selvorix.devices.intel.serialDevice)backend).close();
                else return false;
            case SAM4SECR:
                if (backend != null) return ((com.selvorix.devices.sam4s_ecr.serialDevice)backend).close();
                else return false;
            default:
                if (backend != null) return ((com.selvorix.devices.ftdid2xx.serialDevice)backend).close();
                else return false;
        }		
    }

    /**
     * Has only a default case, so it returns false for every device type.
     */
    public boolean refreshOutputStream() {
        switch (this.deviceType) {
            default:
                return false;
        }
    }

    /**
     * For the twelve Sunmi-backend types, both the write and its result are delegated to the
     * backend with the caller's stream, data and latency. For all other types, and for a null
     * backend, nothing is written and true is returned.
     */
    public boolean sendToOutputStream(OutputStream os, byte[] data, long deviceLatency) throws IOException, InterruptedException {
        switch (this.deviceType) {
            case SunmiT1:
            case SunmiT1Mini:
            case SunmiD2Printer:
            case SunmiD3Printer:
			case SunmiK2Mini:
			case SunmiK1:
            case SunmiV3Mix:
            case SunmiD3Pro:
            case SunmiT3:
            case Citaq:
            case Citaq2I:
            case SunmiS2:
                if (backend != null) return ((com.selvorix.devices.sunmi.serialDevice)backend).sendToOutputStream(os, data, deviceLatency);
                else return true;
            default:
                return true;
        }
    }

    /**
     * Has only a default case, so it returns true for every device type.
     */
    public boolean canWriteOutputStream() {
        switch (this.deviceType) {
            default:
                return true;
        }
    }

    /**
     * Has only a default case, so it returns true for every device type without waiting on
     * anything.
     */
    public boolean waitForCTS() {
        switch (this.deviceType) {
            default:
                return true;
        }
    }


    /**
     * Fetches the backend's input stream using the same type-to-class mapping as the constructors,
     * and returns null when no backend exists.
     */
    public InputStream getInputStream() {
        switch (this.deviceType) {
            case Zonerich:
            case UNICO_POS:
                if (backend != null) return ((com.selvorix.devices.generic.serialDevice)backend).getInputStream();
                else return null;
            case IMIN:
                if (backend != null) return ((com.selvorix.devices.imin.serialDevice)backend).getInputStream();
                else return null;
            case P2CIntel:
            case Apexa:
                if (backend != null) return ((com.selvorix.devices.intel.serialDevice)backend).getInputStream();
                else return null;
            case Citaq:
            case Citaq2I:
            case SunmiT1:
            case SunmiS2:
            case SunmiT1Mini:
            case SunmiD2Printer:
            case SunmiD3Printer:
			case SunmiK2Mini:
			case SunmiK1:
            case SunmiV3Mix:
            case SunmiD3Pro:
            case SunmiT3:
                if (backend != null) return ((com.selvorix.devices.sunmi.serialDevice)backend).getInputStream();
                else return null;
            case SAM4SECR:
                if (backend != null) return ((com.selvorix.devices.sam4s_ecr.serialDevice)backend).getInputStream();
                else return null;
            default:
                if (backend != null) return ((com.selvorix.devices.ftdid2xx.serialDevice)backend).getInputStream();
                else return null;
        }
    }

    /**
     * Output-side counterpart of getInputStream. Its case groups must match the constructors' for
     * the casts to hold, and it returns null when no backend exists.
     */
    public OutputStream getOutputStream() {
        switch (this.deviceType) {
            case Zonerich:
            case UNICO_POS:
                if (backend != null) return ((com.selvorix.devices.generic.serialDevice)backend).getOutputStream();
                else return null;
            case IMIN:
                if (backend != null) return ((com.selvorix.devices.imin.serialDevice)backend).getOutputStream();
                else return null;
            case P2CIntel:
            case Apexa:
                if (backend != null) return ((com.selvorix.devices.intel.serialDevice)backend).getOutputStream();
                else return null;
            case Citaq:
            case Citaq2I:
            case SunmiT1:
            case SunmiS2:
            case SunmiT1Mini:
            case SunmiD2Printer:
            case SunmiD3Printer:
			case SunmiK2Mini:
			case SunmiK1:
            case SunmiV3Mix:
            case SunmiD3Pro:
            case SunmiT3:
                if (backend != null) return ((com.selvorix.devices.sunmi.serialDevice)backend).getOutputStream();
                else return null;
            case SAM4SECR:
                if (backend != null) return ((com.selvorix.devices.sam4s_ecr.serialDevice)backend).getOutputStream();
                else return null;
            default:
                if (backend != null) return ((com.selvorix.devices.ftdid2xx.serialDevice)backend).getOutputStream();
                else return null;
        }
    }

}
