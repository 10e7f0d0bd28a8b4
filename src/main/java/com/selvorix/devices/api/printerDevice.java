/*
 * Routes printer operations to a device-specific driver chosen by the InternalDeviceEnum passed to
 * each method. The class holds no state, and each call that dispatches creates a new driver
 * instance. print and feed send data or a paper feed to the matching driver.
 * isSelfStatusControlled tells which devices getSelfStatus can query, and getSelfStatus maps each
 * driver's status onto InternalPrinterStatusEnum before handing it to the caller's callback. The
 * lifecycle, stream, image and capability methods return null, false or nothing for every device,
 * and any method that switches on a null device throws NullPointerException.
 */
package com.selvorix.devices.api;

import android.graphics.Bitmap;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCompliant.InternalDeviceEnum;
import com.selvorix.base.common.psCommon;

import java.io.InputStream;
import java.io.OutputStream;

public class printerDevice {

    /**
     * Has an empty body, as does postInitialize, so the order in which the two are called has no
     * effect here.
     */
    public void initialize(InternalDeviceEnum pIntDevice) {
    }

    public void postInitialize(InternalDeviceEnum pIntDevice) {
    }

    /**
     * Returns null for every device, including Unknown, so this class never supplies a driver
     * handle; open, close and the stream getters likewise ignore the handle they receive.
     */
    public Object create(InternalDeviceEnum pIntDevice) {
        switch (pIntDevice) {
            case Unknown:
                return null;
            default:
                return null;
        }
    }
    /**
     * Returns false for every device, so a caller cannot use it to learn that a printer opened.
     */
    public boolean open(InternalDeviceEnum pIntDevice,Object printerDevice) {
        switch (pIntDevice) {
            case Unknown:
                return false;
            default:
                return false;
        }
    }
    public void close(InternalDeviceEnum pIntDevice,Object printerDevice) {
        switch (pIntDevice) {
            case Unknown:
                break;
            default:
                break;
        }
    }
    /**
     * Both stream getters return null for every device, so any caller that reads or writes through
     * them must check for null first.
     */
    public InputStream getInputStream(InternalDeviceEnum pIntDevice,Object printerDevice) {
        switch (pIntDevice) {
            case Unknown:
                return null;
            default:
                return null;
        }
    }
    public OutputStream getOutputStream(InternalDeviceEnum pIntDevice,Object printerDevice) {
        switch (pIntDevice) {
            case Unknown:
                return null;
            default:
                return null;
        }
    }
    /**
     * Has an empty body, so a reset is not routed to any driver.
     */
    public void reset(InternalDeviceEnum pIntDevice) {
    }
    /**
     * Forwards format and data unchanged to the device's driver class and returns true once that
     * call returns, without checking any result from the driver. False only means the device has
     * no print route, which is the case for Unknown or a constant not listed. Exceptions thrown by
     * a driver propagate to the caller.
     */
    public boolean print(InternalDeviceEnum pIntDevice,int format, byte [] data) {
        switch (pIntDevice) {
            case CitaqV1:
                // CitaqV1 and SunmiV2s use the same native driver class, but each passes its own
                // constant.
                new com.selvorix.devices.sunmi.printerNativeDevice().print(InternalDeviceEnum.CitaqV1,format, data);
                return true;
            case SunmiV2s:
                new com.selvorix.devices.sunmi.printerNativeDevice().print(InternalDeviceEnum.SunmiV2s,format, data);
                return true;
            case IMIN:
                // The driver class depends on pBasics.isIminPrintSdk2Compliant(): true selects
                // printerDeviceV2 and false selects the older printerDevice, and both receive the
                // same arguments.
                if (pBasics.isIminPrintSdk2Compliant())
                    new com.selvorix.devices.imin.printerDeviceV2().print(InternalDeviceEnum.IMIN,format, data);
                else
                    new com.selvorix.devices.imin.printerDevice().print(InternalDeviceEnum.IMIN,format, data);

                return true;
            // These six constants share one route and are all passed to the driver as SunmiT1, so
            // the driver sees no difference between them.
            case SunmiT1:
            case SunmiD2Printer:
            case SunmiD3Printer:
            case SunmiK2Mini:
            case SunmiS2:
            case SunmiT1Mini:
                new com.selvorix.devices.sunmi.printerNativeDevice().print(InternalDeviceEnum.SunmiT1,format, data);
                return true;
            case Calsato_EcoPlus:
                // Calsato_EcoPlus reports success without sending anything to a driver.
                return true;
            case SunmiK1:
                // When pBasics.isSunmiK2GMS() is false, printerK1Device is used and receives only
                // data, not format; otherwise printerNativeXDevice receives both.
                if (!pBasics.isSunmiK2GMS())
                    new com.selvorix.devices.sunmi.printerK1Device().print(InternalDeviceEnum.SunmiK1,data);
                else
                    new com.selvorix.devices.sunmi.printerNativeXDevice().print(InternalDeviceEnum.SunmiK1,format, data);

                return true;
            // Both constants reach the same driver, whose print call takes no device argument.
            case INGENICO_APOS:
            case INGENICO_DX8000:
                new com.selvorix.devices.ingenico.printerAPOSDevice().print(format, data);
                return true;
            case PAX:
                new com.selvorix.devices.pax.printerDevice().print(format,data);
                return true;
            case Castles:
                new com.selvorix.devices.castles.printerDevice().print(format,data);
                return true;
            // V3Mix and T3 are tagged as SunmiT1, like the earlier group of six, but go through
            // printerNativeXDevice instead of printerNativeDevice.
            case SunmiV3Mix:
            case SunmiT3:
                new com.selvorix.devices.sunmi.printerNativeXDevice().print(InternalDeviceEnum.SunmiT1,format,data);
                return true;
            case CM5:
                new com.selvorix.devices.cm5.printerDevice().print(format, data);
                return true;
            case MYPOS:
                new com.selvorix.devices.mypos.printerDevice().print(format, data);
                return true;
            case SAM4SECR:
                new com.selvorix.devices.sam4s_ecr.printerDevice().print(format, data);
                return true;
            case TelpoP9:
                new com.selvorix.devices.telpo.printerDevice().print(format, data);
                return true;
            // Unknown is listed beside default so it is explicit that it has no print route and
            // yields false.
            case Unknown:
            default:
                return false;
        }
    }

    /**
     * Both sendImage overloads do nothing for any device, so a single bitmap and an array take the
     * same empty path.
     */
    public void sendImage(InternalDeviceEnum pIntDevice,Bitmap bitmap) {
        switch (pIntDevice) {
            case Unknown:
                break;
            default:
                break;
        }
    }

    public void sendImage(InternalDeviceEnum pIntDevice,Bitmap[] bitmap) {
        switch (pIntDevice) {
            case Unknown:
                break;
            default:
                break;
        }
    }
    /**
     * Only SAM4SECR triggers a feed; there is no default branch, so every other device returns
     * without effect.
     */
    public void feed(InternalDeviceEnum pIntDevice) {
        switch (pIntDevice) {
            case SAM4SECR:
                new com.selvorix.devices.sam4s_ecr.printerDevice().feed();
                break;
        }
    }

    /**
     * Returns null for every device, so callers must check capabilities for null before use.
     */
    public psCommon.PrinterCapabilities GetPrinterCapabilities(InternalDeviceEnum pIntDevice) {
        return null;
    }

    /**
     * Returns true for exactly the fourteen constants that getSelfStatus routes to a driver, so a
     * caller can check it first and avoid waiting on a callback that would never be invoked. The
     * set differs from print's: for example Calsato_EcoPlus, PAX and CM5 can print but report
     * false here.
     */
    public boolean isSelfStatusControlled(InternalDeviceEnum pIntDevice) {
        switch (pIntDevice) {
            case SunmiV2s:
            case SunmiT1Mini:
            case CitaqV1:
            case IMIN:
            case SAM4SECR:
            case TelpoP9:
            case SunmiK1:
            case SunmiK2Mini:
            case SunmiS2:
            case SunmiV3Mix:
            case SunmiT1:
            case SunmiT3:
            case SunmiD2Printer:
            case SunmiD3Printer:
                return true;
            default:
                return false;
        }
    }
    /**
     * Receives one mapped status value for each report that the chosen driver delivers to
     * getSelfStatus.
     */
    public interface iInternalPrinterStatusCallback {
        void readedStatus(InternalPrinterStatusEnum Status);
    }
    /**
     * Asks the device's driver for printer status, and in the lambda given to the driver maps that
     * status by name onto InternalPrinterStatusEnum before calling callback. Every branch checks
     * callback for null, so passing null still queries the driver but discards the result. A
     * driver status other than Normal, OpenCover, OutOfPaper or OtherError matches no case, and
     * nothing is reported. Whether callback runs before this method returns depends on the driver.
     */
    public void getSelfStatus(InternalDeviceEnum pIntDevice,iInternalPrinterStatusCallback callback) {
        switch (pIntDevice) {
            case SunmiV2s:
                // SunmiV2s passes its own constant, while the next group passes CitaqV1 for every
                // member.
                new com.selvorix.devices.sunmi.printerNativeDevice().getPrinterStatus(InternalDeviceEnum.SunmiV2s, Status -> {
                    switch (Status) {
                        case Normal:
                            if (callback!=null) callback.readedStatus(InternalPrinterStatusEnum.Normal);
                            break;
                        case OpenCover:
                            if (callback!=null) callback.readedStatus(InternalPrinterStatusEnum.OpenCover);
                            break;
                        case OutOfPaper:
                            if (callback!=null) callback.readedStatus(InternalPrinterStatusEnum.OutOfPaper);
                            break;
                        case OtherError:
                            if (callback!=null) callback.readedStatus(InternalPrinterStatusEnum.OtherError);
                            break;
                    }
                });
                break;
            case CitaqV1:
            case SunmiT1Mini:
            case SunmiD2Printer:
            case SunmiD3Printer:
            case SunmiK2Mini:
            case SunmiS2:
            case SunmiT1:
                // All seven constants here query printerNativeDevice tagged as CitaqV1, so the
                // driver sees the same value for each.
                new com.selvorix.devices.sunmi.printerNativeDevice().getPrinterStatus(InternalDeviceEnum.CitaqV1, Status -> {
                    switch (Status) {
                        case Normal:
                            if (callback!=null) callback.readedStatus(InternalPrinterStatusEnum.Normal);
                            break;
                        case OpenCover:
                            if (callback!=null) callback.readedStatus(InternalPrinterStatusEnum.OpenCover);
                            break;
                        case OutOfPaper:
                            if (callback!=null) callback.readedStatus(InternalPrinterStatusEnum.OutOfPaper);
                            break;
                        case OtherError:
                            if (callback!=null) callback.readedStatus(InternalPrinterStatusEnum.OtherError);
                            break;
                    }
                });
                break;
            case SunmiV3Mix:
            case SunmiT3:
                // V3Mix and T3 query printerNativeXDevice, also tagged as CitaqV1, whereas their
                // print route tags them as SunmiT1.
                new com.selvorix.devices.sunmi.printerNativeXDevice().getPrinterStatus(InternalDeviceEnum.CitaqV1, Status -> {
                    switch (Status) {
                        case Normal:
                            if (callback!=null) callback.readedStatus(InternalPrinterStatusEnum.Normal);
                            break;
                        case OpenCover:
                            if (callback!=null) callback.readedStatus(InternalPrinterStatusEnum.OpenCover);
                            break;
                        case OutOfPaper:
                            if (callback!=null) callback.readedStatus(InternalPrinterStatusEnum.OutOfPaper);
                            break;
                        case OtherError:
                            if (callback!=null) callback.readedStatus(InternalPrinterStatusEnum.OtherError);
                            break;
                    }
                });
                break;
            case SunmiK1:
                // Mirrors print: pBasics.isSunmiK2GMS() false selects printerK1Device and true
                // selects printerNativeXDevice, and both branches map status the same way.
                if (!pBasics.isSunmiK2GMS()) {
                    new com.selvorix.devices.sunmi.printerK1Device().getPrinterStatus(InternalDeviceEnum.SunmiK1, Status -> {
                        switch (Status) {
                            case Normal:
                                if (callback != null)
                                    callback.readedStatus(InternalPrinterStatusEnum.Normal);
                                break;
                            case OpenCover:
                                if (callback != null)
                                    callback.readedStatus(InternalPrinterStatusEnum.OpenCover);
                                break;
                            case OutOfPaper:
                                if (callback != null)
                                    callback.readedStatus(InternalPrinterStatusEnum.OutOfPaper);
                                break;
                            case OtherError:
                                if (callback != null)
                                    callback.readedStatus(InternalPrinterStatusEnum.OtherError);
                                break;
                        }
                    });
                } else {
                    new com.selvorix.devices.sunmi.printerNativeXDevice().getPrinterStatus(InternalDeviceEnum.SunmiK1, Status -> {
                        switch (Status) {
                            case Normal:
                                if (callback != null)
                                    callback.readedStatus(InternalPrinterStatusEnum.Normal);
                                break;
                            case OpenCover:
                                if (callback != null)
                                    callback.readedStatus(InternalPrinterStatusEnum.OpenCover);
                                break;
                            case OutOfPaper:
                                if (callback != null)
                                    callback.readedStatus(InternalPrinterStatusEnum.OutOfPaper);
                                break;
                            case OtherError:
                                if (callback != null)
                                    callback.readedStatus(InternalPrinterStatusEnum.OtherError);
                                break;
                        }
                    });

                }
                break;
            case IMIN:
                // Mirrors print's choice between printerDeviceV2 and printerDevice; both drivers
                // are passed SunmiV2s as the device value.
                if (pBasics.isIminPrintSdk2Compliant()) {
                    new com.selvorix.devices.imin.printerDeviceV2().getPrinterStatus(InternalDeviceEnum.SunmiV2s, Status -> {
                        switch (Status) {
                            case Normal:
                                if (callback!=null) callback.readedStatus(InternalPrinterStatusEnum.Normal);
                                break;
                            case OpenCover:
                                if (callback!=null) callback.readedStatus(InternalPrinterStatusEnum.OpenCover);
                                break;
                            case OutOfPaper:
                                if (callback!=null) callback.readedStatus(InternalPrinterStatusEnum.OutOfPaper);
                                break;
                            case OtherError:
                                if (callback!=null) callback.readedStatus(InternalPrinterStatusEnum.OtherError);
                                break;
                        }
                    });
                } else {
                    new com.selvorix.devices.imin.printerDevice().getPrinterStatus(InternalDeviceEnum.SunmiV2s, Status -> {
                        switch (Status) {
                            case Normal:
                                if (callback!=null) callback.readedStatus(InternalPrinterStatusEnum.Normal);
                                break;
                            case OpenCover:
                                if (callback!=null) callback.readedStatus(InternalPrinterStatusEnum.OpenCover);
                                break;
                            case OutOfPaper:
                                if (callback!=null) callback.readedStatus(InternalPrinterStatusEnum.OutOfPaper);
                                break;
                            case OtherError:
                                if (callback!=null) callback.readedStatus(InternalPrinterStatusEnum.OtherError);
                                break;
                        }
                    });
                }
                break;
            case SAM4SECR:
                new com.selvorix.devices.sam4s_ecr.printerDevice().getPrinterStatus(InternalDeviceEnum.SAM4SECR, Status -> {
                    switch (Status) {
                        case Normal:
                            if (callback!=null) callback.readedStatus(InternalPrinterStatusEnum.Normal);
                            break;
                        case OpenCover:
                            if (callback!=null) callback.readedStatus(InternalPrinterStatusEnum.OpenCover);
                            break;
                        case OutOfPaper:
                            if (callback!=null) callback.readedStatus(InternalPrinterStatusEnum.OutOfPaper);
                            break;
                        case OtherError:
                            if (callback!=null) callback.readedStatus(InternalPrinterStatusEnum.OtherError);
                            break;
                    }
                });
                break;
            case TelpoP9:
                // TelpoP9 queries the telpo driver with SAM4SECR as the device value.
                new com.selvorix.devices.telpo.printerDevice().getPrinterStatus(InternalDeviceEnum.SAM4SECR, Status -> {
                    switch (Status) {
                        case Normal:
                            if (callback!=null) callback.readedStatus(InternalPrinterStatusEnum.Normal);
                            break;
                        case OpenCover:
                            if (callback!=null) callback.readedStatus(InternalPrinterStatusEnum.OpenCover);
                            break;
                        case OutOfPaper:
                            if (callback!=null) callback.readedStatus(InternalPrinterStatusEnum.OutOfPaper);
                            break;
                        case OtherError:
                            if (callback!=null) callback.readedStatus(InternalPrinterStatusEnum.OtherError);
                            break;
                    }
                });
                break;
            // For Unknown or any unlisted constant, no driver is queried and callback is never
            // called; these are the devices for which isSelfStatusControlled reports false.
            case Unknown:
            default:
                break;
        }
    }
    /**
     * Status values handed to iInternalPrinterStatusCallback; each driver status is mapped onto
     * the constant of the same name.
     */
    public enum InternalPrinterStatusEnum {
        Normal,
        OutOfPaper,
        OpenCover,
        OtherError,
    }

}
